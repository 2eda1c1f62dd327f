/*
 * Keeps one AdSlot per name from the remote config and routes show, load, close, listener and
 * price calls to it by name. init() must run first: it starts the SDK with the config values and
 * fills the map. Until then, and for names without a slot, the routed calls do nothing, and the
 * queries return false or 0.
 */
package ad.logic;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import adutil.AdLog;

import adconfig.AppConfig;
import adsdk.AdSdk;
import t.sdk.api.ITpAdListener;
import t.sdk.api.RemoteInfo;

public class AdLogicManager {
    /**
     * Filled only by init(), so before it every name lookup misses.
     */
    private HashMap<String, AdSlot> groups = new HashMap<>();
    private boolean mInited;
    private static final AdLogicManager ourInstance = new AdLogicManager();

    public static AdLogicManager getInstance() {
        return ourInstance;
    }

    public boolean hasGroup(String name) {
        return groups.containsKey(name);
    }

    public void resetGroup(String name) {
        if (mInited && hasGroup(name)) {
            AdSlot adSlot = groups.get(name);
            if (adSlot != null) {
                adSlot.reset();
            }
        }
    }

    public boolean isGroupLoaded(String name) {
        if (mInited && hasGroup(name)) {
            AdSlot adSlot = groups.get(name);
            if (adSlot != null && adSlot.isLoaded()) {
                return true;
            }
        }
        return false;
    }

    public void init(Context context) {
        if (mInited) {
            return;
        }

        AdSdk.init(AppConfig.getConfig().AppID,
                AppConfig.getConfig().AppKey,
                AppConfig.getConfig().mediation_discount,
                AppConfig.getConfig().enableLog,
                context);

        // Each top-level RemoteInfos entry becomes a slot under its key; a repeated init returns
        // early, so slots are built once.
        for(Map.Entry<String, Map<String, RemoteInfo>> entry: AppConfig.getConfig().RemoteInfos.entrySet()){
            String key = entry.getKey();
            AdSlot slot = new AdSlot(key, entry);
            groups.put(key, slot);
        }

        mInited = true;
    }


    public void show(Activity activity, String name, ViewGroup container) {

        if (!mInited || !hasGroup(name)) {
            return;
        }
        AdLog.log("AdLogicManager Show:" + name);
        AdSlot slot = groups.get(name);
        if (slot != null) {
            slot.Show(activity, container);
        }

    }

    public void load(Activity activity, String name, String placement, ViewGroup container) {
        if (!mInited || !hasGroup(name)) {
            return;
        }

        AdLog.log("AdLogicManager Load:" + name);

        AdSlot slot = groups.get(name);
        if (slot != null) {
            // The slot's own price is read through getPrice and handed back to its Load call.
            slot.Load(activity, container, placement, getPrice(name));
        }

    }


    public void close(Activity activity, String name) {
        if (!mInited || !hasGroup(name)) {
            return;
        }
        AdSlot slot = groups.get(name);
        if (slot != null) {
            slot.Close(activity);
        }
    }

    public void setListener(String name, ITpAdListener listener) {
        // No mInited check here, but before init the map is empty, so the call still has no
        // effect.
        if (!hasGroup(name)) {
            return;
        }

        AdSlot slot = groups.get(name);
        if (slot != null) {
            slot.SetListener(listener);
        }
    }


    public double getPrice(String name) {
        // Returns 0 for an unknown name, before init, or when the map holds null for the name.
        if (!mInited || !hasGroup(name)) {
            return 0;
        }

        AdSlot slot = groups.get(name);
        if (slot != null) {
            return slot.getPrice();
        }

        return 0;
    }
}
