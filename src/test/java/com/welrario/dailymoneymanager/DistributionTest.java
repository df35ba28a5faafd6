/*
 * Checks the distribution page with premium owned. setOwnedForTest grants the purchase before
 * firstRun, and clearPurchase removes it after each test so that other tests start without it.
 * Expense records are stored on two accounts this month and on one account last year. The current
 * chart is then found by its time_node argument, and its bars, the header shown for a highlighted
 * bar, and the per-category yearly view chosen in the option dialog are all checked. The helpers
 * imported from StatisticsTest open the drawer item, return the page fragment, pick list rows and
 * drain the looper.
 */
package com.welrario.dailymoneymanager;

import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.core.PremiumManager;
import app.db.DatabaseHelper;
import billing.BillingHelper;
import custom.DistributionPagerAdapter;
import custom.fragments.DistributionFragment;
import model.Account;
import model.Category;
import model.Transaction;

import static com.welrario.dailymoneymanager.StatisticsTest.pick;
import static com.welrario.dailymoneymanager.StatisticsTest.open;
import static com.welrario.dailymoneymanager.StatisticsTest.page;
import static com.welrario.dailymoneymanager.StatisticsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J16: distribution bar charts per account or category, behind the premium purchase. */
@RunWith(RobolectricTestRunner.class)
public class DistributionTest {

    @After
    public void clearPurchase() {
        BillingHelper.setOwnedForTest(null);
    }

    @Test
    public void barsPerAccountThenPerCategoryForTheYear() {
        BillingHelper.setOwnedForTest(PremiumManager.SKU_PREMIUM);
        MainActivity main = AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(main);
        // Accounts and expense categories are then used by index; the later check treats account 0
        // as the account the page shows.
        List<Account> accounts = db.queryAccounts("select * from accounts order by currency_code asc");
        List<Category> categories = db.queryCategories("select * from categories where type='expense'");
        Calendar now = Calendar.getInstance();
        // Builds the yyyy-MM node the pages carry; MONTH is zero-based, so index 2 becomes 03.
        String month = String.format(Locale.US, "%d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        store(db, accounts.get(0).getId(), categories.get(0).getId(), 30, month + "-01");
        store(db, accounts.get(1).getId(), categories.get(1).getId(), 90, month + "-02");
        // Dated last year, so its 12 falls in neither this month nor this year, which is why
        // account 0's bar stays at 30 in both views.
        store(db, accounts.get(0).getId(), categories.get(0).getId(), 12, (now.get(Calendar.YEAR) - 1) + "-06-10");

        open(main, R.string.label_distribution);
        DistributionFragment page = (DistributionFragment) page(main);
        // The page shown, not a neighbour made after it, is the current one.
        ViewPager pager = (ViewPager) page.getView().findViewById(R.id.view_pager);
        assertEquals(month, ((DistributionPagerAdapter) pager.getAdapter()).getCurrentFragment().getArguments().getString("time_node"));
        BarChart expense = chart(page, month);
        List<IBarDataSet> bars = expense.getData().getDataSets();
        assertEquals(5, bars.size()); // three accounts, padded to five bars
        assertEquals(accounts.get(0).getName(), bars.get(0).getLabel());
        assertEquals(30f, bars.get(0).getEntryForXIndex(0).getVal(), 0.001);
        assertEquals(accounts.get(1).getName(), bars.get(1).getLabel());
        assertEquals(90f, bars.get(1).getEntryForXIndex(0).getVal(), 0.001);
        // The third account has no records, so its bar is 0.
        assertEquals(0f, bars.get(2).getEntryForXIndex(0).getVal(), 0.001);

        // Tapping a bar shows its name, share and amount; a padding bar brings the period back.
        expense.highlightValue(new Highlight(0, 1));
        idle();
        List<String> header = AppLauncher.texts(header(page));
        assertEquals(accounts.get(1).getName(), header.get(0));
        // The share is of this month's total: 90 / (30 + 90) = 75%; the header text itself is the
        // failure message.
        assertTrue(header.get(1), header.get(1).startsWith("75.00% - ") && header.get(1).contains("90"));
        // The month name in the default locale, a space and the year: the title the header shows
        // when no account's bar is selected.
        String monthLabel = new DateFormatSymbols().getMonths()[now.get(Calendar.MONTH)] + " " + now.get(Calendar.YEAR);
        // Data set 4 is one of the padding bars beyond the three accounts.
        expense.highlightValue(new Highlight(0, 4));
        idle();
        assertEquals(monthLabel, title(page));

        // Option dialog: per category, for the year.
        header(page).findViewById(R.id.option_siv).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("tag_fragment_list_dialog");
        // Row 1 of the dimension list is per category, and row 1 of the time-frame list is the
        // year.
        pick(dialog.getView(), R.id.chart_dimension_lv, 1);
        pick(dialog.getView(), R.id.time_frame_lv, 1);
        dialog.getView().findViewById(R.id.ok_b).performClick();
        idle();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("prefkey_distribution_chart_dimension", 0));
        // Time-frame row 1 is stored as 3, so the stored value is not the row index.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(main).getInt("prefkey_distribution_time_frame", 0));
        String year = String.valueOf(now.get(Calendar.YEAR));
        assertEquals(year, title(page));
        // Categories of the shown account (Cash): only its 30 counts.
        bars = chart(page, year).getData().getDataSets();
        // Category 0 holds account 0's 30 this year; category 1's 90 was on account 1, so here it
        // shows 0.
        assertEquals(categories.get(0).getName(), bars.get(0).getLabel());
        assertEquals(30f, bars.get(0).getEntryForXIndex(0).getVal(), 0.001);
        assertEquals(0f, bars.get(1).getEntryForXIndex(0).getVal(), 0.001);
    }

    private static void store(DatabaseHelper db, int account, int category, double amount, String date) {
        Transaction record = new Transaction();
        record.setType("expense");
        record.setAmount(amount);
        record.setDate(date);
        record.setCategoryId(category);
        record.setAccountId(account);
        record.setNote("");
        db.insertRecord(record);
    }

    private static BarChart chart(DistributionFragment page, String node) {
        for (Fragment child : page.getChildFragmentManager().getFragments()) {
            // Children without arguments, such as the header, are skipped, as are null entries in
            // the fragment list.
            if (child != null && child.getArguments() != null && node.equals(child.getArguments().getString("time_node"))) {
                return (BarChart) child.getView().findViewById(R.id.expense_distribution_bc);
            }
        }
        // Reached when no child fragment has been made for that node.
        throw new AssertionError("no page " + node);
    }

    private static View header(DistributionFragment page) {
        return page.getChildFragmentManager().findFragmentByTag("header_fragment").getView();
    }

    private static String title(DistributionFragment page) {
        return ((TextView) header(page).findViewById(R.id.title_tv)).getText().toString();
    }

}
