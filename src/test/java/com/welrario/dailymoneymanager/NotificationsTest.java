/*
 * Drives the daily reminder and the message detail page through Robolectric, starting from the
 * app's first run. fireReminder sends the scheduled alarm that reminderAlarm finds, runs the
 * NotifyService it starts, and returns the notification posted under id 1111. open sends a
 * PendingIntent and follows the activity it starts to the screen the user ends on. The reminder
 * test relies on the alarm that AppLauncher.firstRun leaves scheduled, and refires it before each
 * action because every tap is expected to clear the notification.
 */
package com.welrario.dailymoneymanager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import services.NotifyService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23 the daily reminder notification, J24 the message detail page. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Prefix of the receiver's action names; the detail test appends
     * ACTION_CLICK_READ_NOTIFICATION_DETAIL to it and sends the result to MainActivity.
     */
    private static final String ACTIONS = "com.welrario.dailymoneymanager.services.NotificationActionReceiver.";

    @Test
    public void reminderAlarmPostsNotificationWhoseTapAndActionsOpenTheAppUntilSwitchedOff() throws Exception {
        MainActivity main = AppLauncher.firstRun();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification reminder = fireReminder();
        assertEquals(2, reminder.actions.length);
        assertEquals(main.getString(R.string.title_add_income), reminder.actions[0].title.toString());
        assertEquals(main.getString(R.string.title_add_expense), reminder.actions[1].title.toString());
        assertTrue(open(reminder.contentIntent) instanceof MainActivity);
        // Following the content tap must also remove the posted reminder, so nothing remains under
        // id 1111.
        assertNull(shadowOf(notifications).getNotification(1111));
        // Each action is tried on a freshly posted reminder because the previous tap cleared it.
        // Action 0 must open the insert screen with is_income true and action 1 with it false. The
        // default passed to getBooleanExtra is the opposite of the expected value, so a missing
        // extra also fails.
        for (int i = 0; i < 2; i++) {
            Activity insert = open(fireReminder().actions[i].actionIntent);
            assertTrue(insert instanceof InsertRecordActivity);
            assertEquals(i == 0, insert.getIntent().getBooleanExtra("is_income", i != 0));
            assertNull(shadowOf(notifications).getNotification(1111));
        }

        // Settings: switching the reminder off cancels the alarm; the next start keeps it off.
        idle();
        main.toolbar.getMenu().performIdentifierAction(0, 0); // overflow: Settings
        SettingsActivity settings = (SettingsActivity) AppLauncher.start(shadowOf(main).getNextStartedActivity());
        // Runs the queued main-looper work so the preference list is bound before its rows are
        // read.
        idle();
        ListView rows = settings.getListView();
        Preference reminderSwitch = settings.findPreference("prefkey_reminder_notification");
        // Preferences are toggled through their list row, so the loop finds the row whose adapter
        // item is the reminder switch and clicks it.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) == reminderSwitch) rows.performItemClick(null, i, i);
        }
        idle();
        // reminderAlarm returns null once no scheduled alarm targets NotifyService. The relaunch
        // that follows checks that startup does not schedule it again while the preference stays
        // off.
        assertNull(reminderAlarm());
        assertTrue(AppLauncher.launch() instanceof MainActivity);
        assertNull(reminderAlarm());
    }

    @Test
    public void readDetailIntentOpensTheMessageDetailPage() {
        MainActivity main = AppLauncher.firstRun();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted by hand so that the detail page's cancelling of id 1112 can be observed.
        notifications.notify(1112, new Notification()); // the pushed message's notice (no push here)

        Activity detail = AppLauncher.follow(new Intent(main, MainActivity.class)
                .setAction(ACTIONS + "ACTION_CLICK_READ_NOTIFICATION_DETAIL")
                .putExtra("title", "Summer sale").putExtra("message", "<b>Half price</b> this week"));

        assertTrue(detail instanceof NotificationDetailActivity);
        assertEquals("Summer sale", detail.getIntent().getStringExtra("title"));
        WebView page = (WebView) detail.findViewById(R.id.content_wv);
        // The message body reaches the WebView as loaded data, with its HTML markup kept intact.
        assertTrue(shadowOf(page).getLastLoadData().data.contains("<b>Half price</b> this week"));
        assertNull(shadowOf(notifications).getNotification(1112));
    }

    /** The 19:00 alarm goes off: it starts NotifyService, which posts the reminder. */
    private static Notification fireReminder() throws PendingIntent.CanceledException {
        // If no reminder alarm is scheduled, reminderAlarm returns null and this line throws. The
        // IntentService is then built from the captured start intent and handled synchronously, so
        // the notification exists by the time it is read.
        reminderAlarm().operation.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotifyService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(NotifyService.class, started).create().handleIntent();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(notifications).getNotification(1111);
        assertNotNull(reminder);
        return reminder;
    }

    /** A tap on the notification or one of its actions; returns the screen it ends on. */
    private static Activity open(PendingIntent tap) throws PendingIntent.CanceledException {
        tap.send();
        return AppLauncher.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static ShadowAlarmManager.ScheduledAlarm reminderAlarm() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Alarms are matched by the component of the intent saved in their PendingIntent, so
        // alarms aimed elsewhere are skipped; the first match wins.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
                    .equals(NotifyService.class.getName())) return alarm;
        }
        return null;
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
