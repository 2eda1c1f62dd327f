package device.security;

import android.content.Context;
import android.provider.Settings;

import t.device.api.WithString;

public abstract class AnidFetcher {
    /** The device's Android ID, or null when it can't be read. */
    public static void fetchAnid(Context context, WithString callback) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.Call(id);
        }
    }
}
