/*
 * Thin wrappers that read and write string values in the private SharedPreferences file "data".
 */
package device.security;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class SharedPrefs {
    /**
     * A null context or a null or empty key returns def without touching storage.
     */
    public static String getPref(Context context, String key,String def) {
        if(context!=null && key!=null && !key.isEmpty()) {
            final SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
            if (prefs != null) {
                return prefs.getString(key, def);
            }
        }
        return def;
    }
    /**
     * The same checks make a bad call a silent no-op; apply() updates memory at once and writes to
     * disk in the background.
     */
    public static void putPref(Context context,String key,String val) {
        if(context!=null && key!=null && !key.isEmpty()) {
            final SharedPreferences prefs = context.getSharedPreferences("data", Context.MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString(key, val);
                editor.apply();
            }
        }
    }
}
