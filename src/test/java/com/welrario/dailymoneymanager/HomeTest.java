/*
 * Drives the home screen under Robolectric. The launched MainActivity's drawer is stepped frame by
 * frame, and each drawer row is clicked to check the page placed in the content frame and the
 * toolbar title. The test then checks the toolbar and overflow actions, the back-press sequence,
 * and the rating prompt with its feedback dialog. Helpers find drawer rows by their title views,
 * fire menu items by id and pop the next started activity's class name. They drain the main looper
 * after each action so posted work has run before asserting. The static debug flag and the HTTP
 * proxy properties are JVM-wide, so tearDown resets them and stops the local rate server after
 * every test.
 */
package com.welrario.dailymoneymanager;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.db.DatabaseHelper;
import custom.dialog.ConfirmSupportDialogFragment;
import custom.dialog.FillDialogFragment;
import model.Transaction;
import xchange.ExchangeRateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 (home: drawer, pages, toolbar, back) and J27 (rate prompt, feedback). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Local HTTP server used only by the first test; it stays null in the others, which is why
     * tearDown checks it before stopping.
     */
    private ExchangeRateServer rates;

    @After
    public void tearDown() {
        // debugMode is static, so a value set by one test would otherwise carry into the next test
        // run in the same JVM.
        DailyMoneyManagerApp.debugMode = false;
        if (rates != null) rates.stop();
        // These are JVM system properties; clearing them keeps later tests from sending HTTP
        // through a proxy that points at a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void drawerOpensEachPageAndMenuStartsScreensAndBackAsksBeforeExit() throws Exception {
        rates = new ExchangeRateServer(Collections.<String, Double>emptyMap());
        // The standard java.net proxy properties point at the loopback address and the server's
        // port. Any HTTP request made through them while the pages open reaches the local server
        // rather than the network.
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(rates.getPort()));
        MainActivity main = AppLauncher.firstRun();
        DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // After the first run the drawer is expected to be open, but only once its slide has been
        // advanced to the end.
        frames(drawerLayout);
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        assertEquals(Arrays.asList("Overview", "History", "Statistics", "Distribution", "Budget",
                "Exchange rate", "Management"), rowTitles(drawer));
        // Expected toolbar title for each clicked row, index-aligned with the drawer rows. Rows 2
        // and 3 show "Premium". Management, row 6, is left out because it expands into sub-rows
        // rather than opening a page.
        String[] pageTitles = {"Overview", "History", "Premium", "Premium", "Budget", "Exchange rate"};
        for (int i = 0; i < pageTitles.length; i++) {
            // A fresh row view is built from the adapter with no convert view and clicked on
            // item_tv, the title of a plain row.
            drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.item_tv).performClick();
            frames(drawerLayout);
            // The page fragment is found by its tag and must sit directly in content_frame, which
            // is its view's parent.
            Fragment page = main.getSupportFragmentManager().findFragmentByTag("tag_fragment_page");
            assertEquals(R.id.content_frame, ((View) page.getView().getParent()).getId());
            assertEquals(pageTitles[i], toolbar(main).getTitle().toString());
            assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        }
        // Row 6 is Management in the full drawer; the income-focus test passes 5 instead.
        assertManagementOpens(main, 6);
        // Toolbar and overflow items.
        menu(main, R.id.action_new_income);
        // Robolectric queues started intents; getNextStartedActivity pops the oldest, so every
        // check consumes exactly one start.
        Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(InsertRecordActivity.class.getName(), insert.getComponent().getClassName());
        assertTrue(insert.getBooleanExtra("is_income", false));
        menu(main, R.id.action_new_expense);
        assertFalse(shadowOf(main).getNextStartedActivity().getBooleanExtra("is_income", true));
        // The overflow items use the plain ids 0, 1 and 2, not resource ids; the loop pairs each
        // id with its expected title.
        for (int id = 0; id < 3; id++) {
            assertEquals(new String[] {"Settings", "Transfer", "Feedback"}[id], toolbar(main).getMenu().findItem(id).getTitle().toString());
        }
        menu(main, 0);
        assertEquals(SettingsActivity.class.getName(), started(main));
        menu(main, 1);
        assertEquals(InsertTransferActivity.class.getName(), started(main));
        menu(main, 2);
        // Feedback starts no activity; it shows the fill dialog fragment instead.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("tag_fragment_fill_dialog"));
        // Back: closes the drawer, then asks, then exits.
        drawerLayout.openDrawer(GravityCompat.START);
        frames(drawerLayout);
        // First back press: with the drawer open it only closes the drawer.
        main.onBackPressed();
        frames(drawerLayout);
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        // Second back press: a toast asks for another press and the activity keeps running.
        main.onBackPressed();
        assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // Advancing the looper clock by 700 ms lets any delayed work posted by the third press run
        // before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(main.isFinishing());
    }

    @Test
    public void incomeFocusDropsBudgetAndManagementStillOpensItsScreens() {
        // Written before firstRun so the drawer is built with the Income focus; commit writes
        // synchronously.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefkey_management_focus", "Income").commit();
        MainActivity main = AppLauncher.firstRun();
        idle();
        // Without Budget, Management moves up from row 6 to row 5.
        assertEquals(Arrays.asList("Overview", "History", "Statistics", "Distribution",
                "Exchange rate", "Management"), rowTitles((ListView) main.findViewById(R.id.left_drawer)));
        assertManagementOpens(main, 5);
    }

    /**
     * Builds the Management row at the given index and clicks its four sub-rows in order. After
     * each click it expects the matching management screen to be the next started activity. The
     * 300 ms idle lets a delayed start run before the intent is read.
     */
    private static void assertManagementOpens(MainActivity main, int row) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        ViewGroup subRows = (ViewGroup) drawer.getAdapter().getView(row, null, drawer).findViewById(R.id.sub_item_container_ll);
        Class<?>[] screens = {AccountManagementActivity.class, CategoryManagementActivity.class,
                QuickPickManagementActivity.class, RecurringManagementActivity.class};
        for (int i = 0; i < screens.length; i++) {
            subRows.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(screens[i].getName(), started(main));
        }
    }

    private static String started(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Returns null when nothing was started, so the caller's assertEquals fails with a
        // readable message instead of a NullPointerException.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Lets the drawer's slide run to its end, frame by frame, as the screen's drawing would. */
    private static void frames(DrawerLayout drawerLayout) {
        for (int i = 0; i < 60; i++) {
            // 60 steps of 16 ms advance the clock by 960 ms in all. computeScroll moves the
            // drawer's scroller one step, since no real drawing drives it here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawerLayout.computeScroll();
        }
    }

    @Test
    public void ratePromptShowsOnceWithFifteenRecordsAndFeedbackGoesToAnalytics() {
        // Set for this test only; tearDown puts it back to false.
        DailyMoneyManagerApp.debugMode = true;
        MainActivity main = withFifteenRecords();
        ConfirmSupportDialogFragment prompt = ratePrompt(main);
        assertEquals("Rate this app", ((TextView) prompt.getView().findViewById(R.id.title_tv)).getText().toString());
        prompt.getView().findViewById(R.id.cancel_b).performClick();
        idle();
        // Cancelling the rate prompt leaves the feedback dialog showing, which postFeedback then
        // fills in and posts.
        postFeedback(main, "More charts please");
        // A freshly launched MainActivity must not show the prompt again, so the once-only state
        // outlasts the first activity instance.
        assertNull(ratePrompt((MainActivity) AppLauncher.launch()));
        // An empty text from the overflow's Feedback is sent as it is, harmlessly, also when the
        // screen turns while the prompt shows.
        menu(main, 2);
        Fragment feedback = main.getSupportFragmentManager().findFragmentByTag("tag_fragment_fill_dialog");
        // The fragment was looked up before recreate; afterwards postFeedback searches the
        // activity that fragment reports.
        main.recreate();
        idle();
        postFeedback((MainActivity) feedback.getActivity(), "");
    }

    @Test
    public void rateYesWithoutPlayStoreShowsTheToast() {
        MainActivity main = withFifteenRecords();
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // resolves to no activity. The store intent therefore fails as it would without the store
        // app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ratePrompt(main).getView().findViewById(R.id.yes_b).performClick();
        idle();
        assertEquals("Google Play is not available.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Inserts 15 expense records of 2 dated today after the first run, then launches a new
     * MainActivity so its start sees them. The rate prompt is expected at this count.
     */
    private static MainActivity withFifteenRecords() {
        AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Locale.US keeps the stored yyyy-MM-dd date in ASCII digits whatever the default locale.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        for (int i = 0; i < 15; i++) {
            Transaction record = new Transaction();
            record.setAmount(2);
            record.setNote("coffee");
            record.setDate(today);
            record.setCategoryId(3);
            record.setType("expense");
            record.setAccountId(1);
            db.insertRecord(record);
        }
        MainActivity main = (MainActivity) AppLauncher.launch();
        idle();
        return main;
    }

    private static ConfirmSupportDialogFragment ratePrompt(MainActivity main) {
        idle();
        // The rate prompt shares the list-dialog tag; null means it is not showing.
        return (ConfirmSupportDialogFragment) main.getSupportFragmentManager().findFragmentByTag("tag_fragment_list_dialog");
    }

    /**
     * Types text into the fill dialog and posts it. It then checks the thanks toast, the last
     * "Google Analytics" log line ("label: " plus the text, so an empty text logs "label: ") and
     * that the dialog has been removed.
     */
    private static void postFeedback(MainActivity main, String text) {
        FillDialogFragment feedback = (FillDialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("tag_fragment_fill_dialog");
        ((EditText) feedback.getView().findViewById(R.id.fill_et)).setText(text);
        feedback.getView().findViewById(R.id.post_b).performClick();
        idle();
        assertEquals("Thank you for your feedback.", ShadowToast.getTextOfLatestToast());
        assertEquals("label: " + text, lastLog("Google Analytics"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("tag_fragment_fill_dialog"));
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Throws IndexOutOfBoundsException when nothing was logged under the tag, which fails the
        // calling test.
        return logs.get(logs.size() - 1).msg;
    }

    private static List<String> rowTitles(ListView drawer) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            TextView title = (TextView) row.findViewById(R.id.parent_item_tv);
            // Rows with sub-items carry parent_item_tv; plain rows have only item_tv, so the
            // lookup falls back to it.
            if (title == null) title = (TextView) row.findViewById(R.id.item_tv);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    private static void menu(MainActivity main, int id) {
        // performIdentifierAction fires the item as if tapped; flags 0 asks for no special
        // handling.
        toolbar(main).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static Toolbar toolbar(MainActivity main) {
        return (Toolbar) main.findViewById(R.id.toolbar_layout);
    }

    private static void idle() {
        // Runs every task already due on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
