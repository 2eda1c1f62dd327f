// Stand-in for the Kwai ad SDK (an ad service, not rebuilt). A run or test sets what a position
// answers (setFill with a price, or setError); a position with neither never answers. Events come
// on the main thread: a load fills or fails, a show fires the impression, userClose is the user's
// close (a rewarded ad fires its reward first).
package tp.ad.kwai.api;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import tp.ad.kwai.model.ADError;
import tp.ad.kwai.model.ADListener;
import tp.ad.kwai.model.AdFormat;
import tp.ad.kwai.model.KwaiAdInfo;

public class KwaiAD {
    private static final KwaiAD instance = new KwaiAD();
    private static final Map<String, Double> fills = new HashMap<>();
    private static final Map<String, ADError> errors = new HashMap<>();
    private final Map<String, KwaiAdInfo> ready = new HashMap<>();
    private final Map<String, ADListener> listeners = new HashMap<>();
    private final Map<String, AdFormat> formats = new HashMap<>();
    private final Map<String, KwaiAdInfo> showing = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static KwaiAD getInstance() {
        return instance;
    }

    public static synchronized void setFill(String posId, double price) {
        errors.remove(posId);
        fills.put(posId, price);
    }

    public static synchronized void setError(String posId, int code, String desc) {
        fills.remove(posId);
        errors.put(posId, new ADError(code, desc));
    }

    public static synchronized void clear() {
        fills.clear();
        errors.clear();
        instance.ready.clear();
    }

    public synchronized void LoadAd(AdFormat format, String posId, ADListener listener) {
        listeners.put(posId, listener);
        formats.put(posId, format);
        Double price = fills.get(posId);
        ADError error = errors.get(posId);
        main.post(() -> {
            if (price != null) {
                KwaiAdInfo info = new KwaiAdInfo();
                info.adUnitId = posId;
                info.adNetwork = "kwai";
                info.price = price;
                synchronized (this) {
                    ready.put(posId, info);
                }
                listener.OnAdLoaded(posId, info);
            } else if (error != null) {
                listener.OnAdLoadFailed(posId, error);
            }
        });
    }

    public synchronized boolean IsReady(String posId) {
        return ready.containsKey(posId);
    }

    public synchronized void ShowAd(String posId) {
        KwaiAdInfo info = ready.remove(posId);
        ADListener listener = listeners.get(posId);
        if (listener == null) return;
        main.post(() -> {
            if (info == null) {
                listener.OnAdShowFailed(posId, null, new ADError(404, "no ad ready"));
            } else {
                listener.OnAdShow(posId, info);
                showing.put(posId, info);
            }
        });
    }

    /** The user closes the ad on screen. */
    public void userClose(String posId) {
        KwaiAdInfo info = showing.remove(posId);
        ADListener listener = listeners.get(posId);
        if (info == null || listener == null) return;
        if (formats.get(posId) == AdFormat.REWARD) {
            listener.OnAdReward(posId, info);
        }
        listener.OnAdClose(posId, info);
    }
}
