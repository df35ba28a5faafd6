/*
 * Checks the history page and the totals DatabaseHelper groups for it. The first test inserts
 * records, opens the page from the drawer and reads the RecyclerView's item view types in order;
 * it then searches, switches the history type and removes records through the edit screen, handing
 * that screen's result back to MainActivity. The second test calls getTransactionsByType and
 * getDailyTransactions directly and checks income, expense and total as seen from each account.
 * The tall screen qualifier keeps every row laid out, since row looks up bound view holders.
 * record, openDrawerItem and TODAY are shared with the other tests.
 */
package com.welrario.dailymoneymanager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.db.DatabaseHelper;
import app.util.AppUtils;
import custom.analytic.fragments.HistoryFragment;
import custom.dialog.ListFragment;
import model.Transaction;
import model.view.DailyRecordGroup;
import model.view.DaySummary;
import model.view.MonthAmounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: the history list with search and history type, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class HistoryTest {

    /**
     * Formatted with Locale.US so the date keeps the yyyy-MM-dd digits the records store, whatever
     * the default locale.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

    @Test
    public void historyListsMonthsSearchesSwitchesTypeAndUpdatesAfterEdit() {
        MainActivity main = AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(main);
        // Ids follow insertion order; deleteRecord(5) below relies on the coffee inserted fifth
        // having id 5.
        record(db, 12.5, "lunch", TODAY, "expense", 1, 0, 0);
        record(db, 100, "salary", TODAY, "income", 1, 0, 0);
        record(db, 30, "move", TODAY, "transfer", 0, 1, 2);
        record(db, 7, "coffee", "2020-03-04", "expense", 1, 0, 0);
        openDrawerItem(main, R.string.label_history);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.history_rv);

        // Newest month first and expanded (transfer, income, expense rows), the old month collapsed.
        assertEquals(Arrays.asList(0, 1, 3, 2, 2, 1), types(list));
        // Row 1 is this month's header: income 100, expense 12.5 + 30 transferred out = 42.50,
        // total 100 - 42.5 = 57.50.
        String header = AppLauncher.texts(row(list, 1)).toString();
        assertTrue(header, header.contains("100.00") && header.contains("42.50") && header.contains("57.50"));
        // Row 5 is the collapsed 2020 month header.
        assertTrue(AppLauncher.texts(row(list, 5)).toString().contains("2020"));
        // Expanding it appends its one expense row.
        row(list, 5).performClick();
        assertEquals(Arrays.asList(0, 1, 3, 2, 2, 1, 2), types(list));
        // Collapsing this month drops its three record rows and keeps both headers and the 2020
        // row.
        row(list, 1).performClick();
        assertEquals(Arrays.asList(0, 1, 1, 2), types(list));
        // Tapped again to expand this month before the search.
        row(list, 1).performClick();

        // Search by note; no match leaves the bar alone.
        search(list, "lunch");
        // Only this month's header and the lunch row match.
        assertEquals(Arrays.asList(0, 1, 2), types(list));
        assertTrue(AppLauncher.texts(row(list, 2)).contains("lunch"));
        search(list, "nothing like it");
        // With no match, only the search bar at position 0 remains.
        assertEquals(Arrays.asList(0), types(list));
        // Under the Expense focus the note still filters: coffee is left out.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        String focus = prefs.getString("prefkey_management_focus", null);
        prefs.edit().putString("prefkey_management_focus", "Expense").commit();
        // A second expense today, id 5, which the lunch search must still leave out under the
        // Expense focus.
        record(db, 3, "coffee", TODAY, "expense", 1, 0, 0);
        search(list, "lunch");
        assertEquals(Arrays.asList(0, 1, 2), types(list));
        // Removes that coffee and restores the focus, so the rest of the test starts from the
        // first four records.
        db.deleteRecord(5);
        prefs.edit().putString("prefkey_management_focus", focus).commit();

        // A record row opens its edit screen; removing it there updates the list.
        search(list, "lunch");
        // Row 2 is the lunch record under the search.
        row(list, 2).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UpdateRecordActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("lunch", ((Transaction) opened.intent.getSerializableExtra("record")).getNote());
        Activity edit = AppLauncher.start(opened.intent);
        shadowOf(edit).clickMenuItem(R.id.action_remove);
        // The edit activity's result is delivered to MainActivity by hand; its result handling
        // refreshes the list.
        shadowOf(main).receiveResult(opened.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The search, still on lunch, now matches nothing.
        assertEquals(Arrays.asList(0), types(list));
        // Of five inserted, the coffee with id 5 was deleted and lunch removed, leaving 3.
        assertEquals(3, db.queryRecords("select * from records").size());

        // The daily history type: one signed row per day, kept in prefkey_history_type.
        row(list, 0).findViewById(R.id.history_type_et).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListFragment choice = (ListFragment) historyFragment(main).getChildFragmentManager()
                .findFragmentByTag("tag_fragment_list_dialog");
        ListView items = (ListView) choice.getView().findViewById(R.id.item_lv);
        items.getAdapter().getView(1, null, items).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("prefkey_history_type", 0));
        // Daily type: this month's header and its one day row (type 4), then the 2020 header.
        assertEquals(Arrays.asList(0, 1, 4, 1), types(list));
        // Today from account 1, now without lunch: 100 income - 30 transferred out = 70.
        assertTrue(AppLauncher.texts(row(list, 2)).toString().contains("70.00"));
        row(list, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View day = historyFragment(main).getChildFragmentManager()
                .findFragmentByTag("tag_fragment_daily_history_dialog").getView();
        // The day dialog lists today's two remaining records, move and salary.
        assertEquals(2, ((ListView) day.findViewById(R.id.history_lv)).getAdapter().getCount());

        // Removing one of the day's two records from there gives the day row the new total.
        ListView dayList = (ListView) day.findViewById(R.id.history_lv);
        // Row 0 is the move transfer, as the note check below confirms.
        dayList.getAdapter().getView(0, null, dayList).performClick();
        opened = shadowOf(main).getNextStartedActivityForResult();
        edit = AppLauncher.start(opened.intent);
        shadowOf(edit).clickMenuItem(R.id.action_remove);
        shadowOf(main).receiveResult(opened.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(Arrays.asList(0, 1, 4, 1), types(list));
        assertEquals("move", ((Transaction) opened.intent.getSerializableExtra("record")).getNote());
        // Without the 30 transferred out, the day total is the 100 salary.
        assertTrue(AppLauncher.texts(row(list, 2)).toString().contains("100.00"));
    }

    /** DaySummary and MonthAmounts totals as DatabaseHelper groups them, a transfer seen from each side. */
    @Test
    public void monthTotalsSignTransfersFromTheViewedAccount() {
        MainActivity main = AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(main);
        record(db, 12.5, "lunch", "2020-03-04", "expense", 1, 0, 0);
        record(db, 100, "salary", "2020-03-04", "income", 1, 0, 0);
        record(db, 30, "move", "2020-03-05", "transfer", 0, 1, 2);
        record(db, 5, "bus", "2020-03-05", "expense", 1, 0, 0);
        record(db, 9, "tea", "2020-03-05", "expense", 3, 0, 0);

        // Each row holds the organizer account id, then the expected income, expense and total;
        // for account 1 the expense is 12.5 + 5 + 30 = 47.5, and for all accounts it is 12.5 + 5 +
        // 9 = 26.5.
        double[][] records = {
                {1, 100, 47.5, 52.5},   // account 1: income; expense and transfer out
                {2, 30, 0, 30},         // account 2: transfer in
                {0, 100, 26.5, 73.5},   // all accounts of the currency: the transfer counts 0
        };
        for (double[] expected : records) {
            // Type 0 groups by month as DaySummary; get(0) is March 2020, the only month with
            // records.
            DaySummary month = (DaySummary) db.getTransactionsByType((int) expected[0], 0, "Expense and Income").get(0);
            // The totals follow the organizer id, which decides whether a transfer counts as in,
            // out or not at all.
            month.setOrganizerId((int) expected[0]);
            assertEquals(expected[1], month.getTotalIncome(), 1e-9);
            assertEquals(expected[2], month.getTotalExpense(), 1e-9);
            assertEquals(expected[3], month.getTotal(), 1e-9);
        }
        // Daily sums from account 1: +87.5 on the 4th, -35 on the 5th; account 2: +30.
        MonthAmounts days = (MonthAmounts) db.getTransactionsByType(1, 1, "Expense and Income").get(0);
        assertEquals(87.5, days.getTotalIncome(), 1e-9);
        assertEquals(35, days.getTotalExpense(), 1e-9);
        assertEquals(52.5, days.getTotal(), 1e-9);
        // Account 2 sees only the +30 transfer in.
        assertEquals(30, ((MonthAmounts) db.getTransactionsByType(2, 1, "Expense and Income").get(0)).getTotal(), 1e-9);
        // The day dialog's summary of the 5th from account 1, and an expense-only focus (12.5 + 5 + 30 out).
        DaySummary day = db.getDailyTransactions(1, "Expense and Income", "2020-03-05");
        // From account 1 the 5th is -5 - 30 = -35; account 3's 9 is not counted.
        day.setOrganizerId(1);
        assertEquals(-35, day.getTotal(), 1e-9);
        // Under the Expense focus the group is a DailyRecordGroup, and the income drops out of the
        // sum.
        assertEquals(47.5, ((DailyRecordGroup) db.getTransactionsByType(1, 1, "Expense").get(0)).getTotalExpense(), 1e-9);
    }

    static void openDrawerItem(MainActivity main, int label) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // The position is the label's index in the management tab titles, so it follows the
        // drawer's order.
        int position = AppUtils.getManagementTabTitles(main).indexOf(main.getString(label));
        drawer.getAdapter().getView(position, null, drawer).findViewById(R.id.item_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void record(DatabaseHelper db, double amount, String note, String date, String type, int account, int from, int to) {
        Transaction record = new Transaction();
        record.setAmount(amount);
        record.setNote(note);
        record.setDate(date);
        record.setType(type);
        // Every record uses category 1; transfers pass account 0 and carry their from and to ids.
        record.setCategoryId(1);
        record.setAccountId(account);
        record.setTransferFrom(from);
        record.setTransferTo(to);
        db.insertRecord(record);
    }

    private static HistoryFragment historyFragment(MainActivity main) {
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("tag_fragment_page");
        for (Fragment child : page.getChildFragmentManager().getFragments()) {
            if (child instanceof HistoryFragment) {
                return (HistoryFragment) child;
            }
        }
        throw new AssertionError("no history page");
    }

    private static void search(RecyclerView list, String text) {
        ((EditText) row(list, 0).findViewById(R.id.search_et)).setText(text);
        // The search runs on the button, not on typing.
        row(list, 0).findViewById(R.id.search_b).performClick();
    }

    /**
     * Types as the tests read them: 0 is the search bar, 1 a month header, 2 an income or expense
     * record, 3 a transfer and 4 a day row.
     */
    private static List<Integer> types(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            types.add(list.getAdapter().getItemViewType(i));
        }
        return types;
    }

    private static View row(RecyclerView list, int position) {
        // Running the looper for 50 ms lets posted updates and layout finish, so the holder shows
        // the latest data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
