/*
 * Builds one AdGroup for every group of every network configured for a slot, and registers itself
 * as the listener of each group. Load starts all groups at once, unless a group is already loaded
 * (then it answers at once) or an earlier load is still open. Group events come back through the
 * IAdListener methods, which turn many group results into one OnAdLoad or one OnAdFail for the
 * game. The fields loading, loadNotified and failedGroups hold the state of the open load: Load
 * sets them, and the callbacks and reset clear them. Show and getPrice both pick by the highest
 * cpm among the loaded groups.
 */
package ad.logic;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ad.group.AdGroup;
import adutil.AdLog;
import t.sdk.api.ITpAdListener;
import t.sdk.api.RemoteInfo;
import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.logic.model.AdGroupInfo;

/**
 * One configured slot: an AdGroup per group of each network. It reports one load or one fail per
 * load to the game's listener, and shows the loaded group with the best cpm.
 */
public class AdSlot implements IAdListener {
    private final String name;
    private final List<AdGroup> groups = new ArrayList<>();
    /**
     * Failures counted in the open load; the slot fails once this reaches groups.size().
     */
    private int failedGroups;
    private ITpAdListener listener;
    /**
     * True from a started load until a group loads, all groups fail, or reset runs; while it is
     * true, Load drops new requests.
     */
    private boolean loading;
    /**
     * Set once the game has heard the open load's result, so later group results of the same load
     * are not reported again.
     */
    private boolean loadNotified;

    /**
     * Each network's fusingInfo and timeout are shared by all of that network's groups. For
     * example, a Kwai part with one group and a TopOn part with one group give two AdGroups, in
     * the map's iteration order.
     */
    public AdSlot(String name, Map.Entry<String, Map<String, RemoteInfo>> entry) {
        this.name = name;
        for (Map.Entry<String, RemoteInfo> network : entry.getValue().entrySet()) {
            RemoteInfo remoteInfo = network.getValue();
            for (AdGroupInfo groupInfo : remoteInfo.groups) {
                groups.add(new AdGroup(name, network.getKey(), groupInfo, remoteInfo.fusingInfo, this, remoteInfo.timeout));
            }
        }
    }

    public void SetListener(ITpAdListener listener) {
        this.listener = listener;
    }

    /**
     * A loaded slot requests nothing and reports its best group's load at once. A load while the
     * previous one has no result yet is dropped until it ends or reset.
     */
    public void Load(Activity activity, ViewGroup container, String placement, double price) {
        // The best group is picked as in bestLoadedGroup, so with loaded groups at 1.5 and 3.0 the
        // game gets the 3.0 group's info again.
        AdGroup best = bestLoadedGroup();
        if (best != null) {
            if (listener != null) listener.OnAdLoad(best.getBestInfo());
            return;
        }
        if (loading) {
            AdLog.log("AdSlot[" + name + "] is loading, price:" + price);
            return;
        }
        // These three resets come before any group load because callbacks may arrive while the
        // loop is still running, and those callbacks read the fields.
        loading = true;
        loadNotified = false;
        failedGroups = 0;
        for (AdGroup group : groups) {
            group.load(activity, placement, container);
        }
    }

    public void Show(Activity activity, ViewGroup container) {
        AdGroup best = bestLoadedGroup();
        if (best != null) {
            best.Show(activity, container);
        }
    }

    /**
     * Because the comparison is strict, a tie keeps the group that comes earlier in the list;
     * returns null when no group is loaded.
     */
    private AdGroup bestLoadedGroup() {
        AdGroup best = null;
        for (AdGroup group : groups) {
            if (group.isLoaded() && (best == null || group.getBestCpm() > best.getBestCpm())) {
                best = group;
            }
        }
        return best;
    }

    /**
     * Only groups that are showing an ad are closed; groups that are loaded but not shown keep
     * their ads.
     */
    public void Close(Activity activity) {
        for (AdGroup group : groups) {
            if (group.isAdShowing()) {
                group.Close(activity);
            }
        }
    }

    public boolean isLoaded() {
        for (AdGroup group : groups) {
            if (group.isLoaded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets a stuck load be restarted: clearing loading makes the next Load go through, and the
     * groups' failure state is cleared as well. loadNotified is left as it is, because the next
     * Load resets it.
     */
    public void reset() {
        loading = false;
        failedGroups = 0;
        for (AdGroup group : groups) {
            group.resetFailures();
        }
    }

    /** The best cpm of the loaded groups, 0 when none is loaded. */
    public double getPrice() {
        // Loaded groups at 1.0 and 0.5 give 1.0; the cpm of a group that is not loaded is ignored,
        // whatever its value.
        double price = 0;
        for (AdGroup group : groups) {
            if (group.isLoaded()) {
                price = Math.max(price, group.getBestCpm());
            }
        }
        return price;
    }

    /**
     * Returns the first group whose id matches. With repeated ids this is the same first group
     * each time, which is enough because OnAdFail only checks that some group matches.
     */
    private AdGroup findGroup(String id) {
        for (AdGroup group : groups) {
            if (group.matchesId(id)) {
                return group;
            }
        }
        return null;
    }

    @Override
    public void OnAdGroupLoadStart(String key) {
        AdLog.log("AdSlot[" + name + "] load start:" + key);
    }

    @Override
    public void OnAdLoad(String key, ThirdAdReportInfo info) {
        // The first group to load settles the open load. Later loads in the same round only set
        // the flag again, so the game sees one OnAdLoad per Load; this holds even when no listener
        // is set.
        loading = false;
        if (!loadNotified && listener != null) {
            listener.OnAdLoad(info);
        }
        loadNotified = true;
    }

    @Override
    public void OnAdFail(String key, String errorMsg) {
        // Each group reports its failure once per load; ids may repeat across networks.
        if (findGroup(key) != null) {
            failedGroups++;
        }
        // Worked example: two groups that share the id g5 each fail once, so the count goes 1,
        // then 2, and at 2 == groups.size() the fail is reported. If one group had loaded first,
        // loadNotified would stop the report. Failures whose key matches no group are not counted.
        if (failedGroups < groups.size() || loadNotified) {
            return;
        }
        loading = false;
        loadNotified = true;
        // The game gets the message of the failure that completed the count.
        if (listener != null) {
            listener.OnAdFail(errorMsg);
        }
    }

    @Override
    public void OnAdImpression(String key, ThirdAdReportInfo info) {
        // Events after the load pass to the game with the key dropped; with no listener set they
        // are lost.
        if (listener != null) listener.OnAdImpression(info);
    }

    @Override
    public void OnAdImpressionFaild(String key, ThirdAdReportInfo info, String errorMsg) {
        // A failed show is only logged; the game's listener hears nothing of it.
        AdLog.log("AdSlot[" + name + "] show failed:" + key + " " + errorMsg);
    }

    @Override
    public void OnAdClick(String key, ThirdAdReportInfo info) {
        if (listener != null) listener.OnAdClick(info);
    }

    @Override
    public void OnReward(String key, ThirdAdReportInfo info) {
        if (listener != null) listener.OnReward(info);
    }

    @Override
    public void OnAdClose(String key, ThirdAdReportInfo info, boolean isRewardAd) {
        if (listener != null) listener.OnAdClose(info, isRewardAd);
    }
}
