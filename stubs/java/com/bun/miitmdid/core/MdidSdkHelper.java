// Stand-in for the MSA OAID SDK (a device service, not rebuilt). It answers with the OAID that a
// run or test sets in "msa.oaid" (a system property); without one the device is not supported and
// nothing answers. With "msa.fail" set to true, init throws, as the real SDK does when it can't
// start.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (Boolean.getBoolean("msa.fail")) {
            throw new IllegalStateException("MSA init failed");
        }
        String oaid = System.getProperty("msa.oaid");
        if (oaid == null) {
            return 1008612;
        }
        listener.OnSupport(true, () -> oaid);
        return 0;
    }
}
