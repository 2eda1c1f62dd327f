/*
 * Tests the privacy dialog, WebPageActivity and MyNotification from a plain Activity set up as the
 * game's. The privacy test reads the dialog's clickable spans, sets the URLs the links open and
 * then agrees, checking the callback and the stored agreement. A second show after agreeing
 * answers at once without a new dialog. The notification test schedules alarms, fires them by hand
 * and reads the posted notifications.
 */
package t.device.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.fennotra.mynotification.MyNotification;
import com.hjq.bar.TitleBar;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import t.device.api.R;

/** The privacy dialog, the web page and local notifications, from an activity as the game's. */
@RunWith(RobolectricTestRunner.class)
public class UiTest {
    /**
     * A started Activity with an AppCompat theme, from which the dialog and notifications are
     * built.
     */
    Activity game;

    @Before
    public void setUp() {
        Utils.init(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before any dialog inflates its views.
        game.setTheme(R.style.Theme_AppCompat_Light);
    }

    @Test
    public void privacyDialogLinksAndAgreement() {
        List<Boolean> answers = new ArrayList<>();
        PrivacyHelper.showPrivacyDialog(game, answers::add);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.txt_info_step1);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // The first-step text holds two links, and the first one covers the user-agreement words.
        assertEquals(2, links.length);
        assertEquals("用户协议", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());

        // The URLs are set after the dialog is shown, yet the second link still opens the privacy
        // URL, so the link reads them at click time.
        PrivacyHelper.setUrls("https://p.example/privacy", "https://p.example/terms");
        links[1].onClick(text);
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://p.example/privacy", web.getStringExtra("WebUrl"));

        // Pressing yes stores the agreement, answers true once and closes the dialog.
        dialog.findViewById(R.id.btn_yes).performClick();
        assertTrue(PrivacyHelper.hasAgreed());
        assertEquals(1, answers.size());
        assertTrue(answers.get(0));
        assertTrue(!dialog.isShowing());

        // With the agreement stored, a second show answers at once and opens no new dialog, so the
        // latest dialog is still the old one.
        PrivacyHelper.showPrivacyDialog(game, answers::add);
        assertEquals(2, answers.size());
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    @Test
    public void webPageLoadsTheUrlUnderItsTitleBar() {
        // The URL travels in the "WebUrl" extra; the page loads it into its WebView, shows the
        // loading title, and its left title-bar view finishes the activity.
        Intent intent = new Intent(game, WebPageActivity.class).putExtra("WebUrl", "https://p.example/terms");
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        assertEquals("https://p.example/terms", shadowOf(webView).getLastLoadedUrl());
        TitleBar bar = page.findViewById(R.id.top_bar);
        assertEquals("加载中", bar.getTitleView().getText().toString());
        bar.getLeftView().performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void notificationAlarmPostsAndClears() throws Exception {
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        long before = System.currentTimeMillis();
        // Two notifications are scheduled, at 5 and 3600 seconds. The next alarm is the 5-second
        // one, due about 5000 ms after before, within a 1000 ms margin.
        MyNotification.ShowNotification("Game", game.getPackageName(), "Come back", "Energy is full", 5, false);
        MyNotification.ShowNotification("Game", game.getPackageName(), "Daily chest", "Open it", 3600, false);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertTrue(Math.abs(alarm.getTriggerAtMs() - before - 5000) < 1000);

        // Sending the alarm's PendingIntent by hand and idling the main looper posts the
        // notification with its title and text; tapping it opens UnityPlayerActivity.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Come back", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("Energy is full", shadowOf(posted.get(0)).getContentText().toString());
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), opens.getComponent().getClassName());
        // The next alarm is the 3600-second one, and its notification is found under id 1.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals("Daily chest", shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle().toString());

        // ClearNotification removes every posted notification.
        MyNotification.ClearNotification();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // With the last argument true, the alarm repeats once a day.
        MyNotification.ShowNotification("Game", game.getPackageName(), "Daily", "Gift", 5, true);
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
        try {
            // A negative delay must throw IllegalArgumentException; reaching the next line means
            // it was accepted.
            MyNotification.ShowNotification("Game", game.getPackageName(), "t", "c", -1, false);
            throw new AssertionError("negative delay accepted");
        } catch (IllegalArgumentException expected) {
            assertNull(null);
        }
    }
}
