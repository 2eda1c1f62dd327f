package kwai.adapter;

import java.nio.charset.StandardCharsets;

import ad.logic.AdInitializer;
import adutil.AdLog;
import adutil.AdUtils;
import ad.logic.CryptoKeys;

import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.logic.model.TpAdType;

import tp.ad.kwai.api.KwaiSDK;
import tp.ad.kwai.model.SDKConfig;

public abstract class KwaiSdkHelper {

    /**
     * Written from the SDK init callback, and read without synchronization.
     */
    public static boolean initialized = false;
    private static boolean initializing = false;

    public static boolean isInitialized(){
        return initialized;
    }

    public static float cpmMultiplier;
    public static void init(String appId,float multiplier, boolean debugMode){
        if(AdUtils.isEmpty(appId)) return;
        // Repeated calls while init is in flight or after it has succeeded are ignored, so the
        // multiplier of the call that started it stays in effect.
        if(isInitialized() || initializing) return;
        initializing = true;
        cpmMultiplier = multiplier;
        KwaiSDK.SetUserId(AdInitializer.getInstance().appKey);
        KwaiSDK.SetEnableLog(debugMode);

        SDKConfig config = new SDKConfig();
        // ISO-8859-1 maps each byte to exactly one char, so the key bytes survive the conversion
        // to a String.
        config.aesKey = new String(CryptoKeys.aesKey, StandardCharsets.ISO_8859_1);
        config.rootUrl = "https://ads.example/ad/network/kwai/v1";
        config.appId = appId;
        // A failed init leaves initialized false, so a later init call tries again.
        KwaiSDK.Init(config, (success -> {
            initializing = false;
            initialized = success;
            AdLog.d("Kwai Init Finish");
        }));
    }

    public static iAdModel getAdModel(TpAdType type) {
        switch (type){
            case Reward:{
                return KwaiRewardManager.getInstance();
            }
            case Interstitial:{
                return KwaiInterstitialManager.getInstance();
            }
        }
      // Ad types other than Reward and Interstitial have no model here.
      return null;
    }
}
