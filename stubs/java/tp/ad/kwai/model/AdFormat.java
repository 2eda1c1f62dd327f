// Stand-in for the Kwai ad SDK (an ad service, not rebuilt).
package tp.ad.kwai.model;

public enum AdFormat {
    INTERSTITIAL,
    REWARD
}
