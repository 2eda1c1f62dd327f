package ad.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Wait;

/** Init with the config server down (a JVM of its own: init runs once a process). */
@RunWith(RobolectricTestRunner.class)
public class AdInitFailTest {
    @Test
    public void initWithServerDownReportsFalseThenTrueAtOnce() {
        Utils.init(RuntimeEnvironment.getApplication());
        System.setProperty("adconfig.url", "http://127.0.0.1:9/ad/config");
        List<Boolean> results = new ArrayList<>();
        AdInitializer.getInstance().init(RuntimeEnvironment.getApplication(), results::add, "tok", "appkey");
        Wait.until(() -> !results.isEmpty());
        assertEquals(false, results.get(0));
        assertFalse(AdLogicManager.getInstance().hasGroup("inter"));
        AdInitializer.getInstance().init(RuntimeEnvironment.getApplication(), results::add, "tok", "appkey");
        assertEquals(true, results.get(1));
    }
}
