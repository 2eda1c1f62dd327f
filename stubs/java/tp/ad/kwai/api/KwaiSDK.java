// Stand-in for the Kwai ad SDK (an ad service, not rebuilt): Init answers on the main thread, true
// unless a run or test has set setInitFails (as on a network error at start-up).
package tp.ad.kwai.api;

import android.os.Handler;
import android.os.Looper;

import tp.ad.kwai.model.SDKConfig;

public class KwaiSDK {
    public interface InitCallback {
        void OnInited(Boolean success);
    }

    static volatile String userId;
    static volatile boolean enableLog;
    static volatile boolean initFails;

    public static void SetUserId(String id) {
        userId = id;
    }

    public static void SetEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void setInitFails(boolean fails) {
        initFails = fails;
    }

    public static void Init(SDKConfig config, InitCallback callback) {
        boolean success = !initFails && config != null && config.appId != null;
        new Handler(Looper.getMainLooper()).post(() -> callback.OnInited(success));
    }
}
