/*
 * Opens the given url in WebPageActivity from the given context.
 */
package t.device.api;

import android.content.Context;

import t.device.ui.WebPageActivity;

public class Helper {
    public static void OpenWebView(Context context, String url) {
        WebPageActivity.openWebPage(context, url);
    }
}
