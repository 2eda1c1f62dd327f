package app.device.utils;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.Timer;
import java.util.TimerTask;

import device.security.SharedPrefs;

/**
 * Fetches the OAID through the MSA SDK, and the result is delivered through OnSupport.
 */
public class MiitHelper implements IIdentifierListener {
    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }

    private Context _context;
    private AppIdsUpdater _updater;
    public final static String TAG = MiitHelper.class.getSimpleName();

    public final boolean isCanUseSensitiveInfo;

    /**
     * constructor
     * @param context context used to store the OAID
     */
    public MiitHelper(Context context) {
        this._context = context;
        isCanUseSensitiveInfo = true;
    }

    /**
     * Initializes the MSA SDK with this object as the listener
     * @param context
     * @return the SDK result code, or 1008615 if the call threw
     */
    private int initSdk(Context context) {
        int errCode = 0;
        try {
            errCode = MdidSdkHelper.InitSdk(context, true, this);
        } catch (Exception e) {
            // _updater is set before logInitResult runs, so it does receive this text on failure,
            // and the timeout is not started after it.
            answered = true;
            if (_updater != null)
                _updater.onIdsValid("OAID Get With Exception");
            // logInitResult logs 1008615 as a reflection call error.
            return 1008615;
        }
        return errCode;
    }

    /**
     * Request OAID
     *
     * @param context
     * @param updater
     */
    public static void requestOaid(Context context, AppIdsUpdater updater) {
        MiitHelper miitHelper = new MiitHelper(context);
        timedOut = false;
        // The native library is loaded on the caller's thread before the SDK is initialised on the
        // worker.
        System.loadLibrary("secsdk");

        // The 2 s timeout starts only after init returns and a 1 s sleep, so it fires about 3 s
        // after init, unless the SDK has answered by then.
        Thread initMsaSdkThread = new Thread(() -> {
            miitHelper._updater = updater;
            miitHelper.logInitResult(context);
            try {
                Thread.sleep(1_000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            miitHelper.startTimeout();
        });
        initMsaSdkThread.start();
    }

    public static String getOaid(Context context) {
        return SharedPrefs.getPref(context, "OAID", "");
    }

    /**
     * SDK callback delivering the OAID; also called with null on timeout
     * @param isSupport
     * @param idSupplier
     */
    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        Log.d(TAG, "supplier" + idSupplier);
        // Once the timeout has fired, a late answer from the SDK is dropped.
        if (timedOut) {
            return;
        }
        cancelTimeout();
        answered = true;

        // A null supplier, which the timeout also sends, reports an empty OAID and stores nothing.
        if (idSupplier == null) {
            if (_updater != null)
                _updater.onIdsValid(""); // oaid不存在
            return;
        }

        String oaid = idSupplier.getOAID();
        Log.d(TAG, "support: " + (isSupport ? "true" : "false") + "\n" +
                        "OAID: " + oaid + "\n");
        // getOaid returns this stored value on later calls.
        SharedPrefs.putPref(_context, "OAID", oaid);
        if (_updater != null)
            _updater.onIdsValid(oaid);
    }

    /**
     * The timer and timedOut are static and shared by every instance, so a new request resets
     * them (timedOut in requestOaid, the timer in startTimeout).
     */
    private static Timer timeoutTimer = new Timer();

    public void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }
    public static boolean timedOut;
    /**
     * Set by an answer or an init failure; one that came before the timeout was started keeps it
     * from starting.
     */
    private boolean answered;
    public void startTimeout() {
        if (answered) return;
        timedOut = false;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "IsTimout");
                OnSupport(false, null);
                timedOut = true;
                timeoutTimer = null;
            }
        };

        cancelTimeout();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(timerTask, 2_000);
    }


    // Initializes the SDK and logs known error codes
    public void logInitResult(Context context) {
        long beginTime = System.currentTimeMillis();
        int errCode = initSdk(context);
        long elapsed = System.currentTimeMillis() - beginTime;

        if (errCode == 1008612) {
            Log.d(TAG, "getDeviceIds: error：不支持的设备");
        } else if (errCode == 1008613) {
            Log.d(TAG, "getDeviceIds: error：加载配置文件出错");
        } else if (errCode == 1008611) {
            Log.d(TAG, "getDeviceIds: error：不支持的设备厂商");
        } else if (errCode == 1008614) {
            Log.d(TAG, "getDeviceIds: error：获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
        } else if (errCode == 1008615) {
            Log.d(TAG, "getDeviceIds: error：反射调用出错");
        }
    }
}
