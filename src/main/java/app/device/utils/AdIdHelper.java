/*
 * Reads the advertising ID and the limit-ad-tracking flag by binding directly to the Play services
 * advertising-ID service and sending raw binder transactions, then passes the result to a callback
 * as JSON. fetchAdvertisingId starts a worker thread, because queryAdInfo refuses to run on the
 * main thread and blocks until the service connects. queryAdInfo binds with a ServiceWaiter and
 * waits in takeBinder for the IBinder. It then wraps the binder in AdIdInterface for the two
 * transactions and unbinds in a finally block. The result travels as an immutable AdInfo.
 */
package app.device.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

import t.device.api.WithString;

public class AdIdHelper {

    /**
     * Returns at once. The callback runs later on the new thread, with Gson's JSON of an AdInfo
     * keyed by its field names advertisingId and limitAdTracking, or with null if any step throws.
     */
    public static void fetchAdvertisingId(Context context, WithString callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdInfo adInfo = queryAdInfo(context);
                    String jsonStr = JsonHelper.toJson(adInfo);

                    if (callback != null)
                        callback.Call(jsonStr);

                    // The log lines run after the callback, so they don't delay delivery. An
                    // exception thrown inside the callback also reaches the catch, which then
                    // calls the callback a second time with null.
                    String advertisingId = adInfo.getAdvertisingId();
                    boolean isLimitEnabled = adInfo.isLimitAdTrackingEnabled();
                    Log.i("ABC", "advertisingId" + advertisingId);
                    Log.i("ABC", "isLimitEnabled" + isLimitEnabled);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.Call(null);
                }
            }
        }).start();
    }

    /**
     * Blocks the calling thread until the service connects. It throws IllegalStateException on the
     * main thread, PackageManager's exception when com.android.vending is not installed, and
     * IOException when bindService returns false, and it rethrows any binder failure.
     */
    private static AdInfo queryAdInfo(Context context) throws Exception {

        /*
         * Throw an exception if this is called from the main thread
         */
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // onServiceConnected is delivered on the main thread and takeBinder waits for it, so
            // blocking on the main thread here would never return.
            throw new IllegalStateException("Cannot be called from the main thread");
        }

        /*
         * Self check, if the Play Store is installed
         */
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            throw e;
        }

        AdInfo adInfo = null;

        ServiceWaiter serviceWaiter = new ServiceWaiter();
        // setPackage makes the intent explicit, which bindService requires; the action and package
        // select the advertising-ID service inside Play services.
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");

        /*
         * Bind the service to fetch the AdInfo
         */
        if (context.bindService(intent, serviceWaiter, Context.BIND_AUTO_CREATE)) {
            try {
                IBinder binder = serviceWaiter.takeBinder();
                AdIdInterface adIdInterface = new AdIdInterface(binder);
                // getId runs before isLimitAdTrackingEnabled over the same binder, and the
                // argument true is written into the second request.
                adInfo = new AdInfo(adIdInterface.getId(), adIdInterface.isLimitAdTrackingEnabled(true));
            } catch (Exception e) {
                throw e;
            } finally {
                // Runs whether the transactions succeed or throw, so once bindService has returned
                // true the connection is always released before this method ends.
                context.unbindService(serviceWaiter);
            }
        } else {
            throw new IOException("Google Play connection failed");
        }
        return adInfo;
    }


    /**
     * Gson serializes the two private fields by name, so renaming them changes the JSON keys the
     * callback receives.
     */
    public static final class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTracking;


        AdInfo(String advertisingId, boolean isLimitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTracking = isLimitAdTrackingEnabled;
        }


        public String getAdvertisingId() {
            return advertisingId;
        }


        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }

    /**
     * Hands the binder from the main-thread connection callback to the waiting worker thread
     * through a one-slot blocking queue.
     */
    private static final class ServiceWaiter implements ServiceConnection {
        boolean connectCalled = false;
        private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);


        /**
         * Allowed once per instance; a second call throws IllegalStateException. take() has no
         * time limit, so the caller stays blocked until onServiceConnected queues a binder.
         */
        public IBinder takeBinder() throws InterruptedException {
            if (connectCalled)
                throw new IllegalStateException();
            connectCalled = true;
            return binderQueue.take();
        }


        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                binderQueue.put(service);
            } catch (InterruptedException e) {
            }
        }


        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * Hand-written proxy for the advertising-ID binder. Each call writes the interface token,
     * transacts, reads the reply in AIDL layout, and recycles both parcels in finally.
     */
    private static final class AdIdInterface implements IInterface {
        private IBinder remote;


        public AdIdInterface(IBinder remote) {
            this.remote = remote;
        }


        @Override
        public IBinder asBinder() {
            return remote;
        }


        public String getId() throws RemoteException {

            /*
             * Android Advertising INTERFACE_DESCRIPTOR
             *
             * The "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"
             * is a service, which is used to manage advertising identifier operations,
             * like getId or limitAdTracking
             */
            String ADVERTISING_ID_SERVICE_INTERFACE_TOKEN = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

            /*
             * Get the AdInfo from Google Play Services advertising service
             */
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                data.writeInterfaceToken(ADVERTISING_ID_SERVICE_INTERFACE_TOKEN);
                // The first transaction code returns the ID, and isLimitAdTrackingEnabled uses the
                // next code for the limit flag.
                remote.transact(Binder.FIRST_CALL_TRANSACTION, data, reply, 0);
                // readException rethrows any exception the service wrote into the reply, so a
                // failed call surfaces as an exception before the string is read.
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return id;
        }


        public boolean isLimitAdTrackingEnabled(boolean isAdTrackingLimited) throws RemoteException {

            /*
             * Android Advertising INTERFACE_DESCRIPTOR
             *
             * The "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"
             * is a service, which is used to manage advertising identifier operations,
             * like getId or limitAdTracking
             */
            String INTERFACE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

            /*
             * Get the LimitAdTracking from Google Play Services advertising service
             */
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean limitAdTracking;
            try {
                data.writeInterfaceToken(INTERFACE_DESCRIPTOR);
                // The boolean argument goes after the token as an int, 1 for true and 0 for false.
                data.writeInt(isAdTrackingLimited ? 1 : 0);
                remote.transact(Binder.FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                reply.readException();
                // Any nonzero reply int counts as limited: 1 gives true, 0 gives false.
                limitAdTracking = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return limitAdTracking;
        }
    }

}
