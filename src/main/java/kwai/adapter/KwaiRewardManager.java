package kwai.adapter;

import t.sdk.tp.logic.model.TpAdType;

import tp.ad.kwai.model.AdFormat;

/**
 * Rewarded Kwai ads: the interstitial manager's slots and callbacks, loading the reward format and
 * reporting TpAdType.Reward.
 */
public class KwaiRewardManager extends KwaiInterstitialManager {
    private final static KwaiRewardManager instance = new KwaiRewardManager();

    static public KwaiRewardManager getInstance() {
        return instance;
    }

    private KwaiRewardManager() {
        adFormat = AdFormat.REWARD;
        adType = TpAdType.Reward;
    }
}
