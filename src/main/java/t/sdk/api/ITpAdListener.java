package t.sdk.api;

/**
 * Handed in by the game for one slot (AdLogicManager.setListener).
 */
public interface ITpAdListener {
    void OnAdLoad(ThirdAdReportInfo info);

    void OnAdFail(String errorMsg);

    void OnAdImpression(ThirdAdReportInfo info);

    void OnAdClick(ThirdAdReportInfo info);

    void OnReward(ThirdAdReportInfo info);

    void OnAdClose(ThirdAdReportInfo info, boolean isRewardAd);
}
