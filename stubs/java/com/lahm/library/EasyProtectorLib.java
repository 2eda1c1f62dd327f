// Small replacement for EasyProtector (not served): an emulator check that counts suspect traits of
// the running system, and a virtual-container check that looks for other apps' processes under this
// app's uid.
package com.lahm.library;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

public class EasyProtectorLib {
    private static final Pattern APP_PROCESS = Pattern.compile("[A-Za-z]\\w*(\\.[A-Za-z]\\w*)+(:\\w+)?");

    /** Reports "name = value" lines and "suspectCount = N"; true when more than 3 traits hold. */
    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        StringBuilder info = new StringBuilder();
        int suspectCount = 0;
        suspectCount += suspect(info, "fingerprint", Build.FINGERPRINT, "generic", "vbox", "test-keys");
        suspectCount += suspect(info, "model", Build.MODEL, "emulator", "android sdk built for", "google_sdk");
        suspectCount += suspect(info, "hardware", Build.HARDWARE, "goldfish", "ranchu", "vbox86", "nox", "ttvm");
        suspectCount += suspect(info, "product", Build.PRODUCT, "sdk", "vbox", "emulator", "simulator");
        suspectCount += suspect(info, "manufacturer", Build.MANUFACTURER, "genymotion", "unknown");
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        boolean noLight = sensors == null || sensors.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
        info.append("hasLightSensor = ").append(!noLight).append("\r\n");
        suspectCount += noLight ? 1 : 0;
        info.append("suspectCount = ").append(suspectCount);
        if (callback != null) {
            callback.findEmulator(info.toString());
        }
        return suspectCount > 3;
    }

    private static int suspect(StringBuilder info, String name, String value, String... traits) {
        String lower = value == null ? "" : value.toLowerCase();
        info.append(name).append(" = ").append(value).append("\r\n");
        for (String trait : traits) {
            if (lower.contains(trait)) return 1;
        }
        return 0;
    }

    /**
     * True (and the callback) when a process of another app runs under this app's uid, as in a
     * virtual container that hosts several apps; uniqueMsg names this check in the log.
     */
    public static boolean checkIsRunningInVirtualApk(String uniqueMsg, VirtualCheckCallback callback) {
        String own = packageOf(read(new File("/proc/self/cmdline")));
        String uid = uidOf(read(new File("/proc/self/status")));
        File[] procs = new File("/proc").listFiles((dir, name) -> name.matches("\\d+"));
        if (uid == null || procs == null) return false;
        for (File proc : procs) {
            String other = packageOf(read(new File(proc, "cmdline")));
            if (other != null && !other.equals(own) && uid.equals(uidOf(read(new File(proc, "status"))))) {
                android.util.Log.d("EasyProtectorLib", uniqueMsg + ": other app in this uid: " + other);
                if (callback != null) callback.findSuspect();
                return true;
            }
        }
        return false;
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** The app package of a process's command line, or null when it is not an app process. */
    private static String packageOf(String cmdline) {
        String name = cmdline.split("\0", 2)[0].trim();
        return APP_PROCESS.matcher(name).matches() ? name.split(":")[0] : null;
    }

    private static String uidOf(String status) {
        for (String line : status.split("\n")) {
            if (line.startsWith("Uid:")) return line.substring(4).trim().split("\\s+")[0];
        }
        return null;
    }
}
