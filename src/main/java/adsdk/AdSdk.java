package adsdk;

import android.content.Context;

import com.blankj.utilcode.util.ThreadUtils;

import kwai.adapter.KwaiSdkHelper;

/**
 * Starts the ad networks and keeps what every load shares (the user id).
 */
public class AdSdk {
    private static volatile boolean inited;
    private static String userId = "";

    public static void init(String appId, String appKey, float discount, boolean enableLog, Context context) {
        KwaiSdkHelper.init(appId, discount, enableLog);
        inited = true;
    }

    /** True once init has run, whether or not a network could start. */
    public static boolean isInited() {
        return inited;
    }

    public static boolean isReady() {
        return inited && KwaiSdkHelper.isInitialized();
    }

    /** Runs the task on the main thread. */
    public static void post(Runnable task) {
        ThreadUtils.getMainHandler().post(task);
    }

    public static void setUserId(String id) {
        userId = id == null ? "" : id;
    }

    public static String getUserId() {
        return userId;
    }
}
