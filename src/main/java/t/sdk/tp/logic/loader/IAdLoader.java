package t.sdk.tp.logic.loader;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Loads and shows the ad of one key for its group.
 */
public interface IAdLoader {
    void Load(Activity activity, String adUnitId, ViewGroup vg);

    void Show(Activity activity, ViewGroup vg);

    void Close(Activity activity);

    boolean isLoaded();

    boolean IsAdShowing();
}
