/*
 * Robolectric tests that seed records and a budget into the database, open the statistic page from
 * the navigation drawer, and check its line charts of running totals, the budget limit line, the
 * header text shown for a highlighted point, and the option dialog that switches to a yearly view
 * grouped by month. Each test turns premium ownership on through BillingHelper before launching,
 * and the After method turns it off again. Helpers find each chart by the "time_node" argument of
 * its child fragment and click list rows built straight from their adapters. After every action
 * they advance the main looper by 700 ms so that posted work finishes.
 */
package com.welrario.dailymoneymanager;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormatSymbols;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import app.core.PremiumManager;
import app.db.DatabaseHelper;
import app.util.AppUtils;
import billing.BillingHelper;
import custom.fragments.StatisticFragment;
import model.Budget;
import model.Transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: statistics line charts of running totals, behind the premium purchase. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @After
    public void clearPurchase() {
        // Clearing ownership after every test stops a purchase set in one test from unlocking
        // statistics in the next.
        BillingHelper.setOwnedForTest(null);
    }

    @Test
    public void statisticPagesShowRunningTotalsAndTheOptionDialogSwitchesToYears() {
        BillingHelper.setOwnedForTest(PremiumManager.SKU_PREMIUM);
        MainActivity main = AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(main);
        Calendar now = Calendar.getInstance();
        // Keys have the shape year-dash-two-digit month; one is added because Calendar.MONTH is
        // zero-based.
        String month = String.format(Locale.US, "%d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        Calendar before = (Calendar) now.clone();
        // Setting the day to the 1st means the one-month step does not depend on day-of-month
        // clamping; Calendar.add moves into December of the previous year when the current month
        // is January.
        before.set(Calendar.DAY_OF_MONTH, 1);
        before.add(Calendar.MONTH, -1);
        String lastMonth = String.format(Locale.US, "%d-%02d", before.get(Calendar.YEAR), before.get(Calendar.MONTH) + 1);
        // On the current month's chart, day N sits at x index N-1, so these records land on
        // indexes 0, 1 and 2, and last month's 15th lands on index 14.
        store(db, "expense", 10, month + "-01");
        store(db, "expense", 5, month + "-02");
        store(db, "income", 100, month + "-03");
        store(db, "expense", 7, lastMonth + "-15");
        Budget budget = new Budget();
        // The expected limit line is the budget spread evenly over the month up to today: in a
        // 31-day month on day 10 that is 310 / 31 * 10 = 100.
        budget.setBudget(310);
        budget.setAccountId(1);
        db.insertBudget(budget);

        open(main, R.string.label_statistic);
        StatisticFragment page = (StatisticFragment) page(main);
        // The pager holds exactly two pages. Index 0 is last month, which is used when the test
        // swipes back.
        assertEquals(2, pager(page).getAdapter().getCount());
        LineData data = chart(page, month).getData();
        // The chart has one x value for each day of the current month, including days with no
        // records.
        assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), data.getXVals().size());
        // Data sets come in a fixed order: expense first, income second.
        ILineDataSet expense = data.getDataSets().get(0);
        ILineDataSet income = data.getDataSets().get(1);
        assertEquals(main.getString(R.string.label_expense), expense.getLabel());
        assertEquals(main.getString(R.string.label_income), income.getLabel());
        assertEquals(10f, expense.getEntryForXIndex(0).getVal(), 0.001);
        // Values are running totals, not daily sums: day 1 gives 10 and day 2 gives 10 + 5 = 15.
        assertEquals(15f, expense.getEntryForXIndex(1).getVal(), 0.001);
        assertEquals(100f, income.getEntryForXIndex(2).getVal(), 0.001);
        float limit = chart(page, month).getAxisLeft().getLimitLines().get(0).getLimit();
        assertEquals(310.0 / now.getActualMaximum(Calendar.DAY_OF_MONTH) * now.get(Calendar.DATE), limit, 0.01);
        // Leaving the app and coming back draws the line again, once.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // The pause and resume may redraw the chart, and the assertion below fails if that adds a
        // second limit line instead of replacing the first.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle();
        assertEquals(1, chart(page, month).getAxisLeft().getLimitLines().size());

        // Highlight(2, 1) selects x index 2 (day 3) in data set 1 (income), so the header should
        // show that day's date and the income total of 100.
        chart(page, month).highlightValue(new Highlight(2, 1));
        idle();
        // DateFormatSymbols uses the default locale, which must match the locale the app uses to
        // build the header text.
        String monthName = new DateFormatSymbols().getMonths()[now.get(Calendar.MONTH)];
        assertEquals("3 " + monthName + " " + now.get(Calendar.YEAR), AppLauncher.texts(header(page)).get(0));
        assertTrue(AppLauncher.texts(header(page)).get(1).contains("100"));

        // Swiping back to last month's page.
        pager(page).setCurrentItem(0);
        idle();
        assertEquals(new DateFormatSymbols().getMonths()[before.get(Calendar.MONTH)] + " " + before.get(Calendar.YEAR),
                ((TextView) header(page).findViewById(R.id.title_tv)).getText().toString());
        // Index 14 is the 15th of last month, where the only earlier record (7) sits.
        assertEquals(7f, chart(page, lastMonth).getData().getDataSets().get(0).getEntryForXIndex(14).getVal(), 0.001);

        // Option dialog: annual, grouped by month.
        header(page).findViewById(R.id.option_siv).performClick();
        idle();
        // The dialog is a child of the statistic fragment, not of the activity, so it is looked up
        // through the child fragment manager.
        DialogFragment dialog = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("tag_fragment_list_dialog");
        pick(dialog.getView(), R.id.time_frame_lv, 1);
        // Position 1 in each list is checked below by the values saved to preferences: 3 for the
        // time frame and 2 for the grouping.
        pick(dialog.getView(), R.id.time_group_lv, 1);
        dialog.getView().findViewById(R.id.ok_b).performClick();
        idle();
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(main).getInt("prefkey_statistic_time_frame", 0));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(main).getInt("prefkey_statistic_time_group", 0));
        String year = String.valueOf(now.get(Calendar.YEAR));
        assertEquals(year, ((TextView) header(page).findViewById(R.id.title_tv)).getText().toString());
        data = chart(page, year).getData();
        // In the yearly view, x labels are full month names starting with January.
        assertEquals(new DateFormatSymbols().getMonths()[0], data.getXVals().get(0));
        // When the current month is January, last month falls in the previous year, so its 7 is
        // not part of this year's running total.
        float lastMonthThisYear = before.get(Calendar.YEAR) == now.get(Calendar.YEAR) ? 7f : 0f;
        // The x index is the zero-based current month, and its running total is 10 + 5, plus 7
        // when last month is in the same year.
        assertEquals(15f + lastMonthThisYear, data.getDataSets().get(0).getEntryForXIndex(now.get(Calendar.MONTH)).getVal(), 0.001);
        assertEquals(100f, data.getDataSets().get(1).getEntryForXIndex(now.get(Calendar.MONTH)).getVal(), 0.001);
    }

    @Test
    public void incomeFocusDrawsOnlyIncomeAndNoBudgetLine() {
        BillingHelper.setOwnedForTest(PremiumManager.SKU_PREMIUM);
        // commit writes the focus synchronously before the app starts, so the statistic page reads
        // "Income" from its first draw.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefkey_management_focus", "Income").commit();
        MainActivity main = AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(main);
        Calendar now = Calendar.getInstance();
        String month = String.format(Locale.US, "%d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        store(db, "expense", 10, month + "-01");
        store(db, "income", 40, month + "-02");

        open(main, R.string.label_statistic);
        LineChart chart = chart((StatisticFragment) page(main), month);
        assertEquals(1, chart.getData().getDataSets().size());
        assertEquals(main.getString(R.string.label_income), chart.getData().getDataSets().get(0).getLabel());
        // Index 1 is day 2, where the only income record (40) sits.
        assertEquals(40f, chart.getData().getDataSets().get(0).getEntryForXIndex(1).getVal(), 0.001);
        // No budget is stored in this test, so the empty list shows only that no limit line is
        // drawn.
        assertTrue(chart.getAxisLeft().getLimitLines().isEmpty());
    }

    private static void store(DatabaseHelper db, String type, double amount, String date) {
        // The record takes the first category whose type matches, so each type needs at least one
        // category present after first run.
        int category = db.queryCategories("select * from categories where type='" + type + "'").get(0).getId();
        Transaction record = new Transaction();
        record.setType(type);
        record.setAmount(amount);
        record.setDate(date);
        record.setCategoryId(category);
        record.setAccountId(1);
        record.setNote("");
        db.insertRecord(record);
    }

    /**
     * Returns the chart of the child page whose "time_node" argument equals the key, for example a
     * month key or a year. It throws AssertionError with that key when no such page exists, which
     * fails the test.
     */
    private static LineChart chart(StatisticFragment page, String node) {
        for (Fragment child : page.getChildFragmentManager().getFragments()) {
            if (child != null && child.getArguments() != null && node.equals(child.getArguments().getString("time_node"))) {
                return (LineChart) child.getView().findViewById(R.id.daily_lc);
            }
        }
        throw new AssertionError("no page " + node);
    }

    private static ViewPager pager(StatisticFragment page) {
        return (ViewPager) page.getView().findViewById(R.id.view_pager);
    }

    private static View header(StatisticFragment page) {
        return page.getChildFragmentManager().findFragmentByTag("header_fragment").getView();
    }

    static void pick(View dialog, int list, int position) {
        ListView view = (ListView) dialog.findViewById(list);
        // The row is built with a null convertView and its own click handler is run; ListView's
        // item-click listener is not called this way, so this only works when the adapter puts a
        // click listener on the row.
        view.getAdapter().getView(position, null, view).performClick();
    }

    static void open(MainActivity main, int label) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // The drawer row position is the index of the label among the management tab titles, so
        // the drawer order must match that list.
        int position = AppUtils.getManagementTabTitles(main).indexOf(main.getString(label));
        drawer.getAdapter().getView(position, null, drawer).findViewById(R.id.item_tv).performClick();
        idle();
    }

    static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("tag_fragment_page");
    }

    static void idle() {
        // idleFor runs every task due within 700 ms, including delayed ones, not just tasks
        // already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }
}
