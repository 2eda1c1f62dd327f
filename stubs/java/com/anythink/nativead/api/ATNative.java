// Stand-in for the TopOn SDK (an ad service, not rebuilt). A run or test sets what a placement
// answers (setFill with a network firm id and a price, or setError); a placement with neither
// never answers. The answer comes on the main thread.
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ATNative {
    private static final Map<String, ATAdInfo> fills = new HashMap<>();
    private static final Map<String, String> errors = new HashMap<>();
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private NativeAd cached;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public static synchronized void setFill(String placementId, int networkFirmId, double ecpm) {
        errors.remove(placementId);
        fills.put(placementId, new ATAdInfo(placementId, networkFirmId, "network" + networkFirmId, ecpm));
    }

    public static synchronized void setError(String placementId, String desc) {
        fills.remove(placementId);
        errors.put(placementId, desc);
    }

    public static synchronized void clear() {
        fills.clear();
        errors.clear();
    }

    public void setLocalExtra(Map<String, Object> extra) {
    }

    public void makeAdRequest() {
        ATAdInfo fill;
        String error;
        synchronized (ATNative.class) {
            fill = fills.get(placementId);
            error = errors.get(placementId);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill != null) {
                cached = new NativeAd(fill);
                listener.onNativeAdLoaded();
            } else if (error != null) {
                listener.onNativeAdLoadFail(new AdError(error));
            }
        });
    }

    /** The cached ad, handed out once. */
    public NativeAd getNativeAd() {
        NativeAd ad = cached;
        cached = null;
        return ad;
    }

    public List<ATAdInfo> checkValidAdCaches() {
        List<ATAdInfo> list = new ArrayList<>();
        if (cached != null) list.add(cached.getAdInfo());
        return list;
    }
}
