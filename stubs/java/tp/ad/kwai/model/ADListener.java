// Stand-in for the Kwai ad SDK (an ad service, not rebuilt): the events of one ad position.
package tp.ad.kwai.model;

public interface ADListener {
    void OnAdLoaded(String posId, KwaiAdInfo info);

    void OnAdLoadFailed(String posId, ADError error);

    void OnAdShow(String posId, KwaiAdInfo info);

    void OnAdShowFailed(String posId, KwaiAdInfo info, ADError error);

    void OnAdClick(String posId, KwaiAdInfo info);

    void OnAdReward(String posId, KwaiAdInfo info);

    void OnAdClose(String posId, KwaiAdInfo info);
}
