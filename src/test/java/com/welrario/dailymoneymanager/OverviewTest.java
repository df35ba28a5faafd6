/*
 * Exercises the Overview page under Robolectric on a very tall screen so that every card in the
 * RecyclerView is laid out and can be read. Each test starts from AppLauncher.firstRun, writes
 * records and budgets directly through DatabaseHelper, and then launches MainActivity so the pages
 * load that data. Helpers find page fragments under the pager fragment tagged tag_fragment_page,
 * read each shown card's texts keyed by its view type, and advance the main looper by a second so
 * delayed loads and dialogs finish. Settings changes go through SettingsTest's open, click and
 * close helpers.
 */
package com.welrario.dailymoneymanager;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

import org.apache.commons.math3.distribution.LogNormalDistribution;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.db.DatabaseHelper;
import app.util.AppUtils;
import custom.analytic.fragments.AnalyticFragment;
import custom.analytic.fragments.OverviewFragment;
import custom.dialog.AccountSelectDialog;
import custom.dialog.ConfirmSupportDialogFragment;
import custom.dialog.HistoryOverviewDialog;
import model.Budget;
import model.Transaction;
import model.view.CurrencyUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Overview page: J11 (cards and their configuration), J12 (Analytic tab), J28 (account switcher). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class OverviewTest {

    /**
     * Computed once when the class loads, in the same yyyy-MM-dd form that record dates are
     * written in.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

    @Test
    public void cardsShowStoredTotalsAndKeepOnlyWhatConfigurationSaved() {
        AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        record(db, "income", 100, 7, 1, TODAY);
        long expense = record(db, "expense", 30, 3, 1, TODAY);
        // This expense, dated 15 January of last year, counts toward the totals but not the annual
        // figures. Total expense is 30 + 20 = 50 and annual expense is 30; total balance is 100 −
        // 50 = 50 and annual balance is 100 − 30 = 70.
        record(db, "expense", 20, 4, 1, (Calendar.getInstance().get(Calendar.YEAR) - 1) + "-01-15");
        MainActivity main = (MainActivity) AppLauncher.launch();
        Map<Integer, List<String>> cards = cards(main);
        // Keys come in display order because cards fills a LinkedHashMap; with the default
        // configuration the shown types are 2, 5 and 8.
        assertEquals(Arrays.asList(2, 5, 8), new ArrayList<>(cards.keySet()));
        assertEquals(Arrays.asList("Total balance", "$ 50.00", "Annual balance", "$ 70.00"), cards.get(2).subList(0, 4));
        assertEquals(Arrays.asList("Total income", "$ 100.00"), cards.get(5).subList(0, 2));
        assertEquals(Arrays.asList("Total expense", "$ 50.00", "Annual expense", "$ 30.00"), cards.get(8).subList(0, 4));

        // Pull down, keep the budget-expense card instead of the expense card, drop a row, save.
        pullDown(main);
        // Unticking header 8 and ticking header 6 swaps the expense card for the budget-expense
        // card. Switching off card 2's first value row is what later removes Annual balance from
        // it.
        headerCheck(main, 8).setChecked(false);
        headerCheck(main, 6).setChecked(true);
        ((ViewGroup) card(main, 2).findViewById(R.id.value_list_view)).getChildAt(0)
                .findViewById(R.id.name_switch).performClick();
        // Only save applies the edits: afterwards the shown types are 2, 5 and 6, and card 6's
        // fourth text reads today's 30.
        overview(main).getView().findViewById(R.id.save_b).performClick();
        cards = cards(main);
        assertEquals(Arrays.asList(2, 5, 6), new ArrayList<>(cards.keySet()));
        assertFalse(cards.get(2).contains("Annual balance"));
        assertEquals("$ 30.00", cards.get(6).get(3));
        // No budget is stored, so its bar shows none used.
        settle();
        // Settling first lets the bar be bound; with no budget stored, its progress must stay at
        // 0.
        assertEquals(0, ((ProgressBar) card(main, 6).findViewById(R.id.expense_pb)).getProgress());
        // Cancel drops the changes.
        pullDown(main);
        headerCheck(main, 2).setChecked(false);
        // Cancel after unticking card 2 must leave the saved set 2, 5, 6 untouched.
        overview(main).getView().findViewById(R.id.cancel_b).performClick();
        assertEquals(Arrays.asList(2, 5, 6), new ArrayList<>(cards(main).keySet()));

        // The budget-expense total opens the last 7 days; a record row opens its edit screen.
        header(main, 6).findViewById(R.id.header_total_ll).performClick();
        // Tapping card 6's total opens HistoryOverviewDialog as a child fragment of the overview,
        // where it is then found by tag.
        settle();
        HistoryOverviewDialog dialog = (HistoryOverviewDialog) overview(main).getChildFragmentManager()
                .findFragmentByTag("tag_fragment_overview_history_dialog");
        ExpandableListView days = (ExpandableListView) dialog.getView().findViewById(R.id.history_elv);
        ExpandableListAdapter adapter = days.getExpandableListAdapter();
        // Seven day groups. Group 0 holds exactly one record, which the edit intent below proves
        // is the expense stored today; last year's expense lies outside the window.
        assertEquals(7, adapter.getGroupCount());
        assertEquals(1, adapter.getChildrenCount(0));
        // Clicks the day row and then its only child row, which starts the editor.
        adapter.getGroupView(0, false, null, days).performClick();
        adapter.getChildView(0, 0, true, null, days).performClick();
        settle();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateRecordActivity.class.getName(), edit.getComponent().getClassName());
        // The record arrives as a serialized Transaction whose id must equal the one insertRecord
        // returned.
        assertEquals(expense, ((Transaction) edit.getSerializableExtra("record")).getId());
        // Removing it there reloads the card.
        UpdateRecordActivity editor = (UpdateRecordActivity) AppLauncher.start(edit);
        ((Toolbar) editor.findViewById(R.id.toolbar_layout)).getMenu().performIdentifierAction(R.id.action_remove, 0);
        // Robolectric does not return activity results on its own, so the editor's result code and
        // intent are handed to main by hand. That result is what reloads the card to $ 0.00.
        shadowOf(main).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("$ 0.00", cards(main).get(6).get(3));
    }

    @Test
    public void accountSwitcherReloadsThePagesForTheChosenAccount() {
        AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        record(db, "expense", 10, 3, 1, TODAY);
        // Two expenses in different accounts, 10 in account 1 and 25 in account 2, so the combined
        // USD view shows 35 while account 1 alone shows 10.
        record(db, "expense", 25, 3, 2, TODAY);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("prefkey_rate_app", true).commit();
        Budget budget = new Budget();
        budget.setBudget(500);
        budget.setAccountId(2);
        // The budget belongs to account 2 only, so account 1 shown alone displays the "Set a
        // monthly budget first." prompt while the combined view does not.
        db.insertBudget(budget);
        MainActivity main = (MainActivity) AppLauncher.launch();
        // Before multiple accounts are turned on, only the default account's 10 shows and the
        // switcher menu item is hidden.
        assertEquals("$ 10.00", cards(main).get(8).get(1));
        assertFalse(main.toolbar.getMenu().findItem(R.id.action_change_account).isVisible());
        // Settings → Multiple accounts → back: the switcher shows, on the currency's "All".
        toggleMultipleAccounts(main);
        // The switcher is an action view on the toolbar menu; its text shows the currency code
        // while the currency's All entry is chosen.
        View accountView = ((Toolbar) main.findViewById(R.id.toolbar_layout)).getMenu()
                .findItem(R.id.action_change_account).getActionView();
        TextView accountText = (TextView) accountView.findViewById(R.id.account_tv);
        assertEquals("USD", accountText.getText().toString());
        assertEquals("$ 35.00", cards(main).get(8).get(1));
        assertFalse(AppLauncher.texts(main.getWindow().getDecorView()).contains("Set a monthly budget first."));

        accountView.performClick();
        settle();
        AccountSelectDialog dialog = (AccountSelectDialog) main.getSupportFragmentManager()
                .findFragmentByTag("tag_fragment_list_dialog");
        ListView currencies = (ListView) dialog.getView().findViewById(R.id.currency_lv);
        ListView accounts = (ListView) dialog.getView().findViewById(R.id.account_lv);
        // The dialog lists one All row per currency and one row per account, each read from its
        // name_tv.
        assertEquals(Arrays.asList("[USD] All"), rows(currencies));
        assertEquals(Arrays.asList("[USD] Cash", "[USD] Bank Account", "[USD] Credit Card"), rows(accounts));
        // Picking the first account row, Cash, narrows the page to account 1: the switcher text
        // becomes C, the card shows 10, and the budget prompt appears.
        accounts.getAdapter().getView(0, null, accounts).performClick();
        settle();
        assertEquals("C", accountText.getText().toString());
        assertEquals("$ 10.00", cards(main).get(8).get(1));
        assertTrue(AppLauncher.texts(main.getWindow().getDecorView()).contains("Set a monthly budget first."));
        accountView.performClick();
        settle();
        // The dialog is fetched again by tag after the switcher is reopened, rather than reusing
        // the earlier reference.
        currencies = (ListView) main.getSupportFragmentManager().findFragmentByTag("tag_fragment_list_dialog")
                .getView().findViewById(R.id.currency_lv);
        // Choosing the currency's All row restores the combined 35.
        currencies.getAdapter().getView(0, null, currencies).performClick();
        settle();
        assertEquals("USD", accountText.getText().toString());
        assertEquals("$ 35.00", cards(main).get(8).get(1));
        // Unticked: the switcher is gone and the default account's data shows again.
        toggleMultipleAccounts(main);
        // The second toggle turns multiple accounts off again, hiding the switcher and falling
        // back to the default account's 10.
        assertFalse(main.toolbar.getMenu().findItem(R.id.action_change_account).isVisible());
        assertEquals("$ 10.00", cards(main).get(8).get(1));
    }

    @Test
    public void promoShareUnlocksForecastComputedFromTheLastThirtyDays() {
        AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        record(db, "expense", 60, 3, 1, day.format(now.getTime()));
        // 60 today and 40 yesterday, both in account 1. Yesterday counts toward this month only
        // when today is not the 1st, which monthSum mirrors below.
        record(db, "expense", 40, 5, 1, day.format(yesterday.getTime()));
        Budget budget = new Budget();
        budget.setBudget(1000);
        budget.setAccountId(1);
        db.insertBudget(budget);
        // Registers a plain-text send target with the package manager so the share flow has an app
        // to offer; the chooser must wrap an intent aimed at that package.
        ResolveInfo whatsApp = new ResolveInfo();
        whatsApp.activityInfo = new ActivityInfo();
        whatsApp.activityInfo.packageName = "com.whatsapp";
        whatsApp.activityInfo.name = "com.whatsapp.ContactPicker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), whatsApp);

        MainActivity main = (MainActivity) AppLauncher.launch();
        settle();
        AnalyticFragment analytic = page(main, AnalyticFragment.class);
        View promo = analytic.getView().findViewById(R.id.promo_container_ll);
        assertEquals(View.VISIBLE, promo.getVisibility());
        // Buy: the store answers unpaid, so the page stays locked.
        analytic.getView().findViewById(R.id.buy_b).performClick();
        // The purchase flow must leave prefkey_buy_premium false, which keeps the promo showing.
        settle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("prefkey_buy_premium", false));
        // Share: confirm, the share chooser opens, and the page unlocks when the user is back.
        analytic.getView().findViewById(R.id.share_b).performClick();
        settle();
        ((ConfirmSupportDialogFragment) main.getSupportFragmentManager().findFragmentByTag("tag_fragment_list_dialog"))
                .getView().findViewById(R.id.yes_b).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("com.whatsapp", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        // Pausing and resuming main reproduces the user's return from the chooser; the promo must
        // be gone only after that resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        settle();
        assertEquals(View.GONE, promo.getVisibility());

        // Expected from the two days: median = mean = 50, deviation 10.
        int today = now.get(Calendar.DATE);
        // Example on the 10th of a 30-day month: monthSum = 100, daysLeft = 30 − 10 + 1 = 21, and
        // limit = (1000 − 100) / 21 ≈ 42.86 per day.
        double monthSum = 60 + (today > 1 ? 40 : 0);
        int daysLeft = now.getActualMaximum(Calendar.DAY_OF_MONTH) - today + 1;
        double limit = (1000 - monthSum) / daysLeft;
        // A lognormal fitted by moments to daily spending with mean 50 and deviation 10: σ² =
        // ln(10²/50² + 1) = ln 1.04 ≈ 0.0392, μ = ln 50 − σ²/2. chance is the percent probability
        // that one day costs at most limit.
        double variance = Math.log(100.0 / 2500 + 1);
        double chance = 100 * new LogNormalDistribution(Math.log(50) - variance / 2, Math.sqrt(variance))
                .cumulativeProbability(limit);
        CurrencyUnit usd = CurrencyUnit.fromCode(main, "USD");
        List<String> rows = AppLauncher.texts(analytic.getView().findViewById(R.id.container_ll));
        // The container yields 14 texts; the checked values sit at the even indexes 0 to 12.
        assertEquals(14, rows.size());
        assertEquals(String.format(Locale.US, "%.2f", chance) + "%", rows.get(0));
        assertEquals(AppUtils.formatAmount(String.valueOf(limit), usd), rows.get(2));
        // Projected month spend is the month so far plus the mean of 50 for each remaining day
        // including today; row 6 must show the same amount.
        assertEquals(AppUtils.formatAmount(String.valueOf(monthSum + daysLeft * 50.0), usd), rows.get(4));
        assertEquals(rows.get(4), rows.get(6));
        // Whole days the remaining budget lasts at 50 a day, truncated. With monthSum 100 that is
        // 900 / 50 = 18.
        assertTrue(rows.get(8).startsWith((int) ((1000 - monthSum) / 50) + " [ "));
        assertTrue(rows.get(10).endsWith(main.getString(R.string.label_higher)));
        assertEquals("Food and Drinks", rows.get(12));
    }

    /**
     * Each call opens Settings from main, flips prefkey_no_account_management, closes back to main
     * and settles, so two calls restore the starting state.
     */
    private static void toggleMultipleAccounts(MainActivity main) {
        SettingsActivity settings = SettingsTest.openSettings(main).get();
        SettingsTest.click(settings, "prefkey_no_account_management");
        SettingsTest.close(settings, main);
        settle();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is bound afresh from the adapter rather than read from laid-out children,
            // so rows off screen are included too.
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name_tv)).getText().toString());
        }
        return rows;
    }

    private static void pullDown(MainActivity main) {
        ((SwipeToLoadLayout) overview(main).getView().findViewById(R.id.swipe_layout)).setRefreshing(true);
        // Refreshing is set directly instead of simulating a drag; settling lets the card
        // configuration controls appear before the test touches them.
        settle();
    }

    private static View card(MainActivity main, int type) {
        // Only laid-out children are searched, which is why the class asks for a 4000dp-tall
        // screen. A card type that is not shown throws AssertionError.
        RecyclerView list = (RecyclerView) overview(main).getView().findViewById(R.id.swipe_target);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)).getItemViewType() == type) return list.getChildAt(i);
        }
        throw new AssertionError("no card " + type);
    }

    private static View header(MainActivity main, int type) {
        // A card's header is the first child of its header_total_ll, and it holds the name and the
        // tick box.
        return ((ViewGroup) card(main, type).findViewById(R.id.header_total_ll)).getChildAt(0);
    }

    private static CheckBox headerCheck(MainActivity main, int type) {
        return (CheckBox) header(main, type).findViewById(R.id.name_switch);
    }

    /**
     * The type string doubles as the note. The method returns the new row's id from insertRecord.
     */
    private static long record(DatabaseHelper db, String type, double amount, int category, int account, String date) {
        Transaction record = new Transaction();
        record.setAmount(amount);
        record.setNote(type);
        record.setDate(date);
        record.setCategoryId(category);
        record.setType(type);
        record.setAccountId(account);
        return db.insertRecord(record);
    }

    private static OverviewFragment overview(MainActivity main) {
        return page(main, OverviewFragment.class);
    }

    private static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        // Pages are child fragments of the pager tagged tag_fragment_page. The first fragment of
        // the requested class is returned, and AssertionError is thrown if none is attached.
        Fragment pager = main.getSupportFragmentManager().findFragmentByTag("tag_fragment_page");
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) return type.cast(page);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The shown cards by type, each with the texts it shows. */
    private static Map<Integer, List<String>> cards(MainActivity main) {
        // Settles first so pending reloads reach the list before it is read. Two cards with the
        // same view type would collide in the map, and the later one would be kept.
        settle();
        RecyclerView list = (RecyclerView) overview(main).getView().findViewById(R.id.swipe_target);
        Map<Integer, List<String>> cards = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            cards.put(list.getChildViewHolder(card).getItemViewType(), AppLauncher.texts(card));
        }
        return cards;
    }

    private static void settle() {
        // Advances the main looper's clock by one second, running posted and delayed tasks that
        // fall due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }
}
