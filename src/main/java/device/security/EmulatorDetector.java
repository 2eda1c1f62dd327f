package device.security;

import android.os.Build;

import java.io.File;

public abstract class EmulatorDetector {
    private static final String[] QEMU_FILES = {
            "/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace", "/system/bin/qemu-props"
    };

    /** True when the system's preferred ABI is an x86 one, as on the usual emulators. */
    public static boolean isEmulatorAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 && abis[0] != null && abis[0].startsWith("x86");
    }

    /** True when the kernel says it runs in QEMU, or QEMU's device files are there. */
    public static boolean isQEMU() {
        if ("1".equals(systemProperty("ro.kernel.qemu"))) {
            return true;
        }
        for (String path : QEMU_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static String systemProperty(String name) {
        try {
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, name, "");
        } catch (Exception e) {
            return "";
        }
    }
}
