/*
 * Runs the settings screen end to end. It is opened from MainActivity's overflow, preference rows
 * are clicked through the screen's ListView, and list-dialog choices are tapped. Effects are then
 * checked in shared preferences, the alarm manager, the database, files under the shadow external
 * storage, and MainActivity's drawer and menu once Settings' result is handed back. External
 * storage is set before each test to the root above the app's backup folder. A local
 * ExchangeRateServer, reached through the http proxy system properties, answers rate requests and
 * is torn down afterwards. Permission prompts are answered by granting storage and cycling the
 * screen; lock-pattern prompts are answered through their activity result.
 */
package com.welrario.dailymoneymanager;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.haibison.android.lockpattern.LockPatternActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import app.db.DatabaseHelper;
import app.util.AppConstants;
import custom.adapter.DrawerListAdapter;
import jxl.Sheet;
import jxl.Workbook;
import model.RecurringItem;
import model.Transaction;
import xchange.ExchangeRateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18-J22: the settings screen and the jobs it starts, opened from MainActivity's overflow. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Started only by the test that opens the exchange rate page and null otherwise, which is why
     * stopRates checks for null.
     */
    private ExchangeRateServer rates;

    @After
    public void stopRates() {
        if (rates != null) rates.stop();
        // The proxy properties send plain http traffic to the local server, so they are cleared
        // after each test, whether or not the server ran.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** The app resolves its storage folders once per process, as a device's storage root stays put. */
    @Before
    public void pinExternalStorage() {
        // Two levels up from the backup folder is the storage root. The folder is created because
        // the shadow doesn't create it, and the state is set to mounted so storage checks pass.
        File root = new File(AppConstants.backupDir).getParentFile().getParentFile();
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void focusAndSwitchesAreStoredAndActOnReturn() throws IOException {
        MainActivity main = AppLauncher.firstRun();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // Opening Budget first shows whether a focus change drops a page that the new focus
        // doesn't offer.
        StatisticsTest.open(main, R.string.label_budget);
        SettingsActivity settings = openSettings(main).get();

        click(settings, "prefkey_management_focus");
        // Row 1 of the focus list stores "Income", and the summary shows the matching entry of
        // array_management_focuses.
        pick(settings, 1);
        assertEquals("Income", prefs.getString("prefkey_management_focus", null));
        assertEquals(main.getResources().getStringArray(R.array.array_management_focuses)[1],
                settings.findPreference("prefkey_management_focus").getSummary());

        click(settings, "prefkey_input_number_popup");
        // The switch defaults to on, so one click turns it off.
        assertFalse(prefs.getBoolean("prefkey_input_number_popup", true));

        click(settings, "prefkey_reminder_notification");
        assertFalse(prefs.getBoolean("prefkey_reminder_notification", true));
        // Turning the reminder off removes its alarm; turning it back on schedules a daily repeat
        // at hour 19.
        assertNull(reminderAlarm());
        click(settings, "prefkey_reminder_notification");
        assertTrue(prefs.getBoolean("prefkey_reminder_notification", false));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(reminderAlarm().triggerAtTime);
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(AlarmManager.INTERVAL_DAY, reminderAlarm().interval);

        close(settings, main);
        // Budget is not offered under Income: Overview shows instead.
        assertPage(main, R.string.label_overview);
        // The toolbar menu follows the focus: a new income is offered, a new expense isn't.
        Menu menu = main.toolbar.getMenu();
        assertNotNull(menu.findItem(R.id.action_new_income));
        assertNull(menu.findItem(R.id.action_new_expense));
        ListView list = (ListView) main.findViewById(R.id.left_drawer);
        List<String> drawer = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.item_tv);
            // Some drawer rows hold their title in parent_item_tv instead of item_tv, so whichever
            // view exists supplies the title.
            drawer.add((title != null ? title : (TextView) row.findViewById(R.id.parent_item_tv)).getText().toString());
        }
        assertTrue(drawer.toString(), drawer.contains(main.getString(R.string.label_history)));
        assertFalse(drawer.toString(), drawer.contains(main.getString(R.string.label_budget)));
        // Back to "Expense and Income" from Exchange rate: the page stays, its row moves down.
        rates = new ExchangeRateServer(Collections.<String, Double>emptyMap());
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(rates.getPort()));
        StatisticsTest.open(main, R.string.label_exchange_rate);
        settings = openSettings(main).get();
        click(settings, "prefkey_management_focus");
        // Row 2 of the focus list returns to expense and income. The exchange rate page is offered
        // there too, so it stays selected.
        pick(settings, 2);
        close(settings, main);
        assertPage(main, R.string.label_exchange_rate);
        menu = main.toolbar.getMenu();

        // The keypad switch acts: a new income opens without the number pad.
        menu.performIdentifierAction(R.id.action_new_income, 0);
        Activity insert = AppLauncher.start(shadowOf(main).getNextStartedActivity());
        // Two seconds is enough for any delayed keypad popup, which still must not appear after
        // the earlier switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(((InsertRecordActivity) insert).getSupportFragmentManager().findFragmentByTag("tag_fragment_insert_number_dialog"));
    }

    @Test
    public void aboutAndFaqRowsOpenTheirScreens() {
        SettingsActivity settings = openSettings(AppLauncher.firstRun()).get();
        click(settings, "prefkey_about_this_app");
        // Settings starts these screens itself; the intent is taken from the shadow and launched
        // by hand.
        Activity about = AppLauncher.start(shadowOf(settings).getNextStartedActivity());
        assertTrue(about instanceof AboutActivity);
        assertTrue(AppLauncher.texts(about.getWindow().getDecorView()).contains(about.getString(R.string.title_about)));
        click(settings, "prefkey_faq");
        Activity faq = AppLauncher.start(shadowOf(settings).getNextStartedActivity());
        assertTrue(faq instanceof FaqActivity);
        assertTrue(AppLauncher.texts(faq.getWindow().getDecorView()).contains(faq.getString(R.string.title_faq)));
    }

    @Test
    public void startupLockIsCreatedChangedAndAskedForAtStart() {
        MainActivity main = AppLauncher.firstRun();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        SettingsActivity settings = openSettings(main).get();

        click(settings, "prefkey_startup_lock");
        // Choice 0 of the lock dialog sets or changes the pattern. The request codes tell the
        // steps apart: 10 for a new pattern, 11 to check the old one before a change, 12 to check
        // before disabling, and 13 for MainActivity's check at start.
        pick(settings, 0);
        // The lock screen takes the pattern as typed digits, and the preference stores the same
        // string.
        answerPattern(settings, 10, "1235");
        assertEquals("1235", prefs.getString("prefkey_startup_lock", ""));
        assertEquals(settings.getString(R.string.label_active), settings.findPreference("prefkey_startup_lock").getSummary());

        // Change: a wrong old pattern changes nothing; the right one, then a new one.
        click(settings, "prefkey_startup_lock");
        pick(settings, 0);
        answerPattern(settings, 11, "4321");
        // A wrong old pattern must not lead on to a new-pattern screen. peek leaves the queue
        // untouched.
        ShadowActivity.IntentForResult next = shadowOf(settings).peekNextStartedActivityForResult();
        assertFalse(next != null && next.intent.getComponent().getClassName().equals(LockPatternActivity.class.getName()));
        click(settings, "prefkey_startup_lock");
        pick(settings, 0);
        answerPattern(settings, 11, "1235");
        answerPattern(settings, 10, "98765");
        assertEquals("98765", prefs.getString("prefkey_startup_lock", ""));

        // At start MainActivity asks for it: right goes on, wrong or cancelled closes the app.
        assertFalse(startLocked("98765").isFinishing());
        assertTrue(startLocked("1235").isFinishing());
        assertTrue(startLocked(null).isFinishing());

        // Disable: the pattern, then it is cleared.
        click(settings, "prefkey_startup_lock");
        pick(settings, 1);
        answerPattern(settings, 12, "98765");
        // Disabling stores an empty string rather than removing the key, since the null default
        // isn't what comes back.
        assertEquals("", prefs.getString("prefkey_startup_lock", null));
        assertEquals(settings.getString(R.string.label_inactive), settings.findPreference("prefkey_startup_lock").getSummary());
    }

    @Test
    public void backupIsWrittenWithSettingsAndRestoredFromThePickedFile() throws IOException {
        MainActivity main = AppLauncher.firstRun();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        DatabaseHelper db = new DatabaseHelper(main);
        db.insertRecord(record(25, "2024-01-15", 3, "expense", 1, 0, 0, "lunch"));
        Calendar past = Calendar.getInstance();
        past.add(Calendar.MONTH, -2);
        // A monthly recurring item whose next event is two months back, so the restore must move
        // it past today.
        RecurringItem rent = new RecurringItem();
        rent.setName("rent");
        rent.setCategoryId(4);
        rent.setValue(300);
        rent.setPeriode("month");
        rent.setRecurTime("");
        // %tF formats the calendar as yyyy-MM-dd.
        rent.setNextEvent(String.format("%tF", past));
        rent.setStatus(true);
        rent.setAccountId(1);
        db.insertRecurring(rent);
        prefs.edit().putString("prefkey_management_focus", "Expense").commit();
        SettingsActivity settings = openSettings(main).get();

        // A backup folder that can't be written to reports the failure.
        File auto = new File(Environment.getExternalStorageDirectory(), "DailyMoneyManager/backups/auto");
        auto.getParentFile().mkdirs();
        new FileWriter(auto).close();
        click(settings, "prefkey_backup");
        // Choice 1 of the backup dialog makes a backup; choice 0, used by restoreFrom, restores
        // one.
        pick(settings, 1);
        assertEquals(settings.getString(R.string.description_backup_fail), ShadowToast.getTextOfLatestToast());
        // Removing the blocking file lets the next backup create the folder.
        auto.delete();

        click(settings, "prefkey_backup");
        pick(settings, 1);
        assertEquals(settings.getString(R.string.description_backup_success), ShadowToast.getTextOfLatestToast());
        File[] backups = new File(Environment.getExternalStorageDirectory(), "DailyMoneyManager/backups/auto").listFiles();
        assertEquals(1, backups.length);
        assertTrue(backups[0].getName().endsWith(".dailymonmgr"));
        // The backup opens as an SQLite database. Its settings table holds the preferences in the
        // first column of its first row, where the focus value appears quoted.
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(backups[0].getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor row = copy.rawQuery("select * from settings", null);
        assertTrue(row.moveToFirst());
        assertTrue(row.getString(0), row.getString(0).contains("\"Expense\""));
        row.close();
        copy.close();

        // Later changes, undone by the restore.
        db.insertRecord(record(40, "2024-02-01", 3, "expense", 1, 0, 0, "dinner"));
        prefs.edit().putString("prefkey_management_focus", "Income").commit();
        // A file that is not a backup, at the storage root; restoreFrom asserts that the picker
        // doesn't list it.
        new FileWriter(new File(Environment.getExternalStorageDirectory(), "notes.txt")).close();

        restoreFrom(settings, "DailyMoneyManager", "backups", "auto", backups[0].getName());
        assertEquals(settings.getString(R.string.description_restore_success), ShadowToast.getTextOfLatestToast());
        // Only the lunch record from before the backup remains; the dinner added later is gone.
        assertEquals(1, db.queryRecords("select * from records").size());
        assertEquals("Expense", prefs.getString("prefkey_management_focus", null));
        RecurringItem caughtUp = db.queryRecurrings("select * from recurrings").get(0);
        // Comparing the strings works because yyyy-MM-dd sorts in date order.
        assertTrue(caughtUp.getNextEvent().compareTo(String.format("%tF", Calendar.getInstance())) > 0);
        close(settings, main);
        // Back in MainActivity, the restored Expense focus removes the new-income item.
        assertNull(main.toolbar.getMenu().findItem(R.id.action_new_income));
    }

    @Test
    public void restoreOfAFileWithoutSettingsKeepsTheCurrentOnes() throws IOException {
        MainActivity main = AppLauncher.firstRun();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        DatabaseHelper db = new DatabaseHelper(main);
        File old = new File(Environment.getExternalStorageDirectory(), "old.dailymonmgr");
        // The live database file is copied as it is, before any record or preference is changed,
        // to serve as a restore file with no saved settings.
        java.nio.file.Files.copy(main.getDatabasePath(db.getDatabaseName()).toPath(), old.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        db.insertRecord(record(25, "2024-01-15", 3, "expense", 1, 0, 0, "lunch"));
        // Settings that point at account 99 and currency XYZ, neither of which the restored data
        // has.
        prefs.edit().putString("prefkey_management_focus", "Income").putInt("prefkey_default_account_id", 99)
                .putString("prefkey_currency", "XYZ").commit();
        SettingsActivity settings = openSettings(main).get();

        restoreFrom(settings, old.getName());

        assertEquals(settings.getString(R.string.description_restore_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.queryRecords("select * from records").size());
        // The focus survives because the file carries no settings to replace it.
        assertEquals("Income", prefs.getString("prefkey_management_focus", null));
        // An account and a currency the data lacks give way to the first ones it has.
        assertEquals(1, prefs.getInt("prefkey_default_account_id", 0));
        assertEquals(db.getCurrencies().get(0), prefs.getString("prefkey_currency", null));
    }

    @Test
    public void exportWritesEachMonthWithItsRowsAndTotal() throws Exception {
        MainActivity main = AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(main);
        db.insertRecord(record(25, "2024-01-15", 3, "expense", 1, 0, 0, "lunch"));
        db.insertRecord(record(100, "2024-01-20", 7, "income", 2, 0, 0, "pay"));
        // Transfers use category 0 and account 0, with the source and target accounts in from and
        // to.
        db.insertRecord(record(10, "2024-02-03", 0, "transfer", 0, 1, 2, "move"));
        // A transfer whose source account was deleted later.
        db.insertRecord(record(4, "2023-12-05", 0, "transfer", 0, 3, 2, "gone"));
        // Deleting account 3 after its transfer leaves the record with a missing source, which is
        // exported as NULL.
        db.deleteAccount(3);
        ActivityController<SettingsActivity> controller = openSettings(main);

        click(controller.get(), "prefkey_export");
        startAsked(controller);
        // The export runs off the main thread, so the loop sleeps real time and drains the looper,
        // up to 200 rounds of 20 ms, until a toast appears.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(main.getString(R.string.description_export_success), ShadowToast.getTextOfLatestToast());
        // Coming back to Settings later exports nothing again.
        controller.pause().resume();
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(1, ShadowToast.shownToastCount());

        Workbook book = Workbook.getWorkbook(new File(Environment.getExternalStorageDirectory(), "DailyMoneyManager/export/export.xls"));
        Sheet sheet = book.getSheet("Daily Records");
        // Months run newest first, and days newest first within a month. Expenses are negative and
        // the transfer adds nothing, so January totals 100 − 25 = 75 and February 0.
        String[][] expected = {
                {"February 2024"},
                {"day 03", "-", "Cash -> Bank Account", "10", "move"},
                {"TOTAL", "", "", "0"},
                {""},
                {"January 2024"},
                {"day 20", "Job", "Bank Account", "100", "pay"},
                {"day 15", "Food and Drinks", "Cash", "-25", "lunch"},
                {"TOTAL", "", "", "75"},
                {""},
                {"December 2023"},
                {"day 05", "-", "NULL -> Bank Account", "4", "gone"}};
        for (int r = 0; r < expected.length; r++) {
            for (int c = 0; c < expected[r].length; c++) {
                // Cells past the sheet's column count compare as empty, which lets the blank
                // separator rows pass.
                assertEquals("row " + r, expected[r][c], c < sheet.getColumns() ? sheet.getCell(c, r).getContents() : "");
            }
        }
        book.close();
    }

    @Test
    public void exportEndingAfterSettingsIsGoneStillReports() {
        MainActivity main = AppLauncher.firstRun();
        ActivityController<SettingsActivity> controller = openSettings(main);
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work is collected in the list instead of running, so it can be run by hand
        // after Settings is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(background::add);

        click(controller.get(), "prefkey_export");
        startAsked(controller);
        controller.pause().stop().destroy();
        // The list is copied before the loop, since running a task may add more work to it.
        for (Runnable task : new ArrayList<>(background)) {
            task.run();
        }
        idle();
        // The success toast still shows although the screen that started the export is gone.
        assertEquals(main.getString(R.string.description_export_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetClearsDataAndSettingsThenOpensFirstRun() {
        MainActivity main = AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(main);
        db.insertRecord(record(25, "2024-01-15", 3, "expense", 1, 0, 0, "lunch"));
        SettingsActivity settings = openSettings(main).get();

        click(settings, "prefkey_reset");
        // Reset asks for confirmation in a list dialog, and yes_b confirms.
        DialogFragment confirm = (DialogFragment) settings.getFragmentManager().findFragmentByTag("tag_fragment_list_dialog");
        confirm.getView().findViewById(R.id.yes_b).performClick();
        idle();

        assertEquals(0, db.queryRecords("select * from records").size());
        assertEquals(0, db.queryAccounts("select * from accounts").size());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getAll().isEmpty());
        // The intent Settings starts after the reset leads back to the currency setup screen.
        Activity next = AppLauncher.follow(shadowOf(settings).getNextStartedActivity());
        assertTrue(next instanceof InitiateCurrencyActivity);
    }

    private static Transaction record(double amount, String date, int category, String type, int account,
                                      int from, int to, String note) {
        Transaction record = new Transaction();
        record.setAmount(amount);
        record.setDate(date);
        record.setCategoryId(category);
        record.setType(type);
        record.setAccountId(account);
        record.setTransferFrom(from);
        record.setTransferTo(to);
        record.setNote(note);
        return record;
    }

    /** Answers the pattern screen the caller opened under requestCode: typed digits and OK, or Cancel for null. */
    private static void answerPattern(Activity caller, int requestCode, String digits) {
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        // The request code tells which lock step is being answered.
        assertEquals(requestCode, asked.requestCode);
        LockPatternActivity lock = Robolectric.buildActivity(LockPatternActivity.class, asked.intent).setup().get();
        if (digits == null) {
            // button2 cancels and button1 confirms. Either way, the lock activity's result is
            // handed back to the caller by hand.
            lock.findViewById(android.R.id.button2).performClick();
        } else {
            ((EditText) lock.findViewById(android.R.id.edit)).setText(digits);
            lock.findViewById(android.R.id.button1).performClick();
        }
        shadowOf(caller).receiveResult(asked.intent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        idle();
    }

    /** A start from the launcher with a lock set: MainActivity asks, the pattern is answered. */
    private static MainActivity startLocked(String digits) {
        // A launcher start aimed at InitiateCurrencyActivity. With setup already done, it goes on
        // to start MainActivity, which then asks for the pattern.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), InitiateCurrencyActivity.class.getName());
        MainActivity main = (MainActivity) AppLauncher.start(shadowOf(AppLauncher.start(intent)).getNextStartedActivity());
        answerPattern(main, 13, digits);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return main;
    }

    /** Resumes a screen whose permission request the user granted. */
    private static <T extends Activity> ActivityController<T> startAsked(ActivityController<T> controller) {
        // Checks that write storage was the permission asked for, grants read and write, then
        // pauses and resumes the screen so it checks again and continues.
        idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        controller.pause().resume();
        idle();
        return controller;
    }

    /** Backup → Restore: the file picker, granted storage, browsed to the file; Restore hands it back. */
    private static void restoreFrom(SettingsActivity settings, String... path) {
        click(settings, "prefkey_backup");
        pick(settings, 0);
        Intent request = shadowOf(settings).getNextStartedActivity();
        // The picker also asks for storage before it lists files.
        SelectFileActivity picker = startAsked(Robolectric.buildActivity(SelectFileActivity.class, request).setup()).get();
        for (String name : path) {
            // At every level browsed, the picker must not list notes.txt.
            assertFalse(fileNames(picker).contains("notes.txt"));
            tapFile(picker, name);
        }
        // The picker's save_b confirms the selected file.
        picker.findViewById(R.id.save_b).performClick();
        shadowOf(settings).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    private static List<String> fileNames(SelectFileActivity picker) {
        ListView list = (ListView) picker.findViewById(R.id.file_lv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.path_tv)).getText().toString());
        }
        return names;
    }

    private static void tapFile(SelectFileActivity picker, String name) {
        ListView list = (ListView) picker.findViewById(R.id.file_lv);
        int i = fileNames(picker).indexOf(name);
        assertTrue(name + " in " + fileNames(picker), i >= 0);
        list.getAdapter().getView(i, null, list).performClick();
        idle();
    }

    /** The reminder's repeating alarm (NotifyService), or null. */
    private static ShadowAlarmManager.ScheduledAlarm reminderAlarm() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // The alarm is picked by the service its pending intent targets, so other alarms are
            // ignored.
            if (intent.getComponent().getClassName().endsWith(".NotifyService")) {
                return alarm;
            }
        }
        return null;
    }

    private static void idle() {
        // Runs everything due on the main looper without moving the clock, unlike the timed idles
        // used elsewhere.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Overflow → Settings, as the user opens it from MainActivity. */
    static ActivityController<SettingsActivity> openSettings(MainActivity main) {
        // The 100 ms lets posted work finish so the toolbar menu is in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Menu item id 0 is the Settings entry.
        main.toolbar.getMenu().performIdentifierAction(0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        AppLauncher.signAsDebugBuild();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        idle();
        return settings;
    }

    /** Back from Settings: its result goes to MainActivity (request 6). */
    static void close(SettingsActivity settings, MainActivity main) {
        settings.onBackPressed();
        // A new intent for the same component stands for the one MainActivity started, so the
        // result reaches its Settings request.
        shadowOf(main).receiveResult(new Intent(main, SettingsActivity.class),
                shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        idle();
    }

    /** A tap on the preference row with the given key. */
    static void click(PreferenceActivity settings, String key) {
        ListView list = settings.getListView();
        Preference preference = settings.findPreference(key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matched by object identity, and each match gets a click at its position with no row
            // view.
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** The page shown is the one titled label, and the drawer highlights its row. */
    private static void assertPage(MainActivity main, int label) {
        // The page is known by the title argument it was created with, and the drawer's selected
        // index must name the same label.
        assertEquals(main.getString(label), StatisticsTest.page(main).getArguments().getString("title"));
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        assertEquals(main.getString(label), drawer.getAdapter().getItem(((DrawerListAdapter) drawer.getAdapter()).getSelectedIndex()));
    }

    /** A tap on row index of the list dialog that is showing. */
    private static void pick(Activity activity, int index) {
        // List dialogs are framework DialogFragments, so they are found on the activity's
        // framework fragment manager by their shared tag.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("tag_fragment_list_dialog");
        ListView items = (ListView) dialog.getView().findViewById(R.id.item_lv);
        items.getAdapter().getView(index, null, items).performClick();
        idle();
    }
}
