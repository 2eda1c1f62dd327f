// Stand-in for the Kwai ad SDK (an ad service, not rebuilt): Init answers true on the main thread.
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

    public static void SetUserId(String id) {
        userId = id;
    }

    public static void SetEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void Init(SDKConfig config, InitCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.OnInited(config != null && config.appId != null));
    }
}
