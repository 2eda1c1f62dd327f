/*
 * Runs the one-time ad start-up: initializes the SDK data manager, fetches remote config with the
 * token, then sets up AdLogicManager and hands off to a background task that waits for the SDK
 * before notifying the listener.
 */
package ad.logic;

import android.content.Context;

import com.blankj.utilcode.util.ThreadUtils;

import adsdk.AdSdk;
import adconfig.AppConfig;
import t.sdk.tp.ad.InitListener;
import t.sdk.tp.helper.TpSDKDataMgr;

public class AdInitializer {
    private static final AdInitializer ourInstance = new AdInitializer();
    private boolean mInited;
    public String appKey;


    public static AdInitializer getInstance() {
        return ourInstance;
    }

    public void init(Context context, InitListener listener, String token, String appKey) {
        // Later calls report true at once, even while the first fetch is still running.
        if (this.mInited) {
            if(listener != null){
                listener.OnInited(true);
            }

            return;
        }

        this.mInited = true;
        TpSDKDataMgr.GetSingletion().Init();

        this.appKey = appKey;
        AppConfig.getInstance().fetch(success -> {
            AdLogicManager.getInstance().init(context);
            ThreadUtils.executeByCached(new InitWaitTask(this, listener, success));
        }, token);
    }

    public void setUserId(String s) {
        AdSdk.setUserId(s);
    }
}
