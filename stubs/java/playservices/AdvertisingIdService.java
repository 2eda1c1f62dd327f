// Stand-in for the Play services advertising-id service (a device service, not rebuilt): the binder
// that AdIdHelper binds, answering its two transactions (the id; the limit flag) with the values it
// is given. A run or test hands it to Robolectric for the service's intent.
package playservices;

import android.os.Binder;
import android.os.Parcel;

public class AdvertisingIdService extends Binder {
    public static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private final String advertisingId;
    private final boolean limitAdTracking;

    public AdvertisingIdService(String advertisingId, boolean limitAdTracking) {
        this.advertisingId = advertisingId;
        this.limitAdTracking = limitAdTracking;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        if (code == FIRST_CALL_TRANSACTION) {
            reply.writeString(advertisingId);
        } else if (code == FIRST_CALL_TRANSACTION + 1) {
            reply.writeInt(limitAdTracking ? 1 : 0);
        } else {
            return false;
        }
        return true;
    }
}
