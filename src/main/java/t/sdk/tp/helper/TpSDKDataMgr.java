/*
 * Keeps a process-wide count of shows per ad type name in a static map, guarded by synchronizing
 * on the map itself. Init clears every count, and an unknown type reads as 0.
 */
package t.sdk.tp.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the ads shown per ad type (TpAdType name) in this process.
 */
public class TpSDKDataMgr {
    private static final TpSDKDataMgr instance = new TpSDKDataMgr();
    private static final Map<String, Integer> showCounts = new HashMap<>();

    public static TpSDKDataMgr GetSingletion() {
        return instance;
    }

    public void Init() {
        synchronized (showCounts) {
            showCounts.clear();
        }
    }

    public static void AddAdShowCnt(String adType) {
        synchronized (showCounts) {
            // The nested GetAdShowCnt takes the same lock again, since Java locks are reentrant,
            // so the read and the write stay one step: two adds for Interstitial give 2.
            showCounts.put(adType, GetAdShowCnt(adType) + 1);
        }
    }

    public static int GetAdShowCnt(String adType) {
        synchronized (showCounts) {
            Integer count = showCounts.get(adType);
            return count == null ? 0 : count;
        }
    }
}
