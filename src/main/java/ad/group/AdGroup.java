/*
 * Loads one ad group's configured ad keys together and merges their per-key callbacks into
 * group-level events for a single listener. The constructor creates one loader per key and marks
 * each key as not failed. load() restarts loading for keys without a usable cached ad and arms a
 * timeout. Loader callbacks come back through the IAdListener methods, which ignore unknown keys,
 * cache load results by key and keep per-key failure flags. Show() then picks the cached result
 * with the highest cpm and shows the loaded loader whose key contains that result's ad unit id.
 */
package ad.group;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import adutil.AdLog;
import adutil.AdUtils;
import adloader.AdKeyLoader;

import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.helper.TpSDKDataMgr;
import t.sdk.tp.logic.loader.IAdLoader;
import t.sdk.tp.logic.model.AdGroupInfo;
import t.sdk.tp.logic.model.AdKeyInfo;
import t.sdk.tp.logic.model.FusingInfo;
import t.sdk.tp.logic.model.TpAdType;

public class AdGroup extends AdGroupBase implements IAdListener {


    /**
     * Set once the listener has been told of a load, or once the timeout task has run, in the
     * current cycle; load() clears it.
     */
    private boolean loadNotified;
    /**
     * Defaults to 30000 ms; the constructor keeps this default when passed 0, and a negative value
     * makes startTimeout arm no timer.
     */
    private int timeoutMillis = 30 * 1000;// 超时时间
    /**
     * Per configured key, whether it has failed in the current load cycle; read by isAllFailed.
     */
    private HashMap<String, Boolean> keyFailed;
    private HashMap<String, IAdLoader> loaders;
    /**
     * Last load result per reported key, kept across load cycles until that key's ad closes;
     * getBestInfo and load() read it.
     */
    private HashMap<String, ThirdAdReportInfo> loadedInfos;
    public Timer timeoutTimer;
    public String adSource;
    boolean failNotified;
    public String placement;
    private ArrayList<String> keys;
    private AdGroupInfo groupInfo;
    private IAdListener listener;

    public AdGroup(String placement, String source, AdGroupInfo groupInfo, FusingInfo fusingInfo,
                   IAdListener listener, int timeoutMillis) {
        // The third argument joins placement, source and group id, e.g. "p" + "s" + "7" gives
        // "ps7".
        super(fusingInfo, source, placement + source + groupInfo.id);
        this.keyFailed = new HashMap<>();
        this.failNotified = false;
        this.loadedInfos = new HashMap<>();
        this.placement = placement;

        if (timeoutMillis != 0) {
            this.timeoutMillis = timeoutMillis;
        }

        this.adSource = source;
        this.groupInfo = groupInfo;
        this.listener = listener;

        this.loaders = new HashMap<>();
        this.keys = new ArrayList<>();

        // Replaces a null list so every later iteration over adInfos runs over an empty list
        // instead.
        if (groupInfo.adInfos == null) {
            groupInfo.adInfos = new ArrayList();
        }

        // Each key starts as not failed, so isAllFailed stays false until every key has reported a
        // failure.
        for (AdKeyInfo info : groupInfo.adInfos) {
            keys.add(info.key);
            createLoader(info, source);
            setFailed(info.key, false);
        }
    }

    private void createLoader(AdKeyInfo adKeyInfo, String adSource) {
        // A repeated key keeps its first loader.
        if (loaders.containsKey(adKeyInfo.key)) {
            return;
        }
        loaders.put(adKeyInfo.key, new AdKeyLoader(adKeyInfo.key, adSource, adKeyInfo.type, this));

    }

    /**
     * Accepts a callback key when it is a substring of any configured key, e.g. "abc" matches a
     * configured "id_abc_1"; every callback below uses this to drop events meant for other groups.
     */
    private boolean matchesKey(String key) {
        Iterator<AdKeyInfo> it = groupInfo.adInfos.iterator();
        while (it.hasNext()) {
            AdKeyInfo adKeyInfo = it.next();
            if (adKeyInfo.key.contains(key)) {

                return true;
            }
        }

        return false;
    }

    /**
     * Returns the type of the first configured key containing the given key, or NONE when none
     * does; used for logging and the show count.
     */
    private TpAdType findAdType(String key) {
        Iterator<AdKeyInfo> it = groupInfo.adInfos.iterator();

        while (it.hasNext()) {
            AdKeyInfo adKeyInfo = it.next();
            if (adKeyInfo.key.contains(key)) {

                return adKeyInfo.type;
            }
        }

        return TpAdType.NONE;
    }

    /**
     * Clearing the field matters because a cancelled Timer cannot schedule again, so startTimeout
     * always builds a new one.
     */
    private void cancelTimeout() {
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }
    }


    private void startTimeout() {
        if (this.timeoutMillis <= 0) {
            return;
        }

        // When the timer fires before any load result, every loader of the group is failed
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, so loadNotified and timeoutTimer are
                // also written from there.
                AdLog.log(("AdGroup[" + adSource + "][" + groupInfo.id + "]: TimeoutCheck() isLoaded:" + isLoaded() +
                        " isAllLoadError" + isAllFailed()));

                // Nothing to report once a load was announced or every key has already failed; the
                // flag is still set to close the cycle.
                if (loadNotified || isAllFailed()) {
                    loadNotified = true;
                    timeoutTimer = null;
                    return;
                }

                // Reports the timeout as a failure to each configured key's loader.
                Iterator<AdKeyInfo> it = groupInfo.adInfos.iterator();

                while (it.hasNext()) {
                    AdKeyInfo adKeyInfo = it.next();
                    IAdListener keyLoader = (IAdListener) getLoader(adKeyInfo.key);
                    keyLoader.OnAdFail(adKeyInfo.key, "Group Time Out");
                }

                loadNotified = true;
                timeoutTimer = null;
            }
        };

        // Drops any pending timer first, so a group never has more than one timeout armed.
        cancelTimeout();

        this.timeoutTimer = new Timer();
        this.timeoutTimer.schedule(task, this.timeoutMillis);
    }

    /**
     * Closes the loader whose ad is showing.
     */
    public void Close(Activity context) {
        // Only the first showing loader found is closed; the HashMap gives no order among several.
        Iterator<IAdLoader> it = this.loaders.values().iterator();

        while (it.hasNext()) {
            IAdLoader loader = it.next();
            if (loader.IsAdShowing()) {
                loader.Close(context);
                break;
            }
        }
    }


    @Override
    public void OnAdClick(String key, final ThirdAdReportInfo info) {
        if (!this.matchesKey(key)) {
            return;
        }

        recordClick();
        this.logEvent("OnAdClick", key, info);
        // The listener receives the group id in place of the key, as in every forwarded callback.
        this.listener.OnAdClick(this.groupInfo.id, info);
    }

    @Override
    public void OnAdClose(String key, final ThirdAdReportInfo info, boolean isRewardAd) {
        if (!this.matchesKey(key)) {
            return;
        }

        // Dropping the cached result means getBestInfo no longer offers the closed ad and the next
        // load() reloads this key.
        if (this.loadedInfos.containsKey(key)) {
            this.loadedInfos.remove(key);
        }

        lastCloseTime = System.currentTimeMillis();
        this.logEvent("OnAdClose", key, info);
        this.listener.OnAdClose(this.groupInfo.id, info, isRewardAd);
    }

    @Override
    public void OnAdFail(String key, String errorMsg) {
        if (!this.matchesKey(key)) {
            return;
        }
        this.logEventWithError("OnAdFail", key, null, errorMsg);
        // setFailed maps the reported key onto its configured key, so a partial key still marks
        // the right entry.
        this.setFailed(key, true);

        // The group reports failure only once per load, and only after every key has failed; the
        // group timeout runs until then, so a key that never answers is still failed by it.
        if (this.isAllFailed() && !this.failNotified) {
            this.listener.OnAdFail(this.groupInfo.id, errorMsg);
            this.failNotified = true;
            // Stops the pending timer, since the failure is already reported and its task would
            // only fail the keys again.
            this.cancelTimeout();
        }
    }

    @Override
    public void OnAdGroupLoadStart(String key) {
        if (!this.matchesKey(key)) {
            return;
        }

        this.logEvent("OnAdGroupLoadStart", key, null);
        this.listener.OnAdGroupLoadStart(this.groupInfo.id);
    }

    @Override
    public void OnAdImpression(String key, final ThirdAdReportInfo info) {
        if (!this.matchesKey(key)) {
            return;
        }


        // Cpm and impression counters are updated before the listener is told; the show count is
        // filed under the type's name, NONE when the key matches no configured key.
        updateCpm(info.cpm);
        countImpression();
        TpSDKDataMgr.AddAdShowCnt(this.findAdType(key).name());
        this.logEvent("OnAdImpression", key, info);
        this.listener.OnAdImpression(this.groupInfo.id, info);
    }

    @Override
    public void OnAdImpressionFaild(String key, final ThirdAdReportInfo info, String errorMsg) {
        if (!this.matchesKey(key)) {
            return;
        }

        this.logEventWithError("OnAdImpressionFaild", key, info, errorMsg);
        this.listener.OnAdImpressionFaild(this.groupInfo.id, info, errorMsg);
    }

    @Override
    public void OnAdLoad(String key, final ThirdAdReportInfo info) {
        if (!this.matchesKey(key)) {
            return;
        }

        // Cached under the key as reported, not the configured key; load() matches it back by
        // substring.
        this.loadedInfos.put(key, info);
        this.logEvent("OnAdLoad", key, info);

        // Any load result, even a later one in the same cycle, cancels the timeout.
        this.cancelTimeout();
        // Only the first load of a cycle reaches the listener; later results are still cached and
        // may win in getBestInfo.
        if (!this.loadNotified) {
            this.listener.OnAdLoad(this.groupInfo.id, info);
            this.loadNotified = true;
        }
    }

    @Override
    public void OnReward(String key, final ThirdAdReportInfo info) {
        if (!this.matchesKey(key)) {
            return;
        }

        this.logEvent("OnReward", key, info);
        this.listener.OnReward(this.groupInfo.id, info);
    }

    public void Show(Activity activity, ViewGroup vg) {
        // Shows nothing when no result is cached.
        ThirdAdReportInfo bestInfo = getBestInfo();

        if (bestInfo == null) {
            return;
        }

        Iterator<Map.Entry<String, IAdLoader>> it = this.loaders.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, IAdLoader> entry = it.next();
            String key = entry.getKey();
            IAdLoader loader = entry.getValue();


            // Picks the loaded loader whose key contains the best result's ad unit id; if none
            // matches, nothing is shown.
            if (loader.isLoaded() && key.contains(bestInfo.adUnitId)) {
                this.logEventWithError("Call Show", bestInfo.adUnitId, bestInfo, null);
                loader.Show(activity, vg);
                return;
            }


        }
    }

    public boolean isAdShowing() {
        Iterator<IAdLoader> it = this.loaders.values().iterator();

        // Returns true at the first loader that reports showing, false when none does or there are
        // no loaders.
        while (true) {
            IAdLoader loader;
            do {
                if (!it.hasNext()) {
                    return false;
                }

                loader = it.next();
            } while (!loader.IsAdShowing());

            return true;
        }
    }

    public boolean isLoaded() {
        boolean isLoaded = false;
        ThirdAdReportInfo bestInfo = getBestInfo();
        Iterator<IAdLoader> it = this.loaders.values().iterator();

        while (it.hasNext()) {
            IAdLoader loader = it.next();
            if (loader.isLoaded()) {
                isLoaded = true;
                break;
            }
        }

        // Needs both some loaded loader and some cached result, though the two need not belong to
        // the same key.
        return isLoaded && bestInfo != null;
    }

    public IAdLoader getLoader(String key) {
        return this.loaders.get(key);
    }

    public boolean matchesId(String id) {
        return this.groupInfo.id.equals(id);
    }

    public double getGroupPrice() {
        return this.groupInfo.price;
    }

    public boolean isAllFailed() {
        // An empty map, as for a group with no ad infos, counts as all failed.
        Iterator<Boolean> it = this.keyFailed.values().iterator();

        while (it.hasNext()) {
            Boolean bl = it.next();
            if (!bl) {
                return false;
            }
        }

        return true;
    }

    public ThirdAdReportInfo getBestInfo() {
        // Starting the bar at 0 means results with negative cpm are never chosen, and >= lets a
        // later equal cpm replace an earlier one: cpms 1.2, 0.8, 1.2 in iteration order return the
        // second 1.2, while a lone -1.0 returns null.
        double price = 0.0D;
        ThirdAdReportInfo retInfo = null;

        for (Iterator<ThirdAdReportInfo> it = this.loadedInfos.values().iterator(); it.hasNext(); ) {
            ThirdAdReportInfo el = it.next();
            if (el.cpm < price) {
                continue;
            }
            retInfo = el;
            price = el.cpm;
        }

        return retInfo;
    }

    public double getBestCpm() {
        ThirdAdReportInfo bestInfo = getBestInfo();
        return bestInfo != null ? bestInfo.cpm : 0.0D;
    }

    public void resetFailures() {
        if (this.keyFailed != null) {
            // Clearing first drops entries stored under keys that are not configured, before every
            // configured key is marked not failed again.
            this.keyFailed.clear();
        }

        Iterator<AdKeyInfo> it = groupInfo.adInfos.iterator();

        while (it.hasNext()) {
            AdKeyInfo adKeyInfo = it.next();
            setFailed(adKeyInfo.key, false);
        }
    }

    /**
     * Returns the first configured key that contains the given key, or an empty string when none
     * does.
     */
    private String findConfiguredKey(String key) {
        Iterator<AdKeyInfo> it = groupInfo.adInfos.iterator();

        while (it.hasNext()) {
            AdKeyInfo adKeyInfo = it.next();
            if (adKeyInfo.key.contains(key)) {
                return adKeyInfo.key;
            }
        }

        return "";
    }

    private void setFailed(String key, boolean isError) {
        key = this.findConfiguredKey(key);
        this.keyFailed.put(key, isError);
    }

    public void load(Activity activity, String adUnitId, ViewGroup vg) {
        // Clearing both flags opens a new cycle, so the next load or total failure is reported
        // again.
        this.failNotified = false;
        this.loadNotified = false;
        this.resetFailures();

        for (Iterator<String> it = this.keys.iterator(); it.hasNext(); ) {
            String key = it.next();
            IAdLoader loader = this.getLoader(key);
            ThirdAdReportInfo validInfo = null;

            // A cached entry counts for this key when the entry's key is a substring of the
            // configured key.
            for (Iterator<Map.Entry<String, ThirdAdReportInfo>> it2 = this.loadedInfos.entrySet().iterator(); it2.hasNext(); ) {
                Map.Entry<String, ThirdAdReportInfo> item = it2.next();
                String infoKey = item.getKey();
                if (key.contains(infoKey)) {
                    validInfo = item.getValue();
                    break;
                }
            }

            // Only reload keys that have no loaded ad with a known result
            if (!loader.isLoaded() || validInfo == null) {
                loader.Load(activity, adUnitId, vg);
            }

        }

        // The timeout is armed after every Load call, replacing any timer still pending from an
        // earlier cycle.
        this.startTimeout();
    }


    private void logEvent(String event, String key, final ThirdAdReportInfo info) {
        this.logEventWithError(event, key, info, null);
    }


    private void logEventWithError(String event, String key, final ThirdAdReportInfo info, String error) {
        // Builds one multi-line log message: group identity, event, type and key, then the
        // result's network details when info is given and the error when it is not empty.
        String tag = "AdGroup[" + this.adSource + "][" + this.placement + "][" + this.groupInfo.id + "]: " + event +
                " called with: \ntype = [" + this.findAdType(key) + "] \nkey = [" + key
                + "] ";
        if (info != null) {
            tag += "\nmediation = [" + info.mediation + "]" +
                    "\nnetworkName = [" + info.networkName + "]" +
                    "\nnetwork_firm_id = [" + info.network_firm_id + "]" +
                    "\nnetworkplacement = [" + info.networkplacement + "]" +
                    "\ncpm = [" + AdUtils.format(info.cpm) + "]";
        }

        if (!AdUtils.isEmpty(error)) {
            tag += "\nerror = [" + error + "]";
        }

        AdLog.log(tag);
    }

}
