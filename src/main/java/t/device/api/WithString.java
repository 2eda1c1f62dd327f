/*
 * Callback that takes one String; AnidFetcher and SecuritApi's probes answer through it.
 */
package t.device.api;

public interface WithString {
    void Call(String value);
}
