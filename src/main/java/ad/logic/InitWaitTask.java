/*
 * Background task that polls until the ad SDK reports it is initialized, then tells the init
 * listener.
 */
package ad.logic;

import com.blankj.utilcode.util.ThreadUtils;

import adutil.AdLog;
import adsdk.AdSdk;
import t.sdk.tp.ad.InitListener;

class InitWaitTask extends ThreadUtils.SimpleTask<Boolean> {
    final AdInitializer initializer;
    final InitListener listener;
    final boolean success;

    InitWaitTask(AdInitializer initializer, InitListener listener, boolean success) {
        this.initializer = initializer;
        this.listener = listener;
        this.success = success;
    }

    @Override
    public Boolean doInBackground() throws InterruptedException {
        // Wait until the SDK reports that it has finished initializing
        while (!AdSdk.isInited()) {
            // Polls every millisecond; the loop has no time limit.
            Thread.sleep(1);
        }
        return true;
    }

    @Override
    public void onSuccess(Boolean result) {
        this.notifyInited(result);
    }

    public void notifyInited(Boolean result) {
        if (listener != null) {
            // Passes the config fetch result captured at construction, not the always-true result
            // of doInBackground.
            listener.OnInited(success);
        }
        AdLog.log("Ad Init Finish");
    }
}
