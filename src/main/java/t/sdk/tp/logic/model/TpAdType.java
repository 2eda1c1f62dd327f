/*
 * The ad formats a key can have; NONE is the default for keys that have none.
 */
package t.sdk.tp.logic.model;

public enum TpAdType {
    NONE,
    Interstitial,
    Reward
}
