/*
 * Runs the whole ad chain under Robolectric. setUp starts a MockWebServer that serves CONFIG once,
 * points AppConfig at it through the adconfig.url property and initializes AdInitializer, so all
 * tests share one initialized SDK and the slots built from that config. Tests drive the game's
 * AdLogicManager calls, steer the Kwai and TopOn stubs with setFill and setError, and read what
 * reached the game through an Events listener. The SDK, the slots and the show counter are static,
 * so each test works on its own slot and key names, and compares the shared counter against the
 * value it read before showing.
 */
package ad.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.anythink.nativead.api.ATNative;
import com.blankj.utilcode.util.Utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import sdk.ad.topon.TopOnInterstitialNativeActivity;
import sdk.ad.topon.TopOnInterstitialNativeManager;
import t.sdk.api.ITpAdListener;
import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.helper.TpSDKDataMgr;
import testutil.Wait;
import tp.ad.kwai.api.KwaiAD;
import tp.ad.kwai.utils.NetworkUtils;

/**
 * The ad chain from the game's calls (init, load, show, close, reset, user id, HTTP helper),
 * against a config served over HTTP on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AdChainTest {
    /**
     * Slots by test: inter has two Kwai interstitial keys in one group, and reward has one Kwai
     * reward key. native, native2 and native3 hold TopOn keys without a type. fail has a Kwai
     * group and a TopOn group that share the id g5. silent is a Kwai group with a 300 ms timeout,
     * and pending is a TopOn group whose timeout of -1 turns the timeout off. customData carries
     * the TopOn skip weights: the TopOn tests fill with 8 (weight 100, skip allowed) or 7 (weight
     * 0).
     */
    static final String CONFIG = "{\"AppID\":\"app1\",\"AppKey\":\"k\",\"mediation_discount\":1.0,"
            + "\"customData\":\"{\\\"7\\\":0,\\\"8\\\":100}\",\"RemoteInfos\":{"
            + "\"inter\":{\"Kwai\":{\"groups\":[{\"id\":\"g1\",\"adInfos\":[{\"key\":\"kwai_i_1\",\"type\":\"Interstitial\"},{\"key\":\"kwai_i_2\",\"type\":\"Interstitial\"}]}]}},"
            + "\"reward\":{\"Kwai\":{\"groups\":[{\"id\":\"g2\",\"adInfos\":[{\"key\":\"kwai_r_1\",\"type\":\"Reward\"}]}]}},"
            + "\"native\":{\"TopOn\":{\"groups\":[{\"id\":\"g3\",\"adInfos\":[{\"key\":\"topon_skip\"}]}]}},"
            + "\"native2\":{\"TopOn\":{\"groups\":[{\"id\":\"g4\",\"adInfos\":[{\"key\":\"topon_noskip\"},{\"key\":\"topon_lo\"}]}]}},"
            + "\"native3\":{\"TopOn\":{\"groups\":[{\"id\":\"g9\",\"adInfos\":[{\"key\":\"topon_early\"}]}]}},"
            + "\"fail\":{\"Kwai\":{\"groups\":[{\"id\":\"g5\",\"adInfos\":[{\"key\":\"kwai_bad\",\"type\":\"Interstitial\"}]}]},"
            + "\"TopOn\":{\"groups\":[{\"id\":\"g5\",\"adInfos\":[{\"key\":\"topon_bad\"}]}]}},"
            + "\"silent\":{\"Kwai\":{\"timeout\":300,\"groups\":[{\"id\":\"g7\",\"adInfos\":[{\"key\":\"kwai_mute\",\"type\":\"Interstitial\"},{\"key\":\"kwai_nofill\",\"type\":\"Interstitial\"}]}]}},"
            + "\"pending\":{\"TopOn\":{\"timeout\":-1,\"groups\":[{\"id\":\"g8\",\"adInfos\":[{\"key\":\"topon_mute\"}]}]}}}}";
    /**
     * Static, so the config is served and the SDK is started only once per test JVM; the single
     * queued response is all the init fetch gets.
     */
    static MockWebServer server;
    /**
     * Null until the init callback answers; it is a Boolean so that waiting can tell no answer
     * apart from false.
     */
    static Boolean inited;
    Activity activity;

    /**
     * Records each game callback by name, in order, together with the last report info. Its
     * methods are synchronized because network callbacks may come from other threads while the
     * test polls.
     */
    static class Events implements ITpAdListener {
        final List<String> log = new ArrayList<>();
        ThirdAdReportInfo last;

        synchronized void add(String event, ThirdAdReportInfo info) {
            log.add(event);
            last = info;
        }

        synchronized boolean has(String event) {
            return log.contains(event);
        }

        synchronized int count(String event) {
            int n = 0;
            for (String e : log) if (e.equals(event)) n++;
            return n;
        }

        public void OnAdLoad(ThirdAdReportInfo info) { add("load", info); }
        /**
         * A fail is logged twice, as fail:message and as plain fail, so tests can wait on either
         * one; count("fail") counts only the plain entries.
         */
        public void OnAdFail(String errorMsg) { add("fail:" + errorMsg, null); add("fail", null); }
        public void OnAdImpression(ThirdAdReportInfo info) { add("impression", info); }
        public void OnAdClick(ThirdAdReportInfo info) { add("click", info); }
        public void OnReward(ThirdAdReportInfo info) { add("reward", info); }
        public void OnAdClose(ThirdAdReportInfo info, boolean isRewardAd) { add("close:" + isRewardAd, info); }
    }

    @Before
    public void setUp() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs once per JVM; later tests reuse the SDK and slots started here.
        if (server == null) {
            server = new MockWebServer();
            server.enqueue(new MockResponse().setBody(CONFIG));
            server.start();
            // Set before init, since AppConfig.fetch reads the property when it sends the request.
            System.setProperty("adconfig.url", server.url("/ad/config").toString());
            AdInitializer.getInstance().init(activity, success -> inited = success, "tok", "appkey");
            Wait.until(() -> inited != null);
            // Also waits for the Kwai SDK, so no test loads before it is ready.
            Wait.until(() -> kwai.adapter.KwaiSdkHelper.isInitialized());
        }
    }

    Events load(String slot) {
        Events events = new Events();
        // The listener is set before the load, so the first events are not missed; the placement
        // is place_ followed by the slot name.
        AdLogicManager.getInstance().setListener(slot, events);
        AdLogicManager.getInstance().load(activity, slot, "place_" + slot, null);
        return events;
    }

    @Test
    public void initFetchesConfigWithTokenAndBuildsSlots() throws Exception {
        assertTrue(inited);
        // The only request the server has seen is the init fetch; the test checks its token header
        // and its encrypted body.
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("tok", request.getHeader("token"));
        assertEquals("{\"appKey\":\"appkey\"}", decrypt(request.getBody().readUtf8()));
        for (String slot : Arrays.asList("inter", "reward", "native", "fail")) {
            assertTrue(AdLogicManager.getInstance().hasGroup(slot));
        }
        Boolean[] again = new Boolean[1];
        // A second init must answer true at once, because the assertion follows with no wait.
        AdInitializer.getInstance().init(activity, success -> again[0] = success, "tok", "appkey");
        assertTrue(again[0]);
    }

    /**
     * Reverses AesCrypto.encrypt: the first 16 decoded bytes are the IV and the rest is the cipher
     * text. A 64-character body decodes to 48 bytes, 16 of IV and 32 of cipher text.
     */
    static String decrypt(String body) throws Exception {
        byte[] raw = Base64.decode(body, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CryptoKeys.aesKey, "AES"), new IvParameterSpec(raw, 0, 16));
        return new String(cipher.doFinal(raw, 16, raw.length - 16), StandardCharsets.UTF_8);
    }

    @Test
    public void kwaiInterstitialShowsTheBestPricedKeyAndCountsTheShow() {
        KwaiAD.setFill("kwai_i_1", 1.5);
        KwaiAD.setFill("kwai_i_2", 3.0);
        AdInitializer.getInstance().setUserId("u1");
        Events events = load("inter");
        // Waits for the price as well, since the load report can come before both keys have
        // filled.
        Wait.until(() -> events.has("load") && AdLogicManager.getInstance().getPrice("inter") == 3.0);
        assertTrue(AdLogicManager.getInstance().isGroupLoaded("inter"));
        assertEquals(1, events.count("load"));
        // A second load of a loaded slot reports load again at once, with the best cpm, and loads
        // nothing.
        AdLogicManager.getInstance().load(activity, "inter", "again", null);
        assertEquals("a loaded slot reports its load at once", 2, events.count("load"));
        assertEquals(3.0, events.last.cpm, 0);
        boolean userIdSeen = false;
        // The Kwai stub logs the load's custom data under the tag KwaiInterstitialAD, and the user
        // id set above must appear there.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KwaiInterstitialAD")) {
            userIdSeen |= item.msg.contains("userId= [u1]");
        }
        assertTrue("the load carries the user id", userIdSeen);

        // The show count is static across tests, so the test compares it with the value read
        // before its own show.
        int shown = TpSDKDataMgr.GetAdShowCnt("Interstitial");
        AdLogicManager.getInstance().show(activity, "inter", null);
        Wait.until(() -> events.has("impression"));
        assertEquals("kwai_i_2", events.last.adUnitId);
        assertEquals(shown + 1, TpSDKDataMgr.GetAdShowCnt("Interstitial"));
        // Two user closes of the same ad must give only one close to the game.
        KwaiAD.getInstance().userClose("kwai_i_2");
        KwaiAD.getInstance().userClose("kwai_i_2");
        assertEquals(1, events.count("close:false"));
    }

    @Test
    public void kwaiRewardedGivesTheRewardBeforeClose() {
        KwaiAD.setFill("kwai_r_1", 2.0);
        Events events = load("reward");
        Wait.until(() -> events.has("load"));
        AdLogicManager.getInstance().show(activity, "reward", null);
        Wait.until(() -> events.has("impression"));
        KwaiAD.getInstance().userClose("kwai_r_1");
        // The order is exact: reward comes before close, and close carries isRewardAd true. The
        // last info's format is Reward.
        assertEquals(Arrays.asList("load", "impression", "reward", "close:true"), events.log);
        assertEquals("Reward", events.last.adFormat);
    }

    @Test
    public void topOnShowsItsActivityAndClosesOnce() {
        ATNative.setFill("topon_skip", 8, 4.0);
        Events events = load("native");
        Wait.until(() -> events.has("load"));
        assertEquals(4.0, AdLogicManager.getInstance().getPrice("native"), 0);

        AdLogicManager.getInstance().show(activity, "native", null);
        // Show only asks for the ad activity to start; Robolectric does not run it, so the test
        // builds the activity from the started intent.
        Intent intent = waitForStartedActivity();
        assertEquals("topon_skip", intent.getStringExtra("InterNativeAdUnitId"));
        assertTrue("weight 100 lets the user skip", intent.getBooleanExtra("InterNativeAdHasSkip", false));
        TopOnInterstitialNativeActivity adActivity = Robolectric.buildActivity(TopOnInterstitialNativeActivity.class, intent).setup().get();
        Wait.until(() -> events.has("impression"));
        assertFalse(adActivity.isSkipShown());
        // Idling COUNTDOWN_SECONDS + 1 seconds of main-looper time runs every countdown tick, so
        // the skip control appears.
        ShadowLooper.idleMainLooper(TopOnInterstitialNativeActivity.COUNTDOWN_SECONDS + 1, TimeUnit.SECONDS);
        assertTrue(adActivity.isSkipShown());

        // A user close and a game close of the same ad still give one close:false. Afterwards the
        // activity is finishing, the static instance is cleared, and the slot no longer reports
        // loaded.
        adActivity.findViewById(t.device.api.R.id.native_close).performClick();
        AdLogicManager.getInstance().close(activity, "native");
        Wait.until(() -> events.has("close:false"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, events.count("close:false"));
        assertTrue(adActivity.isFinishing());
        assertNull(TopOnInterstitialNativeActivity.getInstance());
        assertFalse(AdLogicManager.getInstance().isGroupLoaded("native"));
    }

    @Test
    public void topOnWithoutSkipWeightKeepsTheCloseHiddenUntilTheGameCloses() {
        ATNative.setFill("topon_noskip", 7, 1.0);
        // Of the two fills, 1.0 and 0.5, the 1.0 key must be the one shown; both fills use weight
        // 0, so there is no skip.
        ATNative.setFill("topon_lo", 7, 0.5);
        Events events = load("native2");
        Wait.until(() -> events.has("load") && AdLogicManager.getInstance().getPrice("native2") == 1.0);
        AdLogicManager.getInstance().show(activity, "native2", null);
        Intent intent = waitForStartedActivity();
        assertEquals("topon_noskip", intent.getStringExtra("InterNativeAdUnitId"));
        assertFalse(intent.getBooleanExtra("InterNativeAdHasSkip", true));
        TopOnInterstitialNativeActivity adActivity = Robolectric.buildActivity(TopOnInterstitialNativeActivity.class, intent).setup().get();
        Wait.until(() -> events.has("impression"));
        // Even after the full countdown the control stays hidden, so only the game's close can end
        // the ad.
        ShadowLooper.idleMainLooper(TopOnInterstitialNativeActivity.COUNTDOWN_SECONDS + 1, TimeUnit.SECONDS);
        assertFalse(adActivity.isSkipShown());
        AdLogicManager.getInstance().close(activity, "native2");
        Wait.until(() -> events.has("close:false"));
        assertTrue(adActivity.isFinishing());
    }

    @Test
    public void topOnLoadWithoutListenerOrWeightsThenAShowClosedBeforeItsImpression() {
        TopOnInterstitialNativeManager topOn = TopOnInterstitialNativeManager.getInstance();
        ATNative.setFill("topon_solo", 7, 1.0);
        // Loads topon_solo straight through the manager, with no listener and a custom data that
        // has no weights. The native3 load that follows carries the config's weights, and the
        // assertion checks that those weights apply to its show.
        topOn.LoadAD(activity, "topon_solo", "", "{\"userId\":\"u\"}", null, null);
        Wait.until(() -> topOn.IsAdLoaded("topon_solo", ""));

        ATNative.setFill("topon_early", 7, 2.0);
        Events events = load("native3");
        Wait.until(() -> events.has("load"));
        AdLogicManager.getInstance().show(activity, "native3", null);
        assertFalse("the next load's weights apply", waitForStartedActivity().getBooleanExtra("InterNativeAdHasSkip", true));
        // The game closes before any ad activity runs or any impression arrives; the close is
        // still reported, for topon_early.
        AdLogicManager.getInstance().close(activity, "native3");
        Wait.until(() -> events.has("close:false"));
        assertEquals("topon_early", events.last.adUnitId);
    }

    Intent waitForStartedActivity() {
        // getNextStartedActivity removes the intent it returns, so each call waits for a new
        // start.
        Intent[] started = new Intent[1];
        Wait.until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void slotWhoseKeysAllFailGivesOneFailThoughItsGroupIdsRepeat() {
        // Both groups of this slot have the id g5; each fails once, and the slot must report one
        // fail rather than one per network.
        KwaiAD.setError("kwai_bad", 3, "no fill");
        ATNative.setError("topon_bad", "no fill");
        Events events = load("fail");
        Wait.until(() -> events.has("fail"));
        // Runs any posted callbacks, so a late second fail would show up in the count.
        ShadowLooper.idleMainLooper();
        assertEquals(1, events.count("fail"));
        assertFalse(AdLogicManager.getInstance().isGroupLoaded("fail"));
        // Showing a slot with nothing loaded must do nothing.
        AdLogicManager.getInstance().show(activity, "fail", null);
        assertFalse(events.has("impression"));
    }

    @Test
    public void networkThatNeverAnswersFailsTheGroupAtItsTimeout() {
        // kwai_mute gets neither a fill nor an error, so only the group's 300 ms timeout can end
        // the load, and the fail message is then Group Time Out.
        KwaiAD.setError("kwai_nofill", 204, "no fill");
        Events events = load("silent");
        Wait.until(() -> events.has("fail"));
        assertTrue(events.has("fail:Group Time Out"));
    }

    @Test
    public void resetLetsAPendingSlotLoadAgain() {
        Events events = load("pending");
        // topon_mute never answers and its timeout is off, so the first load stays open; the
        // second load is dropped, and the listener hears nothing.
        ShadowLooper.idleMainLooper();
        AdLogicManager.getInstance().load(activity, "pending", "p", null);
        ShadowLooper.idleMainLooper();
        assertTrue("a load while one is pending is dropped", events.log.isEmpty());
        // After resetGroup the same load goes through again and ends in a fail whose message is ad
        // is loading.
        AdLogicManager.getInstance().resetGroup("pending");
        AdLogicManager.getInstance().load(activity, "pending", "p", null);
        Wait.until(() -> events.has("fail:ad is loading"));
    }

    @Test
    public void networkUtilsGetGivesBodyOrStatusText() throws Exception {
        MockWebServer web = new MockWebServer();
        web.enqueue(new MockResponse().setBody("hello"));
        web.enqueue(new MockResponse().setResponseCode(404).setStatus("HTTP/1.1 404 Gone Away"));
        web.start();
        String[] got = new String[2];
        // NetworkUtils.get answers (true, body) on success and (false, reason phrase) otherwise;
        // the 404 status line gives Gone Away.
        NetworkUtils.get(web.url("/a").toString(), (ok, text) -> got[0] = ok + ":" + text);
        Wait.until(() -> got[0] != null);
        NetworkUtils.get(web.url("/b").toString(), (ok, text) -> got[1] = ok + ":" + text);
        Wait.until(() -> got[1] != null);
        assertEquals("true:hello", got[0]);
        assertEquals("false:Gone Away", got[1]);
        // Only the server started by this test is shut down; the shared config server stays up.
        web.shutdown();
        assertNotNull(AdLogicManager.getInstance());
    }
}
