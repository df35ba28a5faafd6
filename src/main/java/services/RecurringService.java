/*
 * Each start runs on the IntentService worker thread and follows one path: open the database,
 * apply every recurring that has come due, then send a widget update so the widget shows what was
 * just inserted.
 */
package services;

import android.app.IntentService;
import android.content.Intent;

import app.db.DatabaseHelper;
import app.util.AppUtils;

/**
 * Started by the daily 00:01 alarm (AppUtils.scheduleRecurringService): inserts the records of
 * every recurring that has come due and refreshes the widget.
 */
public class RecurringService extends IntentService {

    public RecurringService() {
        super("RecurringService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppUtils.logDebug(getClass().getName(), "onHandleIntent");

        DatabaseHelper database = new DatabaseHelper(getApplicationContext());
        // Applied before the widget update, so the refreshed widget already counts the records
        // this pass inserted.
        database.applyRecurrings(true);

        AppUtils.sendWidgetUpdate(getApplicationContext());
    }
}
