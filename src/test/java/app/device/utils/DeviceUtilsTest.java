/*
 * Exercises the device helpers through their public calls under Robolectric. Play services, the
 * install-referrer service and launcher entries are faked through shadows of the package manager
 * and the application. Most helpers answer through a callback, which may run on another thread.
 * The tests collect these answers in a synchronized list and wait with Wait.until before reading
 * them. Answers that carry several values come back as JSON strings and are checked field by
 * field.
 */
package app.device.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.security.InstallReferrerFetcher;
import playservices.AdvertisingIdService;
import playservices.InstallReferrerService;
import t.device.api.DeviceInfo;
import testutil.Wait;
import tp.ad.kwai.utils.RandomUtil;

/**
 * Device utilities from their public calls: random helpers, ids, install source, APK install,
 * app launch, install referrer, device info.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    /**
     * The Robolectric application, set fresh before each test.
     */
    Application app;
    /**
     * Synchronized because callbacks append from other threads while the test thread polls its
     * size; tests that make several requests read the answers by index, in call order.
     */
    final List<String> answers = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Gives the utility library the application context before any helper runs.
        Utils.init(app);
    }

    /**
     * Registers a package named com.android.vending in the shadow package manager; the ad-id and
     * install-referrer tests get real answers only after this.
     */
    void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(store);
    }

    @Test
    public void advertisingIdComesFromTheBoundServiceOrNull() throws Exception {
        // With no store package installed, the first request is answered with null.
        AdIdHelper.fetchAdvertisingId(app, answers::add);
        Wait.until(() -> answers.size() == 1);
        assertNull("no Play Store", answers.get(0));

        installPlayStore();
        // Binding to this action and package hands back the fake AdvertisingIdService holding
        // "gaid-1" with limit-ad-tracking on, so the second answer is JSON carrying those two
        // values.
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdIdService"), new AdvertisingIdService("gaid-1", true));
        AdIdHelper.fetchAdvertisingId(app, answers::add);
        Wait.until(() -> answers.size() == 2);
        JSONObject json = new JSONObject(answers.get(1));
        assertEquals("gaid-1", json.getString("advertisingId"));
        assertTrue(json.getBoolean("limitAdTracking"));
    }

    @Test
    public void oaidIsDeliveredOnceAndStoredOrEmptyAfterTheTimeout() throws Exception {
        // The test drives the OAID source through the msa.oaid and msa.fail system properties.
        System.setProperty("msa.oaid", "oaid-1");
        MiitHelper.requestOaid(app, answers::add);
        // Sleeping 3.5 seconds lets any pending timeout fire; the list must still hold only
        // "oaid-1", so a timeout adds nothing after an answer.
        Thread.sleep(3500);
        assertEquals("the timeout sends nothing after an answer", Arrays.asList("oaid-1"), answers);
        assertEquals("oaid-1", MiitHelper.getOaid(app));

        // With no OAID set, the request is answered with an empty string and the stored value
        // stays "oaid-1".
        System.clearProperty("msa.oaid");
        MiitHelper.requestOaid(app, answers::add);
        Wait.until(() -> answers.size() == 2);
        assertEquals("", answers.get(1));
        assertEquals("oaid-1", MiitHelper.getOaid(app));

        // Waiting for the timed-out flag makes the next request start after the previous one
        // ended; its "oaid-2" must then be answered and stored in place of "oaid-1".
        Wait.until(() -> MiitHelper.timedOut);
        System.setProperty("msa.oaid", "oaid-2");
        MiitHelper.requestOaid(app, answers::add);
        Wait.until(() -> answers.size() == 3);
        assertEquals("a request after a timed-out one", "oaid-2", answers.get(2));
        assertEquals("oaid-2", MiitHelper.getOaid(app));

        // With msa.fail set, the answer is the error message; the sleep checks that it arrives
        // only once, and subList(3, ...) holds only this request's answers.
        System.setProperty("msa.fail", "true");
        MiitHelper.requestOaid(app, answers::add);
        Thread.sleep(3500);
        System.clearProperty("msa.fail");
        assertEquals("an init failure is answered once", Arrays.asList("OAID Get With Exception"), answers.subList(3, answers.size()));
    }

    @Test
    public void installSourceApkInstallAndLaunch() throws Exception {
        // setInstallSourceInfo takes the initiating package before the installing one, so
        // "com.init" is expected under InitiatingPackageName and "com.store" under
        // InstallingPackageName.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.init", "com.store");
        JSONObject source = new JSONObject(InstallUtils.getInstallSourceJson());
        assertEquals("com.store", source.getString("InstallingPackageName"));
        assertEquals("com.init", source.getString("InitiatingPackageName"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // installApkIfExists returns false while the file is missing and true once it exists,
        // starting a VIEW intent.
        File apk = new File(InstallUtils.getApkDir(activity), "game.apk");
        assertFalse(InstallUtils.installApkIfExists(activity, apk.getPath()));
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        assertTrue(InstallUtils.installApkIfExists(activity, apk.getPath()));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The content URI shows that the file is offered through the FileProvider authority under
        // the "apks" path.
        assertEquals("content://t.device.api.fileprovider/apks/game.apk", view.getData().toString());

        // Before a launcher entry is added, com.other.game counts as not installed and cannot be
        // launched.
        assertFalse(InstallUtils.isAppInstalled(app, "com.other.game"));
        assertFalse(InstallUtils.launchApp(app, "com.other.game"));
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.other.game";
        launcher.activityInfo.name = "com.other.game.Main";
        // A MAIN/LAUNCHER resolve entry for the package is enough for isAppInstalled and launchApp
        // to return true, and the launch starts an activity in that package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.other.game"), launcher);
        assertTrue(InstallUtils.isAppInstalled(app, "com.other.game"));
        assertTrue(InstallUtils.launchApp(app, "com.other.game"));
        assertEquals("com.other.game", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void installReferrerFromThePlayStoreServiceOrItsStatus() throws Exception {
        // With no Play Store, the fetcher puts the status name FEATURE_NOT_SUPPORTED in the
        // referrerUrl field in place of a referrer.
        InstallReferrerFetcher.fetchInstallReferrer(app, answers::add);
        Wait.until(() -> answers.size() == 1);
        assertEquals("FEATURE_NOT_SUPPORTED", new JSONObject(answers.get(0)).getString("referrerUrl"));

        installPlayStore();
        // The bind intent needs two things. A resolve entry makes the service discoverable. A bind
        // mapping hands back the fake service with referrer "utm_source=ads", click time 100 and
        // install time 200.
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE");
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        bind.setComponent(service);
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = service.getPackageName();
        resolve.serviceInfo.name = service.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, resolve);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service,
                new InstallReferrerService("utm_source=ads", 100, 200, true));
        InstallReferrerFetcher.fetchInstallReferrer(app, answers::add);
        Wait.until(() -> answers.size() == 2);
        JSONObject json = new JSONObject(answers.get(1));
        assertEquals("utm_source=ads", json.getString("referrerUrl"));
        assertEquals(100, json.getLong("referrerClickTime"));
        assertEquals(200, json.getLong("appInstallTime"));
        assertTrue(json.getBoolean("instantExperienceLaunched"));
    }

    @Test
    public void deviceInfoJsonHoldsOnlyTheSetFields() throws Exception {
        // Only brand and oaid are set, so the JSON must hold just those two keys and leave the
        // unset fields out.
        DeviceInfo info = new DeviceInfo();
        info.brand = "acme";
        info.oaid = "o1";
        JSONObject json = new JSONObject(info.toString());
        assertEquals(2, json.length());
        assertEquals("acme", json.getString("brand"));
    }

    @Test
    public void randomHelpersStayInRange() {
        // An empty list and an empty array both give null.
        assertNull(RandomUtil.GetRandomItem(new ArrayList<String>()));
        assertNull(RandomUtil.GetRandomItem(new String[0]));
        List<String> items = Arrays.asList("a", "b", "c");
        // Two hundred rounds of draws check the bounds. GetRange(min, max) must include min and
        // exclude max, for ints and floats alike; for example, GetRange(5, 8) gives 5, 6 or 7.
        for (int i = 0; i < 200; i++) {
            assertTrue(items.contains(RandomUtil.GetRandomItem(items)));
            int n = RandomUtil.GetRange(0, 5);
            assertTrue(n >= 0 && n < 5);
            n = RandomUtil.GetRange(5, 8);
            assertTrue(n >= 5 && n < 8);
            float f = RandomUtil.GetRange(1f, 2f);
            assertTrue(f >= 1f && f < 2f);
        }
    }
}
