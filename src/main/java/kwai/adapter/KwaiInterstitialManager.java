/*
 * Adapts the Kwai SDK's interstitial ads to the iAdModel interface as a singleton that keeps one
 * AdSlot per ad key. LoadAD creates the slot on first use and starts an SDK load. The slot's SDK
 * listener then updates its loading, showing and closed flags and forwards load, impression,
 * reward, click and close events to the slot's IAdListeners. Readiness is asked of the SDK rather
 * than kept locally, and each entry point returns early unless KwaiSdkHelper reports the SDK
 * initialized. Custom data parsed at load time is stored under a fresh request id so that later
 * event reports can carry it.
 */
package kwai.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import adutil.AdLog;
import adutil.AdUtils;

import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.logic.model.TpAdType;

import tp.ad.kwai.api.KwaiAD;
import tp.ad.kwai.model.ADError;
import tp.ad.kwai.model.ADListener;
import tp.ad.kwai.model.AdFormat;
import tp.ad.kwai.model.KwaiAdInfo;

public class KwaiInterstitialManager implements iAdModel {

    /**
     * One slot per ad key, created on the first LoadAD for that key and never removed here.
     */
    private Map<String, AdSlot> slots = new HashMap<>();
    /**
     * Custom data keyed by the request id generated on each load; a slot reads it back with its
     * current requestId when building event reports, so a new load switches its reports to the new
     * entry.
     */
    private Map<String, String> customDataByRequestId = new HashMap<>();
    /** The format loaded and the ad type reported; KwaiRewardManager sets its own. */
    protected AdFormat adFormat = AdFormat.INTERSTITIAL;
    protected TpAdType adType = TpAdType.Interstitial;

    /**
     * Eagerly created single instance, which KwaiSdkHelper.getAdModel returns for the Interstitial
     * type.
     */
    private final static KwaiInterstitialManager instance = new KwaiInterstitialManager();

    static public KwaiInterstitialManager getInstance() {
        return instance;
    }

    @Override
    public boolean IsADLoading(String adKey, String extra) {
        // Every query answers false until the SDK finishes initializing, even if a slot already
        // exists.
        if(!KwaiSdkHelper.isInitialized()) return false;
        AdSlot slot = getSlot(adKey);
        if (slot != null && slot.isLoading) {
            return true;
        }
        return false;
    }

    @Override
    public boolean IsAdLoaded(String adKey, String extra) {
        if(!KwaiSdkHelper.isInitialized()) return false;
        AdSlot slot = getSlot(adKey);
        // Readiness comes from the SDK through isReady, not from the slot's isLoaded flag, so an
        // ad the SDK no longer holds reads as not loaded.
        if (slot != null && slot.isReady()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean IsAdShowing(String adKey, String extra) {
        if(!KwaiSdkHelper.isInitialized()) return false;
        AdSlot slot = getSlot(adKey);
        return slot != null && slot.isShowing;
    }

    @Override
    public void LoadAD(Activity activity, String adKey, String extra, String customDataJson, ViewGroup adContainer, IAdListener listener) {
        // When the SDK is not initialized, this fails through the listener; ShowAD below returns
        // silently in the same case.
        if(!KwaiSdkHelper.initialized){
            AdLog.d("KwaiInterstitialAD", "RequireInterstitial: ");
            if (listener != null) listener.OnAdFail(adKey, "Kwai Not Inited");
            return;
        }

        // A ready or in-flight ad makes the call a no-op, and the listener passed here is not
        // notified.
        if(IsAdLoaded(adKey, extra)) return;
        if(IsADLoading(adKey, extra)) return;

        AdSlot slot = getSlot(adKey);
        // Only the listener from the first call for a key is registered; a listener passed with a
        // later call for an existing slot is not added.
        if(slot == null) {
            slot = new AdSlot(adKey, listener);
            slots.put(adKey,slot);
        }
        slot.load(customDataJson);
    }

    @Override
    public void CloseAD(String adKey, String extra) {

    }

    @Override
    public void ShowAD(Activity activity, String adKey, String extra, ViewGroup adContainer) {
        if(!KwaiSdkHelper.initialized){
            AdLog.d("KwaiInterstitialAD", "RequireInterstitial: ");
            return;
        }

        // Shows only when the SDK reports the ad ready; otherwise nothing is reported to
        // listeners.
        if(!IsAdLoaded(adKey, extra)) return;

        AdSlot slot = getSlot(adKey);
        if(slot != null) {
            slot.show(activity);
        }
    }


    /**
     * Holds the load and show state of one ad key and owns the SDK listener that moves that state
     * and fans events out to the registered IAdListeners.
     */
    public class AdSlot
    {
        public boolean isShowing;
        public String customData;
        public AdSlot(String adKey,IAdListener listener)
        {
            this.adKey = adKey;
            // listeners has no initializer, so it is null here and a new list is created holding
            // the constructor's listener.
            if(listeners ==null){
                listeners = new ArrayList<>();
            }
            if(!listeners.contains(listener))
                listeners.add(listener);
        }
        public String adKey;
        private List<IAdListener> listeners;
        private String requestId;
        public boolean closed = false;
        public boolean isLoading = false;
        public boolean isLoaded = false;
        public void load(String customDataJson){
            AdLog.d("KwaiInterstitialAD", "Load() called with: key = [" + adKey + "], customDataJson = [" + customDataJson + "]");
            // A ready ad or a load already in flight makes this a no-op, which guards callers that
            // reach load() without going through LoadAD.
            if(isReady() || isLoading) return;
            // Loading is refused while the ad is on screen; the failure goes through the slot's
            // own adListener, so listeners get OnAdFail and isLoading stays false.
            if(isShowing){
                ADError error = new ADError(9999,"Ad Is Showing");
                adListener.OnAdLoadFailed(adKey,error);
                return;
            }
            isLoading = true;
            isLoaded = false;

            customData = "";
            try {
                AdLog.d("KwaiInterstitialAD", "Load: customDataJson:" + customDataJson);
                // If the JSON fails to parse, customData stays empty for this load.
                JSONObject jsonObject = new JSONObject(customDataJson);
                String userId = "";
                if (jsonObject.has("userId"))
                    userId = jsonObject.getString("userId");

                if (jsonObject.has("customData"))
                    customData = jsonObject.getString("customData");
                // The ad key is appended, so customData "abc" for key "k1" gives "abck1"; with no
                // customData field the result is just the key.
                customData = customData + adKey;
                AdLog.d("KwaiInterstitialAD", "SetCustomData customDataJson userId= [" + userId + "],customData=[" + customData + "]");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Listeners learn of the load start before the request id is made and the SDK load
            // begins.
            for (IAdListener ad : listeners){
                ad.OnAdGroupLoadStart(adKey);
            }

            requestId = AdUtils.generateRequestId();
            // Stored before LoadAd so that the load callbacks can already find the custom data for
            // this request.
            setCustomData(requestId, customData);

            KwaiAD.getInstance().LoadAd(adFormat, adKey, adListener);

        }
        public boolean isReady(){
            try {
                return  KwaiAD.getInstance().IsReady(adKey);
            } catch (Exception exception) {
                // treat any SDK error as not ready
            }
            return false;
        }
        public void show(Activity activity){
            if(isReady()){
                // Marked showing before ShowAd so that a load attempted during display is rejected
                // in load().
                isShowing = true;
                KwaiAD.getInstance().ShowAd(adKey);
            }
        }
        public void reset(){
            isLoaded = false;
            isLoading = false;
            isShowing = false;
        }

        private ADListener adListener = new ADListener() {
            // Whether a reward arrived during the current show; cleared when a show starts or
            // fails, and passed to OnAdClose.
            boolean rewarded = false;

            @Override
            public void OnAdShow(String posId, KwaiAdInfo kwaiAdInfo) {
                // Re-arms the close guard for this show.
                closed = false;
                ThirdAdReportInfo info = KwaiReportInfoFactory.createReportInfo(kwaiAdInfo, adType,getCustomData(requestId));
                AdLog.d("KwaiInterstitialAD", "onInterstitialAdPlayStart: " + info);
                AdLog.i("onInterstitialStarted:" + adKey + "\nAdInfo:" + info);

                rewarded = false;
                AdLog.d("KwaiInterstitialAD", "onInterstitialAdPlayStart: [" + kwaiAdInfo.getAdNetwork() + "]" + "Price:" + kwaiAdInfo.price);
                for (IAdListener ad : listeners)
                    ad.OnAdImpression(adKey, info);
            }

            @Override
            public void OnAdReward(String posId, KwaiAdInfo kwaiAdInfo) {
                rewarded = true;
                AdLog.d("KwaiInterstitialAD", "onInterstitialonReward: "+ "[" + kwaiAdInfo.getAdNetwork() + "]" + "Price:" + kwaiAdInfo.price);
                AdLog.i("onReward:" + adKey + ",reward:" + true);
                for (IAdListener ad : listeners)
                    ad.OnReward(adKey, KwaiReportInfoFactory.createReportInfo(kwaiAdInfo,adType,getCustomData(requestId)));
            }

            @Override
            public void OnAdClose(String posId, KwaiAdInfo kwaiAdInfo) {
                // Duplicate close callbacks are dropped, so listeners see one OnAdClose per show.
                if(closed){
                    AdLog.i("onInterstitialClosed:" + adKey+" is Already Closed!");
                    return;
                }

                closed = true;
                isShowing = false;

                AdLog.d("KwaiInterstitialAD", "onInterstitialAdClosed: "+ "[" + kwaiAdInfo.getAdNetwork() + "]" + "Price:" + kwaiAdInfo.price);
                AdLog.i("onInterstitialClosed:" + adKey+" isRewarded:"+rewarded);
                for (IAdListener ad : listeners)
                    ad.OnAdClose(adKey, KwaiReportInfoFactory.createReportInfo(kwaiAdInfo,adType,getCustomData(requestId)),rewarded);

                // Clears the loading, loaded and showing flags so the next LoadAD can start a
                // fresh load.
                reset();
            }

            @Override
            public void OnAdLoaded(String posId, KwaiAdInfo kwaiAdInfo) {
                AdLog.d("KwaiInterstitialAD", "onInterstitialAdLoaded() called");
                isLoading = false;
                isLoaded = true;
                AdLog.i("onInterstitialLoadSuccess:" +adKey);
                if(kwaiAdInfo != null) {
                    AdLog.d("KwaiInterstitialAD", "onInterstitialAdLoaded: "+ "[" + kwaiAdInfo.getAdNetwork() + "]" + "Price:" + kwaiAdInfo.price);
                }

                for (IAdListener ad : listeners)
                    ad.OnAdLoad(adKey, KwaiReportInfoFactory.createReportInfo(kwaiAdInfo,adType,getCustomData(requestId)));
            }

            @Override
            public void OnAdLoadFailed(String posId, ADError adError) {
                AdLog.d("KwaiInterstitialAD", "onInterstitialAdFailed() called with: adError = [" + adError + "]");
                AdLog.i(String.format("onInterstitialLoadFailure:%s, error:%s",adKey,adError.desc));
                // Only isLoading is cleared; isLoaded keeps its value.
                isLoading = false;
                for (IAdListener ad :listeners) {
                    ad.OnAdFail(adKey,"adKey:" + adKey + " error:" + adError.toString());
                }
            }

            @Override
            public void OnAdShowFailed(String posId, KwaiAdInfo kwaiAdInfo, ADError adError) {
                // closed is set so that a close callback arriving after the failed show is
                // ignored.
                closed = true;
                isShowing = false;
                isLoading = false;
                rewarded = false;
                // This report uses the two-argument factory, so its custom_data is empty rather
                // than the request's stored data.
                for (IAdListener ad : listeners)
                    ad.OnAdImpressionFaild(adKey, KwaiReportInfoFactory.createReportInfo(kwaiAdInfo,adType),adError.desc);
                AdLog.i( "onInterstitialPlaybackError:" + adKey + ",error:" + adError.desc);

            }

            @Override
            public void OnAdClick(String posId, KwaiAdInfo kwaiAdInfo) {
                AdLog.d("KwaiInterstitialAD", "onInterstitialAdPlayClicked:"+ "[" + kwaiAdInfo.getAdNetwork() + "]" + " Price:" + kwaiAdInfo.price);
                AdLog.i("onInterstitialClicked:" + adKey);
                for (IAdListener ad : listeners)
                    ad.OnAdClick(adKey,KwaiReportInfoFactory.createReportInfo(kwaiAdInfo,adType,getCustomData(requestId)));

            }

        };

    }


    public AdSlot getSlot(String key)
    {
        // Returns null for a key that has never been loaded.
        if(slots.containsKey(key))
        {
            return slots.get(key);
        }
        return null;
    }


    private void setCustomData(String requestId, String customData) {
        AdLog.i("SetCustomData:"+requestId+"\ncustomData:"+customData);
        customDataByRequestId.put(requestId, customData);

    }

    private String getCustomData(String requestId) {
        return customDataByRequestId.get(requestId);
    }}
