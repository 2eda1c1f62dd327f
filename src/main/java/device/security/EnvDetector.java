/*
 * Collects separate environment probes: su binaries, emulator and virtual-app detection, a stored
 * device id comparison, enabled accessibility services, ADB and VPN state. The probes are
 * independent static methods that share only the root result cache and the id stored through
 * SharedPrefs. Several report through a WithString callback as text, either "true"/"false" or a
 * JSON EmulatorCheckInfo, rather than by return value, and the emulator library result arrives
 * later on the main thread.
 */
package device.security;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import com.blankj.utilcode.util.GsonUtils;
import com.lahm.library.EasyProtectorLib;

import java.io.File;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import t.securit.api.model.EmulatorCheckInfo;
import t.device.api.WithString;

public abstract class EnvDetector {

    /**
     * Three states: -1 not yet checked, 1 rooted, 0 not rooted; once set, the answer holds for the
     * life of the process.
     */
    private static int rootCache = -1; // 使用缓存来避免重复检查

    public static boolean isRooted() {
        if (rootCache == 1) return true;
        if (rootCache == 0) return false;

        // Looks for an su file in five binary folders, and the first hit caches 1. An exception
        // while probing counts as not rooted and is cached that way.
        try {
            String[] binPaths = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
            for (String path : binPaths) {
                if (new File(path + "su").exists()) {
                    rootCache = 1;
                    return true;
                }
            }
        } catch (Exception e) {
            // 忽略异常
        }
        rootCache = 0;
        return false;
    }



    public static void checkEmulator(Context context, WithString callback) {
        EmulatorCheckInfo checkInfo= new EmulatorCheckInfo();
        boolean isEmulatorAbi = EmulatorDetector.isEmulatorAbi();
        boolean isQEMU = EmulatorDetector.isQEMU();
        // Two quick local checks run first; if either is true the device is marked as an emulator
        // and the slower library check is skipped.
        boolean checkRes = isEmulatorAbi || isQEMU;
        if (checkRes) {
            checkInfo.isEmulator=true;
            checkInfo.reason="isEmulatorAbi:"+isEmulatorAbi+" isQEMU:"+isQEMU;
        }
        Log.d("SecuritUtils", "EmulatorDetector Check:" + checkRes);
        if(!checkRes) {
            // The library result is posted to the main thread, and only this path calls back for
            // it; its synchronous return is only logged.
            checkRes = EasyProtectorLib.checkIsRunningInEmulator(context, info -> new Handler(Looper.getMainLooper()).post(() -> {
                Log.d("SecuritUtils", "IsRunOnEmulator: checkInfo=\n" + info);
                boolean res = true;
                // A report without the suspectCount marker is treated as an emulator.
                int idx = info.indexOf("suspectCount = ");
                if (idx < 0) {
                    checkInfo.isEmulator = res;
                    checkInfo.reason= "EasyProtectorLib Check:"+info.replaceAll("\r\n"," ");
                    if(callback!=null) {
                        callback.Call(GsonUtils.toJson(checkInfo));
                    }
                    return;
                }
                String suspectLine = info.substring(idx);
                if (suspectLine.length() <= 0) return;
                // Takes the text between the first and second '=' after the marker, so
                // "suspectCount = 3" gives 3, and 3 > 2 marks an emulator; a count of 2 or less
                // does not.
                int val = Integer.parseInt(suspectLine.split("=")[1].trim());
                res = val > 2;
                checkInfo.isEmulator = res;
                checkInfo.reason= "EasyProtectorLib Check:"+info.replaceAll("\r\n"," ");
                if(callback!=null) {
                    callback.Call(GsonUtils.toJson(checkInfo));
                }
            }));
        }
        // The immediate callback is for the fast checks, which filled checkInfo above.
        if ((isEmulatorAbi || isQEMU)&&callback!=null) {
            callback.Call(GsonUtils.toJson(checkInfo));
        }
        Log.d("SecuritUtils", "IsRunOnEmulator: checkRes=" + checkRes);
    }

    public static void checkAnidChanged(Context context, WithString callback) {
        // Stores the first non-empty id seen and later compares each fresh id with it; an id that
        // can't be read counts as unchanged. The callback receives "true" or "false" as text.
        AnidFetcher.fetchAnid(context, id -> {
            // An empty default means no id is stored yet; the first fetched id becomes the
            // reference, so the first call always compares equal and reports false.
            String curAnid = SharedPrefs.getPref(context, "KEY_DEVICE_ANID", "");
            if (curAnid.isEmpty()) {
                curAnid = id != null ? id : "";
                SharedPrefs.putPref(context, "KEY_DEVICE_ANID", curAnid);
            }
            boolean checkRes = id != null && !curAnid.equals(id);
            if (callback != null) {
                callback.Call(String.valueOf(checkRes));
            }
        });
    }


    /**
     * Returns one "package|label" string per enabled accessibility service of any feedback type,
     * the form EnvChecker splits on '|', or null when context is null.
     */
    public static List getEnabledAccessibilityServices(Context context)
    {
        if(context==null) return null;
        List appList =new ArrayList();
        AccessibilityManager manager=(AccessibilityManager) context.getApplicationContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        final List<AccessibilityServiceInfo> list=manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        final PackageManager pm=context.getPackageManager();
        Iterator<AccessibilityServiceInfo> it=list.iterator();
        while(it.hasNext()){
            final AccessibilityServiceInfo asi=it.next();
            String appInfo=asi.getResolveInfo().serviceInfo.packageName + 
                            "|"+asi.getResolveInfo().loadLabel(pm).toString();
            appList.add(appInfo);
        }
        return appList;
    }



    public static boolean isAdbEnabled(Context context) {
        // A missing ADB setting defaults to 0; any positive value counts as enabled.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0;
    }

    public static boolean isVpnUsed2() {
        try {
            final Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            if (en == null) {
                return false;
            }
            // Only interfaces that are up and have an address are considered, and the names tun0,
            // tun1 or ppp0 count as a VPN. Any failure while enumerating is printed and reported
            // as false.
            for (NetworkInterface networkInterface : Collections.list(en)) {
                if (!networkInterface.isUp())
                    continue;
                if (networkInterface.getInterfaceAddresses().size() == 0)
                    continue;
                final String interfaceName = networkInterface.getName();
                Log.d("SecuritUtils", "isVpnUsed() NetworkInterface Name: " + interfaceName);
                if ("tun0".equals(interfaceName) || "tun1".equals(interfaceName) || "ppp0".equals(interfaceName)) {
                    return true;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }


    public static void checkVirtualApk(Context context, final WithString callback) {
        // The library signals detection through the lambda, which sends "true"; a false return
        // sends "false" at once. A fresh random UUID is passed on every call.
        boolean checkRes = EasyProtectorLib.checkIsRunningInVirtualApk(UUID.randomUUID().toString(), () -> {
            if (callback != null) {
                callback.Call("true");
            }
        });
        if (!checkRes&&callback!=null) {
            callback.Call("false");
        }
        Log.d("SecuritUtils", "IsRunOnVirtual: checkRes = " + checkRes);
    }

}
