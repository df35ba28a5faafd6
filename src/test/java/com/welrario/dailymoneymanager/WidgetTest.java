/*
 * Runs the app under Robolectric and fills the database with records for today, another day this
 * month, last month and a second currency. It then places a MoneyWidget and checks the month and
 * today totals on each of its tabs. Next it taps the widget's add-expense button, enters 5 on the
 * keypad of the InsertRecordActivity that opens, and saves. Finally it checks that the widget
 * shows the new totals without another click. The shadow below lets provider-wide updates reach
 * the placed widget, so each getViewFor(id) call returns the latest views.
 */
package com.welrario.dailymoneymanager;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import app.db.DatabaseHelper;
import app.util.AppUtils;
import custom.dialog.NumberInputDialog;
import model.Account;
import model.Transaction;
import model.view.CurrencyUnit;
import widget.MoneyWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J25: the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ShadowWidgetManager.class)
public class WidgetTest {

    /** As the system does (Robolectric drops them): views given for the provider go to each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetManager extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Hands the provider's views to every widget id it owns through the per-id overload,
            // which is the one the base shadow records for getViewFor.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void widgetShowsMonthAndTodayPerTabAndRefreshesAfterARecordIsAdded() {
        MainActivity main = AppLauncher.firstRun();
        Application app = main.getApplication();
        DatabaseHelper db = new DatabaseHelper(main);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar date = Calendar.getInstance();
        String today = day.format(date.getTime());
        // The other day must fall in this month but not today: day 1, or day 2 when today is the
        // 1st. On the 15th it is the 1st; on the 1st it is the 2nd.
        date.set(Calendar.DATE, date.get(Calendar.DATE) == 1 ? 2 : 1);
        String otherDay = day.format(date.getTime());
        // One month back from day 1 or 2 never clamps, so lastMonth is day 1 or 2 of the previous
        // month and stays out of this month's totals.
        date.add(Calendar.MONTH, -1);
        String lastMonth = day.format(date.getTime());
        Account euro = new Account();
        euro.setName("Euro cash");
        euro.setColor("#FF336699");
        euro.setCurrencyCode("EUR");
        euro.setStatus("account_status_active");
        // The assertions never include this account's 500 expense, so the widget is expected to
        // leave records in EUR out of the totals it shows in the default currency.
        int euroId = (int) db.insertAccount(euro);
        // Default-currency records on accounts 1, 2 and 3 all count. Income is 100+10=110 for the
        // month and 100 today. Expense is 30+20=50 for the month and 30 today. Balance is
        // 110-50=60 for the month and 100-30=70 today.
        record(db, 100, today, "income", 1, 0, 0);
        record(db, 10, otherDay, "income", 2, 0, 0);
        record(db, 30, today, "expense", 1, 0, 0);
        record(db, 20, otherDay, "expense", 3, 0, 0);
        record(db, 40, today, "transfer", 0, 1, 2); // counts toward no total
        record(db, 7, lastMonth, "expense", 1, 0, 0); // not this month
        record(db, 500, today, "expense", euroId, 0, 0); // another currency

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(MoneyWidget.class, R.layout.layout_widget);
        // The expected strings are formatted in the currency saved under prefkey_currency at first
        // run, the same unit the widget is expected to write.
        CurrencyUnit currency = CurrencyUnit.fromCode(main, PreferenceManager.getDefaultSharedPreferences(main)
                .getString("prefkey_currency", null));
        assertShows(widgets.getViewFor(id), currency, 60, 70); // balance tab first
        // Each tab click makes the provider redraw; the expected pairs are the income and expense
        // sums worked out above.
        click(widgets.getViewFor(id), R.id.income_tv);
        assertShows(widgets.getViewFor(id), currency, 110, 100);
        click(widgets.getViewFor(id), R.id.expense_tv);
        assertShows(widgets.getViewFor(id), currency, 50, 30);

        click(widgets.getViewFor(id), R.id.add_expense_iv);
        Intent add = shadowOf(app).getNextStartedActivity();
        // The default of true makes the check fail if the extra is missing as well as if it is
        // true.
        assertFalse(add.getBooleanExtra("is_income", true));
        InsertRecordActivity insert = (InsertRecordActivity) AppLauncher.start(add);
        // Lets 700 ms of main-looper time pass so the keypad dialog is showing before it is looked
        // up by its tag.
        idle(700); // the keypad opens
        NumberInputDialog keypad = (NumberInputDialog) insert.getSupportFragmentManager()
                .findFragmentByTag("tag_fragment_insert_number_dialog");
        keypad.getView().findViewById(R.id.num5_b).performClick();
        keypad.getView().findViewById(R.id.ok_b).performClick();
        // Runs what the OK click posted so the entered amount reaches the activity before saving.
        idle(0);
        insert.getSupportActionBar().getCustomView().findViewById(R.id.save_b).performClick();
        idle(700);
        // The saved 5 is an expense dated today: 50+5=55 for the month and 30+5=35 today. It shows
        // with no click, so saving a record alone must refresh the widget.
        assertShows(widgets.getViewFor(id), currency, 55, 35);
        click(widgets.getViewFor(id), R.id.balance_tv);
        // Balance after the new expense: 110-55=55 for the month and 100-35=65 today.
        assertShows(widgets.getViewFor(id), currency, 55, 65);

        click(widgets.getViewFor(id), R.id.add_income_iv);
        // Only the started class is checked here, not its is_income extra.
        assertEquals(InsertRecordActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Both expected strings come from AppUtils.formatAmount applied to the double's String.valueOf
     * form (60 becomes "60.0"), so the widget must format through the same path to match.
     */
    private static void assertShows(View widget, CurrencyUnit currency, double month, double today) {
        assertEquals(AppUtils.formatAmount(String.valueOf(month), currency),
                ((TextView) widget.findViewById(R.id.amount_tv)).getText().toString());
        assertEquals(widget.getContext().getString(R.string.label_today) + " : "
                        + AppUtils.formatAmount(String.valueOf(today), currency),
                ((TextView) widget.findViewById(R.id.additional_tv)).getText().toString());
    }

    /**
     * The click runs the view's handler, and idle(0) then runs what it posted, so the next
     * getViewFor returns the updated views.
     */
    private static void click(View widget, int id) {
        widget.findViewById(id).performClick();
        idle(0);
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due; with 0 only tasks
     * already due run.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Inserts one record in category 1 with an empty note. from and to are 0 except for the
     * transfer, which goes from account 1 to account 2.
     */
    private static void record(DatabaseHelper db, double amount, String date, String type, int account, int from, int to) {
        Transaction record = new Transaction();
        record.setAmount(amount);
        record.setNote("");
        record.setDate(date);
        record.setType(type);
        record.setCategoryId(1);
        record.setAccountId(account);
        record.setTransferFrom(from);
        record.setTransferTo(to);
        db.insertRecord(record);
    }
}
