/*
 * Runs once per alarm on IntentService's worker thread and does not read the incoming intent. It
 * makes sure the reminder channel exists, then builds one notification with a content intent and
 * two action buttons. Each of these is a PendingIntent that starts MainActivity with its own
 * action string. No state is kept between runs.
 */
package services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.welrario.dailymoneymanager.MainActivity;
import com.welrario.dailymoneymanager.R;

import app.util.AppUtils;

/**
 * The daily reminder, started by the 19:00 alarm (AppUtils.scheduleNotifyService). Posts
 * notification 1111: a tap opens the app, its two actions open the income or expense entry.
 * MainActivity reads the intent's action, cancels 1111 and opens the screen.
 */
public class NotifyService extends IntentService {

    private static final int NOTIFICATION_ID = 1111;
    /**
     * Once a channel with this id is created, changing the id creates a separate channel, and the
     * user's settings for the old one no longer apply to it.
     */
    private static final String CHANNEL_ID = "channel_reminder";

    // The actions MainActivity compares the launching intent's action against.
    private static final String ACTION_LAUNCH_APP =
            "com.welrario.dailymoneymanager.services.NotificationActionReceiver.ACTION_LAUNCH_APP";
    private static final String ACTION_CLICK_ADD_INCOME =
            "com.welrario.dailymoneymanager.services.NotificationActionReceiver.ACTION_CLICK_ADD_INCOME";
    private static final String ACTION_CLICK_ADD_EXPENSE =
            "com.welrario.dailymoneymanager.services.NotificationActionReceiver.ACTION_CLICK_ADD_EXPENSE";

    public NotifyService() {
        super("NotifyService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppUtils.logDebug(getClass().getName(), "onHandleIntent");

        NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // NotificationChannel exists only from API 26 on. Below that, the builder ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.title_reminder_channel), NotificationManager.IMPORTANCE_DEFAULT);
            // Repeating this on every run is allowed: an existing channel with the same id keeps
            // the user's settings, and only its name can change.
            notifyManager.createNotificationChannel(channel);
        }

        // Distinct request codes: the three intents differ only in their action.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.description_reminder_notification))
                .setContentIntent(mainActivityIntent(0, ACTION_LAUNCH_APP))
                .addAction(R.drawable.ic_plus_black, getString(R.string.title_add_income),
                        mainActivityIntent(1, ACTION_CLICK_ADD_INCOME))
                .addAction(R.drawable.ic_minus_black, getString(R.string.title_add_expense),
                        mainActivityIntent(2, ACTION_CLICK_ADD_EXPENSE))
                .setAutoCancel(true);

        // Posting under the same id every time replaces a reminder that is still showing instead
        // of adding a second one.
        notifyManager.notify(NOTIFICATION_ID, builder.build());
    }

    private PendingIntent mainActivityIntent(int requestCode, String action) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(action);
        // MainActivity handles the action in onCreate, so a running instance is replaced.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With FLAG_UPDATE_CURRENT, a PendingIntent that matches this request code and intent is
        // reused, and its extras are replaced. Because the codes are fixed at 0, 1 and 2, each run
        // refreshes the same three PendingIntents.
        return PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
