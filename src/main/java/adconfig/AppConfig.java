package adconfig;

import com.blankj.utilcode.util.GsonUtils;

import java.util.HashMap;
import java.util.Map;

import ad.logic.AdInitializer;
import adutil.AdLog;
import t.sdk.api.RemoteInfo;
import tp.ad.kwai.utils.NetworkUtils;

/**
 * The ad config from the back end. The address is the system property "adconfig.url", or the
 * default below.
 */
public class AppConfig {
    public static final String CONFIG_URL = "https://ads.example/ad/config/v1";
    private static final AppConfig instance = new AppConfig();
    private static Config config = new Config();

    public interface FetchCallback {
        void onFetched(boolean success);
    }

    public static class Config {
        public String AppID = "";
        public String AppKey = "";
        public float mediation_discount = 1f;
        public boolean enableLog;
        /** Handed to the networks as the custom data of every load (TopOn: skip weights). */
        public String customData = "";
        /** Slot name → network name (AdLibType) → that network's part of the slot. */
        public Map<String, Map<String, RemoteInfo>> RemoteInfos = new HashMap<>();
    }

    public static AppConfig getInstance() {
        return instance;
    }

    /** Empty but usable until a fetch succeeds. */
    public static Config getConfig() {
        return config;
    }

    public void fetch(FetchCallback callback, String token) {
        Map<String, String> body = new HashMap<>();
        body.put("appKey", AdInitializer.getInstance().appKey);
        NetworkUtils.post2(System.getProperty("adconfig.url", CONFIG_URL), GsonUtils.toJson(body), true, token, (success, resStr) -> {
            if (success) {
                try {
                    Config fetched = GsonUtils.fromJson(resStr, Config.class);
                    if (fetched != null && fetched.RemoteInfos != null) {
                        config = fetched;
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    AdLog.log("AppConfig parse failed: " + e.getMessage());
                    success = false;
                }
            }
            callback.onFetched(success);
        });
    }
}
