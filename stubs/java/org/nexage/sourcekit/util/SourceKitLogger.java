// Small replacement for SourceKit's logger (not served): writes to the Android log.
package org.nexage.sourcekit.util;

import android.util.Log;

public class SourceKitLogger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
