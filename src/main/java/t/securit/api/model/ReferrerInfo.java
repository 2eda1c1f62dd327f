/*
 * Holds one install referrer: its URL, click and install times, and instant-launch flag.
 */
package t.securit.api.model;

public class ReferrerInfo {
    public String referrerUrl;
    public long referrerClickTime;
    public long appInstallTime;
    public boolean instantExperienceLaunched;
}
