/*
 * Drives EnvChecker.runEnvCheck and the EnvDetector probes on a Robolectric device. Between calls,
 * the tests change its settings, enabled accessibility services, Build fields and running
 * processes. The verdict helper clears the answer list, runs a check and waits for its first
 * callback, so each verdict reflects only the device state at that call. Every test starts from
 * adb off and the Android id "device-id".
 */
package device.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import t.securit.api.model.SecuritConfig;
import testutil.Wait;

/** The environment check: the verdict and the probes on a device set up each way. */
@RunWith(RobolectricTestRunner.class)
public class EnvCheckTest {
    Application app;
    /**
     * Holds Boolean verdicts or String probe answers, hence Object; synchronized because callbacks
     * may come from other threads.
     */
    final List<Object> answers = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        // Adb off and a fixed Android id give each test the same starting device.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-id");
    }

    /**
     * Returns the first answer as a Boolean, where true means the config's rules flag this device.
     */
    boolean verdict(SecuritConfig config) {
        answers.clear();
        EnvChecker.runEnvCheck(app, answers::add, config);
        Wait.until(() -> !answers.isEmpty());
        return (Boolean) answers.get(0);
    }

    /**
     * The package name and label live in the info's private mResolveInfo, so the field is set by
     * reflection; the built service then becomes the only enabled one.
     */
    void enableAccessibilityService(String pkg, String label) {
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = pkg;
        resolve.nonLocalizedLabel = label;
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        ReflectionHelpers.setField(info, "mResolveInfo", resolve);
        AccessibilityManager manager = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(manager).setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    @Test
    public void verdictFollowsBlackListAndSwitchedOnBans() {
        SecuritConfig config = new SecuritConfig();
        config.blackList.add("*.hook*");
        config.debugmodeBan = true;
        config.gaidBan = true;
        config.virtualBan = true;
        assertFalse("clean device", verdict(config));

        // An enabled service from com.x.hook.app turns the verdict true under "*.hook*", while
        // com.x.reader does not, with or without a label.
        enableAccessibilityService("com.x.hook.app", "Hooker");
        assertTrue(verdict(config));
        enableAccessibilityService("com.x.reader", "Reader");
        assertFalse(verdict(config));
        enableAccessibilityService("com.x.reader", "");
        assertFalse("a service without a label", verdict(config));

        // Adb switched on turns the verdict true only while debugmodeBan is set.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        assertTrue(verdict(config));
        config.debugmodeBan = false;
        assertFalse("adb counts only with its switch on", verdict(config));

        // Changing the Android id after a check turns the verdict true while gaidBan is set;
        // clearing gaidBan turns it back to false.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "changed-id");
        assertTrue(verdict(config));
        config.gaidBan = false;
        assertFalse(verdict(config));
    }

    @Test
    public void probesAnswerAsTheDeviceIsSetUp() throws Exception {
        assertFalse(EnvDetector.isRooted());
        assertFalse(EnvDetector.isAdbEnabled(app));
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        assertTrue(EnvDetector.isAdbEnabled(app));

        enableAccessibilityService("com.x.hook.app", "Hooker");
        // Each enabled service is reported as "package|label".
        assertEquals(Collections.singletonList("com.x.hook.app|Hooker"), EnvDetector.getEnabledAccessibilityServices(app));

        // The first call sees the id from setUp and answers "false"; after the id changes, the
        // second call answers "true", so the detector remembers the id between calls.
        EnvDetector.checkAnidChanged(app, answers::add);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "other-id");
        EnvDetector.checkAnidChanged(app, answers::add);
        assertEquals("false", answers.get(0));
        assertEquals("true", answers.get(1));
    }

    boolean emulator() throws Exception {
        answers.clear();
        EnvDetector.checkEmulator(app, answers::add);
        Wait.until(() -> !answers.isEmpty());
        // Idling the main looper flushes any work the check posted, so the size assert would catch
        // a second answer.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("one answer a check", 1, answers.size());
        return new JSONObject((String) answers.get(0)).getBoolean("isEmulator");
    }

    @Test
    public void emulatorCheckByAbiOrByTheSystemsTraits() throws Exception {
        assertFalse(emulator());
        // A generic fingerprint, an SDK model and ranchu hardware together must flag an emulator.
        ShadowBuild.setFingerprint("generic/sdk_gphone/generic:15/test-keys");
        ShadowBuild.setModel("Android SDK built for x86");
        ShadowBuild.setHardware("ranchu");
        assertTrue("suspect traits", emulator());
        // After the reset only the ABI list is changed, and an x86_64 ABI alone must flag an
        // emulator.
        ShadowBuild.reset();
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"x86_64"});
        assertTrue("x86 ABI", emulator());
    }

    @Test
    public void virtualApkCheckFindsAnotherAppUnderThisUid() throws Exception {
        EnvDetector.checkVirtualApk(app, answers::add);
        // Starts a real process named com.other.app through exec -a; as a child of the test, it
        // runs under the same uid. Before it starts, the check answers "false"; while it runs, the
        // check must answer "true". The 300 ms sleep gives the process time to start, and destroy
        // in finally stops it even if the check throws.
        Process other = new ProcessBuilder("bash", "-c", "exec -a com.other.app sleep 20").start();
        try {
            Thread.sleep(300);
            EnvDetector.checkVirtualApk(app, answers::add);
        } finally {
            other.destroy();
        }
        assertEquals("false", answers.get(0));
        assertEquals("true", answers.get(1));
    }
}
