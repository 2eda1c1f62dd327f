/*
 * One configured ad key and its format; type stays NONE unless the config sets it.
 */
package t.sdk.tp.logic.model;

public class AdKeyInfo {
    public String key;
    public TpAdType type = TpAdType.NONE;
}
