package t.sdk.tp.ad;

import t.sdk.api.ThirdAdReportInfo;

/**
 * Events of one ad key (from a network model) or of one group (from AdGroup), named by key.
 */
public interface IAdListener {
    void OnAdGroupLoadStart(String key);

    void OnAdLoad(String key, ThirdAdReportInfo info);

    void OnAdFail(String key, String errorMsg);

    void OnAdImpression(String key, ThirdAdReportInfo info);

    void OnAdImpressionFaild(String key, ThirdAdReportInfo info, String errorMsg);

    void OnAdClick(String key, ThirdAdReportInfo info);

    void OnReward(String key, ThirdAdReportInfo info);

    void OnAdClose(String key, ThirdAdReportInfo info, boolean isRewardAd);
}
