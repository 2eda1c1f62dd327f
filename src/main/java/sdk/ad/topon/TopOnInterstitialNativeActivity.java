/*
 * Full-screen host for a TopOn native ad held by TopOnInterstitialNativeManager. onCreate looks up
 * the slot named by the intent's unit id and renders its NativeAd, or finishes at once when there
 * is none. A static instance points at the live activity; closeActivity and onDestroy clear it
 * only while it still points at this one. startCountdown drives the close control on a main-thread
 * handler, and every close request is sent to the manager instead of finishing here.
 */
package sdk.ad.topon;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.NativeAd;

import t.device.api.R;

/**
 * Shows the NativeAd of one TopOn slot full screen. The countdown starts at the impression; with
 * InterNativeAdHasSkip the close control appears when it ends. Closing goes through the manager, so
 * the listeners hear OnAdClose once.
 */
public class TopOnInterstitialNativeActivity extends Activity {
    public static final int COUNTDOWN_SECONDS = 5;
    /**
     * Set only after a successful onCreate; null when no ad activity is live.
     */
    private static TopOnInterstitialNativeActivity instance;
    /**
     * Main-looper handler for the countdown ticks; all its pending messages are dropped on
     * restart, close and destroy.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private String posName;
    private boolean hasSkip;
    private int secondsLeft;
    private TextView closeView;

    public static TopOnInterstitialNativeActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adUnitId = getIntent().getStringExtra("InterNativeAdUnitId");
        posName = getIntent().getStringExtra("InterNativeAdPosName");
        hasSkip = getIntent().getBooleanExtra("InterNativeAdHasSkip", false);
        TopOnInterstitialNativeManager.NativeAdSlot slot = TopOnInterstitialNativeManager.getInstance().getAdSlot(adUnitId);
        NativeAd nativeAd = slot == null ? null : slot.nativeAd;
        // A missing slot or ad ends the activity before the instance is set, so getInstance stays
        // null.
        if (nativeAd == null) {
            finish();
            return;
        }
        instance = this;
        setContentView(R.layout.activity_topon_native);
        ((TextView) findViewById(R.id.native_title)).setText(nativeAd.getTitle());
        ((TextView) findViewById(R.id.native_desc)).setText(nativeAd.getDescriptionText());
        closeView = findViewById(R.id.native_close);
        // Hidden until the countdown allows skipping; without skip it stays hidden, and only the
        // game can close the ad.
        closeView.setVisibility(View.GONE);
        closeView.setOnClickListener(v -> close());
        ATNativeAdView adView = findViewById(R.id.native_ad_view);
        nativeAd.renderAdContainer(adView, findViewById(R.id.native_content));
        nativeAd.prepare(adView);
    }

    /** Counts down from the impression; then, with skip, the user may close the ad. */
    public void startCountdown() {
        // Trace: the first tick runs at once and counts 5 down to 4, then one tick per second
        // reaches 0 at about 4 s, and the tick at about 5 s shows the control. A second call
        // clears the pending tick and restarts from 5.
        secondsLeft = COUNTDOWN_SECONDS;
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (secondsLeft > 0) {
                    secondsLeft--;
                    handler.postDelayed(this, 1000);
                } else if (hasSkip) {
                    closeView.setText("跳过");
                    closeView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public boolean isSkipShown() {
        return closeView != null && closeView.getVisibility() == View.VISIBLE;
    }

    /** Back closes the ad only where the close control is shown. */
    @Override
    public void onBackPressed() {
        // Back is swallowed while the control is hidden, since super.onBackPressed is never
        // called.
        if (isSkipShown()) {
            close();
        }
    }

    private void close() {
        // posName goes to the manager as the extra argument, next to the unit id.
        TopOnInterstitialNativeManager.getInstance().CloseAD(adUnitId, posName);
    }

    public void closeActivity() {
        handler.removeCallbacksAndMessages(null);
        // This guard keeps the finishing of an older activity from clearing a newer activity's
        // instance.
        if (instance == this) {
            instance = null;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
