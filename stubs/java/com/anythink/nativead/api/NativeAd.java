// Stand-in for the TopOn SDK (an ad service, not rebuilt): one filled native ad. prepare() fires
// the impression on the main thread, and a click on the prepared view fires the click.
package com.anythink.nativead.api;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.anythink.core.api.ATAdInfo;

public class NativeAd {
    private final ATAdInfo adInfo;
    private ATNativeEventListener eventListener;
    private boolean destroyed;

    public NativeAd(ATAdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public ATAdInfo getAdInfo() {
        return adInfo;
    }

    public String getTitle() {
        return adInfo.getNetworkName() + " ad";
    }

    public String getDescriptionText() {
        return adInfo.getTopOnPlacementId();
    }

    public boolean isNativeExpress() {
        return false;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
    }

    public void renderAdContainer(ATNativeAdView view, View content) {
    }

    public void prepare(ATNativeAdView view) {
        view.setOnClickListener(v -> {
            if (eventListener != null && !destroyed) eventListener.onAdClicked(view, adInfo);
        });
        new Handler(Looper.getMainLooper()).post(() -> {
            if (eventListener != null && !destroyed) eventListener.onAdImpressed(view, adInfo);
        });
    }

    public void destory() {
        destroyed = true;
    }
}
