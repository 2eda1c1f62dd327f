/*
 * Checks two init paths that first fail and then recover: AdInitializer.init with no config to
 * fetch, and KwaiSdkHelper.init while the stub KwaiSDK is set to fail. Each test calls init twice
 * and reads the outcome of the second call, so the order of the calls matters.
 */
package ad.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import kwai.adapter.KwaiSdkHelper;
import testutil.Wait;
import tp.ad.kwai.api.KwaiSDK;

/** Init with the config server down (a JVM of its own: init runs once a process). */
@RunWith(RobolectricTestRunner.class)
public class AdInitFailTest {
    @Test
    public void initWithServerDownReportsFalseThenTrueAtOnce() {
        Utils.init(RuntimeEnvironment.getApplication());
        // The property is set before init so that the initializer reads this local address, where
        // the config fetch is expected to fail.
        System.setProperty("adconfig.url", "http://127.0.0.1:9/ad/config");
        List<Boolean> results = new ArrayList<>();
        AdInitializer.getInstance().init(RuntimeEnvironment.getApplication(), results::add, "tok", "appkey");
        // The first answer comes back asynchronously, so the test polls until the listener has
        // been called once.
        Wait.until(() -> !results.isEmpty());
        assertEquals(false, results.get(0));
        assertFalse(AdLogicManager.getInstance().hasGroup("inter"));
        // No wait comes before results.get(1), so the second init must answer true during the call
        // itself.
        AdInitializer.getInstance().init(RuntimeEnvironment.getApplication(), results::add, "tok", "appkey");
        assertEquals(true, results.get(1));
    }

    @Test
    public void kwaiInitThatFailsCanBeTriedAgain() {
        KwaiSDK.setInitFails(true);
        KwaiSdkHelper.init("app1", 1f, false);
        // Idling the main looper runs whatever init posted there before the state is read.
        ShadowLooper.idleMainLooper();
        assertFalse(KwaiSdkHelper.isInitialized());
        // With the failure flag cleared, the same init call must now succeed, so a failed init
        // must not block a later one.
        KwaiSDK.setInitFails(false);
        KwaiSdkHelper.init("app1", 1f, false);
        ShadowLooper.idleMainLooper();
        assertTrue(KwaiSdkHelper.isInitialized());
    }
}
