// Stand-in for the Play Store install-referrer service (a device service, not rebuilt): answers the
// installreferrer library's request with the referrer values it is given. A run or test hands it to
// Robolectric for the service's intent, with the Play Store package installed.
package playservices;

import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

public class InstallReferrerService extends IGetInstallReferrerService.Stub {
    private final Bundle details = new Bundle();

    public InstallReferrerService(String referrerUrl, long clickSeconds, long installBeginSeconds, boolean instant) {
        details.putString("install_referrer", referrerUrl);
        details.putLong("referrer_click_timestamp_seconds", clickSeconds);
        details.putLong("install_begin_timestamp_seconds", installBeginSeconds);
        details.putBoolean("google_play_instant", instant);
    }

    @Override
    public Bundle c(Bundle request) {
        return details;
    }
}
