/*
 * Stands between one ad key of a group and the network model that serves it. The constructor picks
 * the model by network name, and Load passes the key, the unit id and a custom-data JSON to it,
 * registering this loader as the model's listener. Each model event is passed on unchanged to the
 * group listener given in the constructor, so the group hears every event through this object.
 * Show, Close and the state checks reuse the key and the unit id kept by the last Load.
 */
package adloader;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import com.blankj.utilcode.util.GsonUtils;

import adconfig.AppConfig;
import adsdk.AdSdk;
import adutil.AdLog;
import kwai.adapter.KwaiSdkHelper;
import sdk.ad.topon.TopOnInterstitialNativeManager;
import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.logic.loader.IAdLoader;
import t.sdk.tp.logic.model.AdLibType;
import t.sdk.tp.logic.model.TpAdType;

/**
 * Loads one key through its network's model and hands the model's events on to its group.
 */
public class AdKeyLoader implements IAdLoader, IAdListener {
    private final String key;
    private final String source;
    private final iAdModel model;
    private final IAdListener listener;
    /**
     * The unit id of the last Load, sent as the model's extra argument; it is empty until then.
     */
    private String extra = "";

    public AdKeyLoader(String key, String source, TpAdType type, IAdListener listener) {
        this.key = key;
        this.source = source;
        this.listener = listener;
        // Only the exact name TopOn picks the TopOn native manager; any other source goes to the
        // Kwai model for the key's type. Load and the state checks handle a null model.
        this.model = AdLibType.TopOn.name().equals(source)
                ? TopOnInterstitialNativeManager.getInstance() : KwaiSdkHelper.getAdModel(type);
    }

    @Override
    public void Load(Activity activity, String adUnitId, ViewGroup vg) {
        // Without a model, the failure goes through this loader's own OnAdFail, so it is logged
        // and reaches the group like a network failure.
        if (model == null) {
            OnAdFail(key, "No ad model for " + source);
            return;
        }
        extra = adUnitId;
        // With user id u1, the JSON is {"userId":"u1","customData":...}, holding the config's
        // customData string as it is; the user id is whatever was set by the time of the load.
        Map<String, String> customData = new HashMap<>();
        customData.put("userId", AdSdk.getUserId());
        customData.put("customData", AppConfig.getConfig().customData);
        // Passing this rather than listener routes model events through the forwarding methods
        // below.
        model.LoadAD(activity, key, extra, GsonUtils.toJson(customData), vg, this);
    }

    @Override
    public void Show(Activity activity, ViewGroup vg) {
        model.ShowAD(activity, key, extra, vg);
    }

    @Override
    public void Close(Activity activity) {
        model.CloseAD(key, extra);
    }

    @Override
    public boolean isLoaded() {
        return model != null && model.IsAdLoaded(key, extra);
    }

    @Override
    public boolean IsAdShowing() {
        return model != null && model.IsAdShowing(key, extra);
    }

    @Override
    public void OnAdGroupLoadStart(String key) {
        listener.OnAdGroupLoadStart(key);
    }

    @Override
    public void OnAdLoad(String key, ThirdAdReportInfo info) {
        listener.OnAdLoad(key, info);
    }

    @Override
    public void OnAdFail(String key, String errorMsg) {
        // Only failures are logged here; every other event is forwarded without a log line.
        AdLog.log("AdKeyLoader[" + source + "][" + key + "] fail: " + errorMsg);
        listener.OnAdFail(key, errorMsg);
    }

    @Override
    public void OnAdImpression(String key, ThirdAdReportInfo info) {
        listener.OnAdImpression(key, info);
    }

    @Override
    public void OnAdImpressionFaild(String key, ThirdAdReportInfo info, String errorMsg) {
        listener.OnAdImpressionFaild(key, info, errorMsg);
    }

    @Override
    public void OnAdClick(String key, ThirdAdReportInfo info) {
        listener.OnAdClick(key, info);
    }

    @Override
    public void OnReward(String key, ThirdAdReportInfo info) {
        listener.OnReward(key, info);
    }

    @Override
    public void OnAdClose(String key, ThirdAdReportInfo info, boolean isRewardAd) {
        listener.OnAdClose(key, info, isRewardAd);
    }
}
