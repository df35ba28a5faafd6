/*
 * Checks the calendar tab of the history page. Four records are inserted directly, the month count
 * of the calendar is checked against the oldest record, and today's cell is tapped to open the day
 * dialog. The dialog's totals and list are read from the child fragment manager of
 * CalendarFragment, which itself sits inside the page fragment. Finally, tapping the expense row
 * must ask for the edit screen of that record. today walks the view tree for the cell that is both
 * today and in its own month.
 */
package com.welrario.dailymoneymanager;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

import app.db.DatabaseHelper;
import custom.analytic.fragments.CalendarFragment;
import model.Transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: the calendar tab of the history page and its day dialog. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    @Test
    public void calendarSpansTheRecordedMonthsAndADayShowsItsRecordsAndTotals() {
        MainActivity main = AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(main);
        HistoryTest.record(db, 12.5, "lunch", HistoryTest.TODAY, "expense", 1, 0, 0);
        HistoryTest.record(db, 100, "salary", HistoryTest.TODAY, "income", 1, 0, 0);
        // A transfer of 30 from account 1 to account 2; its own account id is 0.
        HistoryTest.record(db, 30, "move", HistoryTest.TODAY, "transfer", 0, 1, 2);
        HistoryTest.record(db, 7, "coffee", "2020-03-04", "expense", 1, 0, 0);
        HistoryTest.openDrawerItem(main, R.string.label_history);
        ((ViewGroup) main.findViewById(R.id.tab_title_view)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // One month from March 2020 to this month.
        Calendar now = Calendar.getInstance();
        CalendarPickerView calendar = (CalendarPickerView) main.findViewById(R.id.calendar_cpv);
        // Counts months from March 2020 (MONTH index 2) through this month inclusive; for example,
        // in May of the next year (index 4) it is 1 * 12 + 4 - 2 + 1 = 15.
        assertEquals((now.get(Calendar.YEAR) - 2020) * 12 + now.get(Calendar.MONTH) - 2 + 1, calendar.getAdapter().getCount());

        today(calendar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("tag_fragment_page");
        CalendarFragment calendarPage = null;
        // The dialog belongs to CalendarFragment's own manager, so that fragment is first found
        // among the page fragment's children.
        for (Fragment child : page.getChildFragmentManager().getFragments()) {
            if (child instanceof CalendarFragment) calendarPage = (CalendarFragment) child;
        }
        DialogFragment day = (DialogFragment) calendarPage.getChildFragmentManager()
                .findFragmentByTag("tag_fragment_daily_history_dialog");
        View dialog = day.getView();
        // Seen from account 1: income 100, expense 12.5 + 30 transferred out, total 57.5.
        assertTrue(text(dialog, R.id.total_income_tv).contains("100.00"));
        assertTrue(text(dialog, R.id.total_expense_tv).contains("42.50"));
        assertTrue(text(dialog, R.id.total_tv).contains("57.50"));
        ListView records = (ListView) dialog.findViewById(R.id.history_lv);
        // Only today's three records; the coffee is on a day in 2020.
        assertEquals(3, records.getAdapter().getCount());

        // The expense row opens its edit screen.
        View lunch = records.getAdapter().getView(2, null, records);
        assertEquals("lunch", text(lunch, R.id.note_tv));
        lunch.performClick();
        // The edit screen is started for a result, so it is taken from the for-result queue, not
        // from getNextStartedActivity.
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UpdateRecordActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("lunch", ((Transaction) opened.intent.getSerializableExtra("record")).getNote());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View today(View view) {
        // isCurrentMonth rules out a today cell shown as overflow in a neighbouring month's grid,
        // so the tap lands on this month's cell.
        if (view instanceof CalendarCellView && ((CalendarCellView) view).isToday()
                && ((CalendarCellView) view).isCurrentMonth()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = today(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        // No matching cell gives null, and the caller's performClick then throws.
        return null;
    }
}
