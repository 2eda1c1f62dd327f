package t.sdk.tp.ad;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * One ad network's format: loads, shows and closes ads by key and reports to the listener.
 */
public interface iAdModel {
    boolean IsADLoading(String adKey, String extra);

    boolean IsAdLoaded(String adKey, String extra);

    boolean IsAdShowing(String adKey, String extra);

    void LoadAD(Activity activity, String adKey, String extra, String customDataJson, ViewGroup adContainer, IAdListener listener);

    void CloseAD(String adKey, String extra);

    void ShowAD(Activity activity, String adKey, String extra, ViewGroup adContainer);
}
