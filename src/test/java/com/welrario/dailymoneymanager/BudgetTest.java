/*
 * Checks the budget page end to end: records go straight into the database, then the page is
 * driven through its number keypad dialog. Each change is checked against the stored budget, the
 * amount text and the two slices of the pie chart. keypad opens the dialog by tapping the amount,
 * press taps keys and OK and drains the main looper so the page redraws, and assertChart reads the
 * slice labels and values. The last part restarts with account management off, so the page sums
 * the budgets of the currency's accounts.
 */
package com.welrario.dailymoneymanager;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.data.PieData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.db.DatabaseHelper;
import custom.views.CPieChart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10: the monthly budget page, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class BudgetTest {

    @Test
    public void budgetIsSetAndChangedOnTheKeypadAndChartedAgainstThisMonthsSpending() {
        MainActivity main = AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(main);
        // Account 1 has 50 spent; the 20 on account 3 must not count against account 1's budget,
        // which the 150 left below confirms.
        HistoryTest.record(db, 50, "rent", HistoryTest.TODAY, "expense", 1, 0, 0);
        HistoryTest.record(db, 20, "card", HistoryTest.TODAY, "expense", 3, 0, 0);
        HistoryTest.openDrawerItem(main, R.string.label_budget);
        // No budget is stored yet, so the page shows its empty text.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_data_tv).getVisibility());

        // Account 1: a new budget of 200 leaves 150 of it after 50 spent.
        keypad(main, R.id.num2_b, R.id.num0_b, R.id.num0_b);
        assertEquals(200, db.getBudget(1).getBudget(), 1e-9);
        assertTrue(amount(main).contains("200.00"));
        // Under budget the slices are left, then used: 200 - 50 = 150 and 50.
        assertChart(main, new String[] {main.getString(R.string.label_left), main.getString(R.string.label_used)}, 150, 50);

        // Changed to 20: over budget by 30.
        keypad(main, R.id.c_b);
        // The dialog opens on the current 200, and after c_b and OK the stored budget is 20.
        assertEquals(20, db.getBudget(1).getBudget(), 1e-9);
        // A changed budget updates its one row; it does not add a second.
        assertEquals(1, db.queryBudgets("select * from budgets").size());
        // Over budget the slices become overhead, then budget: 50 spent - 20 = 30 over, then the
        // 20 itself.
        assertChart(main, new String[] {main.getString(R.string.label_overhead), main.getString(R.string.label_budget)}, 30, 20);

        // "All" mode: the currency's accounts with their budgets first; the page sums them.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("prefkey_no_account_management", true).commit();
        // Launching again builds MainActivity with the new preference; the accounts made by the
        // first run are still there.
        main = (MainActivity) AppLauncher.launch();
        HistoryTest.openDrawerItem(main, R.string.label_budget);
        assertTrue(amount(main).contains("20.00"));
        main.findViewById(R.id.amount_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment accounts = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tag_fragment_list_dialog");
        ListView list = (ListView) accounts.getView().findViewById(R.id.item_lv);
        // One row for each of the three accounts the first run creates.
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is the bank account, whose id is 2, as the getBudget(2) check below shows.
        View bank = list.getAdapter().getView(1, null, list);
        assertTrue(((TextView) bank.findViewById(R.id.left_tv)).getText().toString().equals("Bank Account"));
        bank.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking an account leaves the keypad dialog open, so only the keys are pressed here, not
        // keypad.
        press(main, R.id.num5_b);
        assertEquals(5, db.getBudget(2).getBudget(), 1e-9);
        // Summed budgets: 20 + 5 = 25.
        assertTrue(amount(main).contains("25.00"));
        // Spending across the accounts is 50 + 20 = 70, so the page is 70 - 25 = 45 over a budget
        // of 25.
        assertChart(main, new String[] {main.getString(R.string.label_overhead), main.getString(R.string.label_budget)}, 45, 25);
    }

    private static void keypad(MainActivity main, int... keys) {
        main.findViewById(R.id.amount_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        press(main, keys);
    }

    private static void press(MainActivity main, int... keys) {
        // Found by tag each time, so the dialog must already be showing: call press after keypad
        // or after picking an account.
        View dialog = ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("tag_fragment_insert_number_dialog")).getView();
        for (int key : keys) {
            dialog.findViewById(key).performClick();
        }
        dialog.findViewById(R.id.ok_b).performClick();
        // Draining the looper lets the page rebuild its amount and chart before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String amount(MainActivity main) {
        return ((TextView) main.findViewById(R.id.amount_tv)).getText().toString();
    }

    private static void assertChart(MainActivity main, String[] labels, double first, double second) {
        PieData data = ((CPieChart) main.findViewById(R.id.budget_pc)).getData();
        assertEquals(Arrays.asList(labels), data.getXVals());
        // The x index is the slice position: 0 for the first label, 1 for the second.
        assertEquals(first, data.getDataSets().get(0).getEntryForXIndex(0).getVal(), 1e-4);
        assertEquals(second, data.getDataSets().get(0).getEntryForXIndex(1).getVal(), 1e-4);
    }
}
