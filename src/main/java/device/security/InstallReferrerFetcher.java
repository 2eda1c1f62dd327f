/*
 * Reads the Play install referrer and returns it as JSON of a ReferrerInfo. fetchInstallReferrer
 * opens an InstallReferrerClient connection. When setup finishes, it fills the info according to
 * the response code, closes the connection and only then calls back. Connecting is asynchronous,
 * so the result comes through the callback, not a return value.
 */
package device.security;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.blankj.utilcode.util.GsonUtils;

import t.securit.api.model.ReferrerInfo;
import t.device.api.WithString;

public abstract class InstallReferrerFetcher {

    public static void fetchInstallReferrer(Context context, final WithString callback)
    {
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(final int responseCode) {
                ReferrerInfo referrerDetails = new ReferrerInfo();
                switch (responseCode)
                {
                    // On success the referrer URL, the click and install-begin times in seconds,
                    // and the instant flag are copied; a RemoteException puts its message in
                    // referrerUrl instead.
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            final ReferrerDetails response = referrerClient.getInstallReferrer();
                            referrerDetails.referrerUrl=response.getInstallReferrer();
                            referrerDetails.referrerClickTime=response.getReferrerClickTimestampSeconds();
                            referrerDetails.appInstallTime=response.getInstallBeginTimestampSeconds();
                            referrerDetails.instantExperienceLaunched=response.getGooglePlayInstantParam();
                        } catch (RemoteException e) {
                            referrerDetails.referrerUrl= e.getMessage();
                        }
                        break;
                    // The two named failure codes store their names in referrerUrl; any other code
                    // leaves every field at its default.
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        referrerDetails.referrerUrl="FEATURE_NOT_SUPPORTED";
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        referrerDetails.referrerUrl="SERVICE_UNAVAILABLE";
                        break;
                }
                referrerClient.endConnection();
                if(callback!=null) {
                    callback.Call(GsonUtils.toJson(referrerDetails));
                }
            }
            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }
}
