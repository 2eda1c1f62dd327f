/*
 * Manages TopOn native ads shown as full-screen interstitials, with one NativeAdSlot per ad unit
 * id held by a single shared instance. LoadAD first reads per-network skip weights from the
 * caller's custom JSON, then creates or reuses the slot and starts a load. The slot's network
 * listener then reports the load or failure to its IAdListeners. ShowAD launches
 * TopOnInterstitialNativeActivity for a loaded non-express ad, and impression, click and close
 * callbacks (or CloseAD) flow back to the same listeners. Load, impression, click and close
 * reports carry a skip flag from checkSkipModel, which shares one random seed and one weight map
 * across all slots.
 */
package sdk.ad.topon;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import adinfo.AdInfoConverter;

import adutil.AdLog;
import adutil.AdUtils;

import adsdk.AdSdk;

import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;

import tp.ad.kwai.utils.RandomUtil;

public class TopOnInterstitialNativeManager implements iAdModel {
    private static final TopOnInterstitialNativeManager INSTANCE = new TopOnInterstitialNativeManager();
    /**
     * One slot per ad unit id, created on the first LoadAD for that id and never removed, so later
     * loads reuse the same slot and its listeners.
     */
    private Map<String, NativeAdSlot> adSlots = new HashMap<>();
    /**
     * Maps a network firm id to a threshold compared against skipSeed, and is replaced as a whole
     * on each LoadAD that carries custom data.
     */
    private Map<Integer, Integer> skipWeights = new HashMap<>();
    /**
     * A value of -1 means no seed has been drawn yet; once drawn, the same number is used for
     * every slot and every network.
     */
    private int skipSeed = -1;

    public static TopOnInterstitialNativeManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void CloseAD(final String adUnitId, String extra) {
        // Units with no slot, or whose ad is not showing, are ignored, so a close before any show
        // does nothing.
        AdSdk.post(() -> {
            NativeAdSlot slot = getAdSlot(adUnitId);
            if (slot != null && slot.isShowing()) {
                slot.close();
            }
        });
    }

    @Override
    public boolean IsADLoading(String adUnitId, String extra) {
        // The flag is read directly on the calling thread, while it is changed inside tasks queued
        // by AdSdk.post.
        NativeAdSlot slot = getAdSlot(adUnitId);
        return slot != null && slot.loading;
    }

    @Override
    public boolean IsAdLoaded(String adUnitId, String extra) {
        // Loaded means the slot still holds a NativeAd; release after a close or failure clears
        // it, so a closed ad reports not loaded until the next load succeeds.
        NativeAdSlot slot = getAdSlot(adUnitId);
        return slot != null && slot.isLoaded();
    }

    @Override
    public boolean IsAdShowing(String adUnitId, String extra) {
        NativeAdSlot slot = getAdSlot(adUnitId);
        return slot != null && slot.isShowing();
    }

    @Override
    public void LoadAD(Activity activity, String adUnitId, String extra, String customDataJson, ViewGroup root, IAdListener adListener) {
        // A not-ready SDK is only logged; the load still proceeds.
        if (!AdSdk.isReady()) {
            AdLog.debug("TopOnInterstitialNativeAD", "RequireInterstitial: ");
        }
        // A second load is rejected while the slot's request is in flight, and only the listener
        // passed to this call hears the failure.
        if (IsADLoading(adUnitId, extra)) {
            if (adListener != null) {
                adListener.OnAdFail(adUnitId, "ad is loading");
            }
            return;
        }
        AdSdk.post(() -> {
            NativeAdSlot slot = getAdSlot(adUnitId);
            AdLog.debug("TopOnInterstitialNativeAD", "[TopOnInterstitialNativeAD]Load: customDataJson:" + customDataJson);

            // Custom data is expected as an object whose customData field holds a JSON string of
            // firm id to weight, e.g. {"customData":"{\"15\":30}"} gives skipWeights {15=30}.
            if (!AdUtils.isEmpty(customDataJson)) {
                try {
                    AdLog.debug("TopOnInterstitialNativeAD", "[TopOnInterstitialNativeAD]Trying to parse JSON");
                    JSONObject jsonObject = new JSONObject(customDataJson);
                    String nestedValue = "";
                    // If the "customData" key is absent, the empty string goes to the Gson
                    // conversion, whose null is kept as an empty map (no weights), so that later
                    // loads still update the weights.
                    if (jsonObject.has("customData")) {
                        nestedValue = jsonObject.getString("customData");
                    }
                    AdLog.debug("TopOnInterstitialNativeAD", "[TopOnInterstitialNativeAD]Parsed JSON successfully, customData: " + nestedValue);
                    if (skipWeights != null) {
                        AdLog.debug("TopOnInterstitialNativeAD", "[TopOnInterstitialNativeAD]Converting JSON to Map");
                        skipWeights = GsonUtils.fromJson(nestedValue, GsonUtils.getMapType(Integer.class, Integer.class));
                        if (skipWeights == null) skipWeights = new HashMap<>();
                        AdLog.debug("TopOnInterstitialNativeAD", "[TopOnInterstitialNativeAD]Converted JSON to Map successfully,");
                    }
                } catch (Exception e) {
                    // A malformed payload is only logged; the previous weights stay in place and
                    // the load below still runs.
                    AdLog.debug("TopOnInterstitialNativeAD", "[TopOnInterstitialNativeAD]Error in parsing JSON or converting to Map: " + e.getMessage());
                }
            } else {
                AdLog.debug("TopOnInterstitialNativeAD", "[TopOnInterstitialNativeAD]customDataJson is empty or null");
            }

            // Only the listener passed when the slot is first created is registered; later LoadAD
            // calls reuse the slot without adding theirs.
            if (slot == null) {
                slot = new NativeAdSlot(activity, adUnitId, adListener);
                adSlots.put(adUnitId, slot);
            }
            slot.startLoad();
        });
    }

    @Override
    public void ShowAD(Activity activity, String adUnitId, String extra, ViewGroup root) {
        if (!AdSdk.isReady()) {
            AdLog.debug("TopOnInterstitialNativeAD", "RequireInterstitial: ");
        }
        // Checked on the calling thread; isShowing is checked again inside the posted task, so a
        // second ShowAD while the ad is up does nothing.
        if (!IsAdLoaded(adUnitId, extra)) {
            return;
        }
        AdSdk.post(() -> {
            NativeAdSlot slot = getAdSlot(adUnitId);
            if (slot != null && !slot.isShowing()) {
                slot.show(activity, extra);
            }
        });
    }

    /**
     * Holds one ad unit's loader, its current NativeAd, its listeners and its state flags: loading
     * runs from startLoad to the load or failure callback, showing runs from show to handleClose,
     * and closed stops a close from being handled twice.
     */
    public class NativeAdSlot {
        public String adUnitId;
        public NativeAd nativeAd;
        public ATNative nativeLoader;
        private ATAdInfo adInfo;
        private boolean closed;
        boolean loading = false;
        boolean loaded = false;
        private boolean showing;
        private List<IAdListener> listeners;

        /**
         * The close button on the ad view goes through the same handleClose as CloseAD.
         */
        private ATNativeDislikeListener dislikeListener = new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                handleClose(atAdInfo);
            }
        };

        private ATNativeEventListener eventListener = new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                // Saved so that a later CloseAD, which has no ad info of its own, can still report
                // this ad.
                adInfo = atAdInfo;
                boolean skip = checkSkipModel(atAdInfo.getNetworkFirmId());
                // The countdown starts at the impression rather than when the activity opens; if
                // no activity instance exists, it is not started.
                if (TopOnInterstitialNativeActivity.getInstance() != null) {
                    TopOnInterstitialNativeActivity.getInstance().startCountdown();
                }
                AdLog.info("onInterstitialNativeShow:" + adUnitId);
                for (IAdListener listener : listeners) {
                    listener.OnAdImpression(adUnitId, AdInfoConverter.convert(atAdInfo, skip));
                }
            }

            @Override
            public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                adInfo = atAdInfo;
                boolean skip = checkSkipModel(atAdInfo.getNetworkFirmId());
                AdLog.info("onInterstitialNativeClicked:" + adUnitId);
                for (IAdListener listener : listeners) {
                    listener.OnAdClick(adUnitId, AdInfoConverter.convert(atAdInfo, skip));
                }
            }

            @Override
            public void onAdVideoStart(ATNativeAdView atNativeAdView) {
                AdLog.debug("onAdVideoStart");
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView atNativeAdView, int i) {
                AdLog.debug("onAdVideoProgress:" + i);
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView atNativeAdView) {
                AdLog.debug("onAdVideoEnd");
            }
        };

        public NativeAdSlot(Activity activity, String adUnitId, IAdListener adListener) {
            // listeners has no initialiser, so the list is always created here, and a null
            // listener is not stored.
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            if (adListener != null && !listeners.contains(adListener)) {
                listeners.add(adListener);
            }
            this.adUnitId = adUnitId;
            // The loader is created once per slot and bound to this activity and to
            // networkListener.
            initNative(activity);
        }

        private ATNativeNetworkListener networkListener = new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                AdLog.info("onInterstitialNativeLoaded:" + adUnitId);
                // Reached from the SDK after makeAdRequest, or directly from startLoad when a
                // cached ad is valid.
                nativeAd = nativeLoader.getNativeAd();
                loading = false;
                // A missing ad triggers another request instead of a failure; loading is already
                // false at that point and no listener hears about the retry.
                if (nativeAd == null) {
                    AdLog.info("onInterstitialNativeLoaded: NativeAd is null");
                    requestAd();
                } else {
                    loaded = true;
                    boolean skip = checkSkipModel(nativeAd.getAdInfo().getNetworkFirmId());
                    for (IAdListener listener : listeners) {
                        if (listener != null) {
                            listener.OnAdLoad(adUnitId, AdInfoConverter.convert(nativeAd.getAdInfo(), skip));
                        }
                    }
                }
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                handleFail(adError.getDesc());
            }

            private void handleFail(String msg) {
                AdLog.info("onInterstitialNativeFailed:" + adUnitId + ",msg:" + msg);
                // Listeners hear the failure before release destroys any held ad and marks the
                // slot closed, so a close that arrives afterwards is ignored.
                loading = false;
                for (IAdListener listener : listeners) {
                    listener.OnAdFail(adUnitId, msg);
                }
                release();
            }
        };

        private void handleClose(ATAdInfo adInfo) {
            // Both the dislike button and CloseAD can fire for the same ad; only the first is
            // handled until show resets closed.
            if (closed) {
                AdLog.info("onInterstitialNativeADClosed:" + adUnitId + " is Already Closed!");
                return;
            }
            closed = true;
            showing = false;
            // CloseAD passes null, so this falls back to the info saved at the show, impression or
            // click.
            if (adInfo == null) {
                adInfo = this.adInfo;
            }
            AdLog.info("onInterstitialNativeClose:" + adUnitId);
            if (TopOnInterstitialNativeActivity.getInstance() != null) {
                TopOnInterstitialNativeActivity.getInstance().closeActivity();
            }
            // release runs before listeners are told, so inside OnAdClose the unit already reports
            // not loaded and not showing.
            release();
            boolean skip = checkSkipModel(adInfo.getNetworkFirmId());
            for (IAdListener listener : listeners) {
                listener.OnAdClose(adUnitId, AdInfoConverter.convert(adInfo, skip), false);
            }
        }

        public void requestAd() {
            nativeLoader.makeAdRequest();
        }

        public void startLoad() {
            AdLog.info("onInterstitialNativeCallLoad:" + adUnitId);
            // loaded is reset here, but isLoaded checks nativeAd, which keeps any earlier ad until
            // it is replaced or released.
            loaded = false;
            loading = true;
            for (IAdListener listener : listeners) {
                listener.OnAdGroupLoadStart(adUnitId);
            }
            // Reuse a cached ad if one is still valid, otherwise request a new one
            if (CollectionUtils.isEmpty(nativeLoader.checkValidAdCaches())) {
                Map<String, Object> localMap = new HashMap<>();
                // The screen width and height go to the request as local extras under key_width
                // and key_height.
                localMap.put("key_width", ScreenUtils.getScreenWidth());
                localMap.put("key_height", ScreenUtils.getScreenHeight());
                nativeLoader.setLocalExtra(localMap);
                nativeLoader.makeAdRequest();
            } else {
                // Invoked synchronously, so OnAdLoad can reach listeners before startLoad returns.
                networkListener.onNativeAdLoaded();
            }
        }

        public boolean isLoaded() {
            return nativeAd != null;
        }

        public boolean isShowing() {
            return showing;
        }

        private void release() {
            loading = false;
            // Marking the slot closed here means a close callback after a failure or a close is
            // dropped by handleClose.
            closed = true;
            showing = false;
            if (nativeAd != null) {
                nativeAd.destory();
                nativeAd = null;
            }
        }

        public void initNative(Activity activity) {
            nativeLoader = new ATNative(activity, adUnitId, networkListener);
        }

        public void show(Activity activity, String posName) {
            // Nothing happens if no ad is held.
            if (nativeAd != null) {
                nativeAd.setNativeEventListener(eventListener);
                nativeAd.setDislikeCallbackListener(dislikeListener);
                // Express ads are not shown at all: no activity starts and showing stays false.
                if (!nativeAd.isNativeExpress()) {
                    // State is set before the activity is launched, so IsAdShowing reports true at
                    // once and a repeated ShowAD is dropped.
                    closed = false;
                    showing = true;
                    adInfo = nativeAd.getAdInfo();
                    AdSdk.post(() -> {
                        boolean skip = checkSkipModel(nativeAd.getAdInfo().getNetworkFirmId());
                        // The activity receives the ad unit id, the caller's extra string as the
                        // position name, and the skip flag.
                        Intent intent = new Intent(activity, TopOnInterstitialNativeActivity.class);
                        intent.putExtra("InterNativeAdUnitId", adUnitId);
                        intent.putExtra("InterNativeAdPosName", posName);
                        intent.putExtra("InterNativeAdHasSkip", skip);
                        AdLog.debug("InterstitialNativeInfo",
                                "[TopOnInterstitialNativeAD]Show InterNativeAd: hasSkip=" + skip);
                        activity.startActivity(intent);
                    });
                }
            }
        }

        public void close() {
            // Used by CloseAD, which only calls it while the slot is showing.
            handleClose(null);
        }
    }

    public NativeAdSlot getAdSlot(final String adUnitId) {
        // Returns null for an unknown ad unit id, and every caller checks for that.
        if (adSlots.containsKey(adUnitId)) {
            return adSlots.get(adUnitId);
        } else {
            return null;
        }
    }

    // Skip is allowed when the random seed falls below the configured weight of the ad network,
    // or when no weight is configured for it
    private boolean checkSkipModel(int firmId) {
        boolean skip;
        // The seed is drawn on the first call and reused afterwards. For example, with seed 40 a
        // weight of 30 gives 40 < 30, so no skip, while a weight of 50 gives skip.
        if (skipSeed == -1) {
            skipSeed = RandomUtil.GetRange(0, 100);
        }
        if (skipWeights != null && skipWeights.containsKey(firmId)) {
            Integer num = Objects.requireNonNull(skipWeights.get(firmId));
            AdLog.debug("TopOnInterstitialNativeAD",
                    "[TopOnInterstitialNativeAD]CheckIsSkipModel SkipSeed=" + skipSeed + " target=" + num);
            skip = skipSeed < num;
        } else {
            skip = true;
        }
        return skip;
    }
}
