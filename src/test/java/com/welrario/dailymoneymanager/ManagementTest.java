/*
 * Exercises the four management screens reached from the drawer's Management sub-rows: accounts,
 * categories, quick picks and recurring transactions. Each is added, edited and deleted through
 * its insert and update screens while the database is checked through DatabaseHelper. Screens are
 * started from the intents Robolectric records. A finished child's result code and intent are
 * handed back to its parent with receiveResult, and the parent's list is asserted only after that
 * hand-off. Rows are located by the visible texts under each adapter view, and the keypad, list
 * and confirmation dialogs are found by fragment tag and clicked through. Further tests cover
 * choices surviving recreation, refusing a type with no categories and the recurring service
 * catching up missed periods.
 */
package com.welrario.dailymoneymanager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.db.DatabaseHelper;
import app.util.AppUtils;
import custom.views.ColorSelectionListView;
import model.Category;
import model.Item;
import model.Account;
import model.RecurringItem;
import model.Transaction;
import services.RecurringService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6-J9: accounts, categories, quick picks and recurrings, opened from the drawer's Management rows. */
@RunWith(RobolectricTestRunner.class)
public class ManagementTest {

    @Test
    public void accountsAreAddedEditedAndDeleted() {
        MainActivity main = AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(main);
        // A monthly recurring on account 2 (Bank Account) is seeded so that deactivating that
        // account can later be seen to pause it.
        db.insertRecurring(recurring("Rent", 4, 2, "month", "2099-01-01"));
        // The only record sits on account 3, Credit Card; after that account is deleted the
        // records table must be empty.
        db.insertRecord(record(3, 3));
        Account cash = db.getAccount(1);
        // An off-palette color for Cash, later checked to survive a save made without picking a
        // color.
        cash.setColor("#444444");
        db.updateAccount(cash);

        AccountManagementActivity screen = (AccountManagementActivity) openManagement(main, R.string.label_accounts);
        ListView list = (ListView) screen.findViewById(R.id.account_lv);
        // Three accounts exist after the first run.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(texts(rowView(list, "Cash")).contains(main.getString(R.string.label_active)));

        // Add: an empty name keeps the screen open; a named default account in USD is saved. A
        // locale without a region leaves the saved currency shown.
        Locale locale = Locale.getDefault();
        // A language-only locale has no country. It is in force only while the insert screen is
        // created and is restored right after.
        Locale.setDefault(new Locale("en"));
        InsertAccountActivity insert = (InsertAccountActivity) add(screen);
        Locale.setDefault(locale);
        // With no region to derive a currency from, the field shows the currency already stored
        // under prefkey_currency.
        assertEquals(PreferenceManager.getDefaultSharedPreferences(main).getString("prefkey_currency", null),
                ((EditText) insert.findViewById(R.id.currency_et)).getText().toString());
        insert.findViewById(R.id.save_b).performClick();
        // Saving with an empty name must keep the screen open and add no account, still 3.
        assertFalse(insert.isFinishing());
        assertEquals(3, db.queryAccounts("select * from accounts").size());
        ((EditText) insert.findViewById(R.id.category_name_et)).setText("Savings");
        pickFromList(insert, insert.findViewById(R.id.currency_et), "USD");
        ((ColorSelectionListView) insert.findViewById(R.id.color_slv)).getItemView(3).performClick();
        ((CheckBox) insert.findViewById(R.id.default_cb)).setChecked(true);
        insert.findViewById(R.id.save_b).performClick();
        // Waits for the insert screen to finish, then delivers its result so the list reloads to 4
        // rows.
        returnResult(insert, screen);
        assertEquals(4, list.getAdapter().getCount());
        Account savings = db.queryAccounts("select * from accounts where name = 'Savings'").get(0);
        assertEquals("USD", savings.getCurrencyCode());
        assertTrue(texts(rowView(list, "Savings")).containsAll(Arrays.asList("USD", "Default")));
        // Palette index 3 of buildHueColors, prefixed with '#', must be the color of the row's
        // swatch background.
        assertEquals(Color.parseColor("#" + AppUtils.buildHueColors()[3]),
                ((ColorDrawable) rowView(list, "Savings").findViewById(R.id.color_v).getBackground()).getColor());
        // The default account id moves to the new account; the fallback 1 applies only if the key
        // were unset.
        assertEquals(savings.getId(), PreferenceManager.getDefaultSharedPreferences(main).getInt("prefkey_default_account_id", 1));

        // The default account can be neither un-defaulted, deactivated nor deleted.
        UpdateAccountActivity update = (UpdateAccountActivity) openRow(screen, list, "Savings");
        assertFalse(update.findViewById(R.id.default_cb).isEnabled());
        assertFalse(update.findViewById(R.id.active_cb).isEnabled());
        // Removing the default account shows nothing to confirm and leaves the screen open; it is
        // finished by hand so it does not linger.
        shadowOf(update).clickMenuItem(R.id.action_remove);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(update.isFinishing());
        update.finish();

        // Deactivating an account pauses its recurrings.
        update = (UpdateAccountActivity) openRow(screen, list, "Bank Account");
        ((CheckBox) update.findViewById(R.id.active_cb)).setChecked(false);
        shadowOf(update).clickMenuItem(R.id.action_save);
        returnResult(update, screen);
        assertTrue(texts(rowView(list, "Bank Account")).contains(main.getString(R.string.label_inactive)));
        // The only recurring is the seeded Rent on account 2, now expected paused.
        assertFalse(db.queryRecurrings("select * from recurrings").get(0).getStatus());

        // Delete asks first, then removes the account with its records.
        update = (UpdateAccountActivity) openRow(screen, list, "Credit Card");
        shadowOf(update).clickMenuItem(R.id.action_remove);
        // Deletion waits for Yes on the confirmation dialog; without it the screen would not
        // finish and returnResult would fail.
        confirm(update);
        returnResult(update, screen);
        // Four accounts drop back to three.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(db.queryRecords("select * from records").isEmpty());

        // Cash's color, off the palette, stays when Cash is saved without picking one.
        update = (UpdateAccountActivity) openRow(screen, list, "Cash");
        shadowOf(update).clickMenuItem(R.id.action_save);
        returnResult(update, screen);
        // Saving without touching the color picker keeps the stored off-palette value instead of
        // replacing it with a palette color.
        assertEquals("#444444", db.getAccount(1).getColor());

        // Saving Bank Account as default makes it active again and moves the default and its currency to it.
        update = (UpdateAccountActivity) openRow(screen, list, "Bank Account");
        ((CheckBox) update.findViewById(R.id.default_cb)).setChecked(true);
        shadowOf(update).clickMenuItem(R.id.action_save);
        returnResult(update, screen);
        assertTrue(texts(rowView(list, "Bank Account")).containsAll(Arrays.asList("Default", main.getString(R.string.label_active))));
        assertFalse(texts(rowView(list, "Savings")).contains("Default"));

        // Back hands "changed" to MainActivity, which switches to the default account.
        screen.onBackPressed();
        // The management screen's result reaches MainActivity, whose current account becomes 2,
        // the new default.
        returnResult(screen, main);
        assertEquals(2, main.getCurrentAccountId());
    }

    @Test
    public void categoriesAreAddedEditedAndDeletedWithTheirRecords() {
        // With the income focus the drawer has no budget row, so Management stands higher up.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefkey_management_focus", "Income").commit();
        MainActivity main = AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(main);
        // One record in category 3 (Food and Drinks), removed with that category later.
        db.insertRecord(record(3, 1));

        CategoryManagementActivity screen = (CategoryManagementActivity) openManagement(main, R.string.label_categories);
        ListView list = (ListView) screen.findViewById(R.id.category_lv);
        // Seven categories exist after the first run.
        assertEquals(7, list.getAdapter().getCount());

        InsertCategoryActivity insert = (InsertCategoryActivity) add(screen);
        ((EditText) insert.findViewById(R.id.category_name_et)).setText("Bonus");
        ((RadioGroup) insert.findViewById(R.id.type_rg)).check(R.id.income_rb);
        ((ColorSelectionListView) insert.findViewById(R.id.color_slv)).getItemView(5).performClick();
        insert.findViewById(R.id.save_b).performClick();
        returnResult(insert, screen);
        assertEquals(8, list.getAdapter().getCount());
        assertTrue(texts(rowView(list, "Bonus")).contains(main.getString(R.string.label_income)));
        Category bonus = db.queryCategories("select * from categories where category_name = 'Bonus'").get(0);
        // The stored color is '#' followed by palette entry 5.
        assertEquals("#" + AppUtils.buildHueColors()[5], bonus.getColor());

        UpdateCategoryActivity update = (UpdateCategoryActivity) openRow(screen, list, "Bonus");
        ((EditText) update.findViewById(R.id.category_name_et)).setText("Prize");
        shadowOf(update).clickMenuItem(R.id.action_save);
        returnResult(update, screen);
        // Renaming keeps the income type chosen on insert.
        assertEquals("income", db.getCategory(bonus.getId()).getType());
        assertEquals("Prize", db.getCategory(bonus.getId()).getName());
        // rowView throws when no row shows "Prize", so this asserts that the list reloaded after
        // the update.
        rowView(list, "Prize");

        // 'Other' keeps its grey, which is off the palette, when saved without picking a color.
        update = (UpdateCategoryActivity) openRow(screen, list, "Other");
        shadowOf(update).clickMenuItem(R.id.action_save);
        returnResult(update, screen);
        // The off-palette grey of 'Other' stays, since no color was picked.
        assertEquals("#aaaaaa", db.getCategory(1).getColor());

        // Deleting asks first; the category's records and quick picks go with it.
        update = (UpdateCategoryActivity) openRow(screen, list, "Food and Drinks");
        shadowOf(update).clickMenuItem(R.id.action_remove);
        confirm(update);
        returnResult(update, screen);
        assertEquals(7, list.getAdapter().getCount());
        assertTrue(db.queryRecords("select * from records").isEmpty());
        // The single seeded quick pick is removed along with the category it belonged to.
        assertTrue(db.queryItems("select * from items").isEmpty());
    }

    @Test
    public void quickPicksAreManagedAndFillANewRecord() {
        MainActivity main = AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(main);
        QuickPickManagementActivity screen = (QuickPickManagementActivity) openManagement(main, R.string.label_quick_picks);
        ListView list = (ListView) screen.findViewById(R.id.item_lv);
        // One quick pick, "Usual Lunch", exists after the first run.
        assertEquals(1, list.getAdapter().getCount());

        // Add: without a price the screen stays; with one the quick pick is saved.
        InsertItemActivity insert = (InsertItemActivity) add(screen);
        ((EditText) insert.findViewById(R.id.item_name_et)).setText("Bus ticket");
        // Saving without a price must keep the screen open.
        insert.findViewById(R.id.save_b).performClick();
        assertFalse(insert.isFinishing());
        // Keys 2 then 5 give a price of 25.
        enterAmount(insert, insert.findViewById(R.id.item_price_tv), 2, 5);
        // Transportation is category 5, as asserted below.
        tap((ViewGroup) insert.findViewById(R.id.category_slv), "Transportation");
        insert.findViewById(R.id.save_b).performClick();
        returnResult(insert, screen);
        assertEquals(2, list.getAdapter().getCount());
        Item bus = db.queryItems("select * from items where name = 'Bus ticket'").get(0);
        // The price is stored as text, hence the parse.
        assertEquals(25, Double.parseDouble(bus.getPrice()), 0);
        assertEquals(5, bus.getCategoryId());

        UpdateItemActivity update = (UpdateItemActivity) openRow(screen, list, "Usual Lunch");
        // Removing a quick pick asks nothing first, unlike accounts and categories.
        shadowOf(update).clickMenuItem(R.id.action_remove);
        returnResult(update, screen);
        update = (UpdateItemActivity) openRow(screen, list, "Bus ticket");
        ((EditText) update.findViewById(R.id.item_name_et)).setText("Bus pass");
        shadowOf(update).clickMenuItem(R.id.action_save);
        returnResult(update, screen);
        // One removed and one renamed leaves a single row.
        assertEquals(1, list.getAdapter().getCount());
        rowView(list, "Bus pass");
        assertEquals("Bus pass", db.queryItems("select * from items").get(0).getName());

        // A new expense record filled from the quick pick.
        screen.onBackPressed();
        // The 700 ms idle lets the back press finish the management screen before the main toolbar
        // is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        shadowOf(main).clickMenuItem(R.id.action_new_expense);
        InsertRecordActivity record = (InsertRecordActivity) AppLauncher.start(shadowOf(main).getNextStartedActivity());
        ((CheckBox) record.findViewById(R.id.quick_pick_cb)).setChecked(true);
        // With quick pick checked, tapping the pick fills the record from it; the saved amount,
        // note, category and type below all come from "Bus pass".
        tap((ViewGroup) record.findViewById(R.id.quick_pick_slv), "Bus pass");
        record.findViewById(R.id.save_b).performClick();
        returnResult(record, main);
        Transaction saved = db.queryRecords("select * from records").get(0);
        assertEquals(25, saved.getAmount(), 0);
        assertEquals("Bus pass", saved.getNote());
        assertEquals(5, saved.getCategoryId());
        assertEquals("expense", saved.getType());
    }

    @Test
    public void recurringsAreAddedEditedAndDeleted() {
        MainActivity main = AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(main);
        RecurringManagementActivity screen = (RecurringManagementActivity) openManagement(main, R.string.label_recurring_transactions);
        ListView list = (ListView) screen.findViewById(R.id.recurring_transaction_lv);
        // No recurrings exist after the first run.
        assertEquals(0, list.getAdapter().getCount());

        InsertRecurringActivity insert = (InsertRecurringActivity) add(screen);
        ((EditText) insert.findViewById(R.id.name_et)).setText("Gym");
        // Saving without an amount must keep the screen open.
        insert.findViewById(R.id.save_b).performClick();
        assertFalse(insert.isFinishing());
        // Keys 3 then 0 give 30.
        enterAmount(insert, insert.findViewById(R.id.amount_tv), 3, 0);
        tap((ViewGroup) insert.findViewById(R.id.category_slv), "Leisure");
        EditText nextEvent = (EditText) insert.findViewById(R.id.next_event_et);
        // The shown date uses the default locale, matching how next_event_et displays it.
        SimpleDateFormat shown = new SimpleDateFormat("dd MMMM yyyy");
        Calendar today = Calendar.getInstance();

        // Yearly: a day of this month up to today comes round again next year.
        pickFromList(insert, insert.findViewById(R.id.periode_et), "Yearly");
        insert.findViewById(R.id.recur_time_et).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The day is capped at 28 so it exists in every month and is never after today. If today
        // is the 30th, the 28th is picked and the expected next event is the 28th of this month
        // one year on.
        int day = Math.min(today.get(Calendar.DAY_OF_MONTH), 28);
        // The year 2001 lies in the past and is ignored; only month and day decide the next event.
        picker.updateDate(2001, today.get(Calendar.MONTH), day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar next = (Calendar) today.clone();
        next.set(Calendar.DAY_OF_MONTH, day);
        next.add(Calendar.YEAR, 1);
        assertEquals(shown.format(next.getTime()), nextEvent.getText().toString());

        // Monthly on the 1st: the 1st of next month.
        pickFromList(insert, insert.findViewById(R.id.periode_et), "Monthly");
        pickFromList(insert, insert.findViewById(R.id.recur_time_et), "1");
        next = (Calendar) today.clone();
        next.set(Calendar.DAY_OF_MONTH, 1);
        // Even on the 1st itself the expected date is the 1st of next month, never today.
        next.add(Calendar.MONTH, 1);
        assertEquals(shown.format(next.getTime()), nextEvent.getText().toString());

        // Weekly on Monday: the first Monday after today.
        pickFromList(insert, insert.findViewById(R.id.periode_et), "Weekly");
        // The weekday's name comes from the default locale's symbols, indexed by Calendar.MONDAY.
        pickFromList(insert, insert.findViewById(R.id.recur_time_et), new DateFormatSymbols().getWeekdays()[Calendar.MONDAY]);
        next = (Calendar) today.clone();
        // The loop adds a day before testing, so on a Monday the expected date is the following
        // Monday, never today.
        do {
            next.add(Calendar.DATE, 1);
        } while (next.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
        assertEquals(shown.format(next.getTime()), nextEvent.getText().toString());
        insert.findViewById(R.id.save_b).performClick();
        returnResult(insert, screen);
        assertTrue(texts(rowView(list, "Gym")).contains(main.getString(R.string.label_active)));
        RecurringItem gym = db.queryRecurrings("select * from recurrings").get(0);
        assertEquals(30, gym.getValue(), 0);
        assertEquals(6, gym.getCategoryId());
        // Weekly recur time is stored as the Calendar weekday number.
        assertEquals(String.valueOf(Calendar.MONDAY), gym.getRecurTime());
        // The next event is stored as yyyy-MM-dd, unlike the shown dd MMMM yyyy.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(next.getTime()), gym.getNextEvent());

        UpdateRecurringActivity update = (UpdateRecurringActivity) openRow(screen, list, "Gym");
        ((EditText) update.findViewById(R.id.name_et)).setText("Pool");
        ((CheckBox) update.findViewById(R.id.active_cb)).setChecked(false);
        shadowOf(update).clickMenuItem(R.id.action_save);
        returnResult(update, screen);
        assertTrue(texts(rowView(list, "Pool")).contains(main.getString(R.string.label_inactive)));
        // Renaming and deactivating leave the next event as it was.
        assertEquals(gym.getNextEvent(), db.getRecurring(gym.getId()).getNextEvent());

        update = (UpdateRecurringActivity) openRow(screen, list, "Pool");
        shadowOf(update).clickMenuItem(R.id.action_remove);
        // Removing a recurring asks nothing first.
        returnResult(update, screen);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(db.queryRecurrings("select * from recurrings").isEmpty());
    }

    @Test
    public void aRecurringKeepsThePeriodChosenWhenTheScreenTurns() {
        MainActivity main = AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(main);
        db.insertRecurring(recurring("Rent", 4, 1, "month", "2099-01-01"));
        RecurringManagementActivity screen = (RecurringManagementActivity) openManagement(main, R.string.label_recurring_transactions);

        shadowOf(screen).clickMenuItem(R.id.action_add);
        ActivityController<InsertRecurringActivity> insert =
                Robolectric.buildActivity(InsertRecurringActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        ((EditText) insert.get().findViewById(R.id.name_et)).setText("Gym");
        // The single key 3 gives an amount of 3, enough to pass the amount check.
        enterAmount(insert.get(), insert.get().findViewById(R.id.amount_tv), 3);
        pickFromList(insert.get(), insert.get().findViewById(R.id.periode_et), "Weekly");
        // recreate destroys and rebuilds the activity as a screen turn does; the chosen Weekly
        // must survive it.
        insert.recreate();
        insert.get().findViewById(R.id.save_b).performClick();
        RecurringItem gym = db.queryRecurrings("select * from recurrings where name = 'Gym'").get(0);
        assertEquals("week", gym.getPeriode());
        // No weekday was picked, and the saved recur time is Calendar.SUNDAY's number.
        assertEquals(String.valueOf(Calendar.SUNDAY), gym.getRecurTime());

        rowView((ListView) screen.findViewById(R.id.recurring_transaction_lv), "Rent").performClick();
        ActivityController<UpdateRecurringActivity> update =
                Robolectric.buildActivity(UpdateRecurringActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        pickFromList(update.get(), update.get().findViewById(R.id.periode_et), "Daily");
        // The Daily choice on the update screen must also survive the rebuild.
        update.recreate();
        shadowOf(update.get()).clickMenuItem(R.id.action_save);
        assertEquals("day", db.getRecurring(1).getPeriode());
        // A daily recurring is saved with "-" as its recur time.
        assertEquals("-", db.getRecurring(1).getRecurTime());
    }

    @Test
    public void aTypeWithoutCategoriesIsNotSaved() {
        MainActivity main = AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(main);
        // Both income categories deleted, as Management's categories screen allows.
        db.deleteCategory(2);
        db.deleteCategory(7);
        // Rent, in expense category 4, is the recurring later switched to income.
        db.insertRecurring(recurring("Rent", 4, 1, "month", "2099-01-01"));

        QuickPickManagementActivity picks = (QuickPickManagementActivity) openManagement(main, R.string.label_quick_picks);
        InsertItemActivity item = (InsertItemActivity) add(picks);
        ((EditText) item.findViewById(R.id.item_name_et)).setText("Tip");
        enterAmount(item, item.findViewById(R.id.item_price_tv), 5);
        ((RadioGroup) item.findViewById(R.id.type_rg)).check(R.id.income_rb);
        item.findViewById(R.id.save_b).performClick();
        // Income with no income category must not save, so the screen stays open.
        assertFalse(item.isFinishing());
        UpdateItemActivity lunch = (UpdateItemActivity) openRow(picks, (ListView) picks.findViewById(R.id.item_lv), "Usual Lunch");
        ((RadioGroup) lunch.findViewById(R.id.type_rg)).check(R.id.income_rb);
        shadowOf(lunch).clickMenuItem(R.id.action_save);
        assertFalse(lunch.isFinishing());
        // The refused update leaves Usual Lunch as an expense.
        assertEquals("expense", db.queryItems("select * from items").get(0).getType());

        // The recurring screen is started directly from an intent rather than through the drawer.
        RecurringManagementActivity recurrings = (RecurringManagementActivity) AppLauncher.start(new Intent(main, RecurringManagementActivity.class));
        InsertRecurringActivity recurring = (InsertRecurringActivity) add(recurrings);
        ((EditText) recurring.findViewById(R.id.name_et)).setText("Tip");
        enterAmount(recurring, recurring.findViewById(R.id.amount_tv), 5);
        ((RadioGroup) recurring.findViewById(R.id.type_rg)).check(R.id.income_rb);
        recurring.findViewById(R.id.save_b).performClick();
        assertFalse(recurring.isFinishing());
        UpdateRecurringActivity rent = (UpdateRecurringActivity) openRow(recurrings, (ListView) recurrings.findViewById(R.id.recurring_transaction_lv), "Rent");
        ((RadioGroup) rent.findViewById(R.id.type_rg)).check(R.id.income_rb);
        shadowOf(rent).clickMenuItem(R.id.action_save);
        assertFalse(rent.isFinishing());
        // The refused update leaves Rent in category 4.
        assertEquals(4, db.queryRecurrings("select * from recurrings").get(0).getCategoryId());
    }

    @Test
    public void theRecurringAlarmCatchesUpEveryMissedPeriod() {
        MainActivity main = AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(main);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String today = day.format(new Date());
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -3);
        // A monthly income recurring on account 2 whose next event lies three months back.
        db.insertRecurring(recurring("Salary", 7, 2, "month", day.format(start.getTime())));
        start = Calendar.getInstance();
        start.add(Calendar.DATE, -14);
        // A weekly recurring paused since 14 days ago.
        RecurringItem paused = recurring("Paper", 3, 1, "week", day.format(start.getTime()));
        paused.setStatus(false);
        db.insertRecurring(paused);

        runRecurringAlarm(main);

        List<Transaction> records = db.queryRecords("select * from records order by date");
        // Monthly catch-up from three months back gives events at months -3, -2, -1 and this
        // month's date, which equals today. That makes 4 records, all from Salary; the paused
        // recurring adds none.
        assertEquals(4, records.size());
        for (Transaction record : records) {
            assertEquals("Salary", record.getNote());
            assertEquals("income", record.getType());
            assertEquals(2, record.getAccountId());
            assertTrue(record.getDate().compareTo(today) <= 0);
        }
        // After catching up, Salary's next event lies after today.
        assertTrue(db.getRecurring(1).getNextEvent().compareTo(today) > 0);
        start.add(Calendar.DATE, 21);
        // The paused recurring's next event is its start plus 21 days, which is one week after
        // today.
        assertEquals(day.format(start.getTime()), db.getRecurring(2).getNextEvent());
    }

    /** Runs the service that MainActivity's daily alarm starts. */
    private static void runRecurringAlarm(MainActivity main) {
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (RecurringService.class.getName().equals(intent.getComponent().getClassName())) {
                RecurringService service = Robolectric.buildService(RecurringService.class, intent).create().get();
                try {
                    Method handle = RecurringService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service, intent);
                } catch (ReflectiveOperationException e) {
                    // Reflection failures become unchecked so the test fails with the cause
                    // attached.
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
        throw new AssertionError("no recurring alarm");
    }

    /**
     * Builds an active recurring worth 500 with recur time "1"; the caller chooses category,
     * account, period and next event.
     */
    private static RecurringItem recurring(String name, int categoryId, int accountId, String periode, String next) {
        RecurringItem item = new RecurringItem();
        item.setName(name);
        item.setCategoryId(categoryId);
        item.setValue(500);
        item.setPeriode(periode);
        item.setRecurTime("1");
        item.setNextEvent(next);
        item.setStatus(true);
        item.setAccountId(accountId);
        return item;
    }

    /**
     * Builds an expense of 9 with a fixed past date; only category and account vary.
     */
    private static Transaction record(int categoryId, int accountId) {
        Transaction record = new Transaction();
        record.setAmount(9);
        record.setNote("note");
        record.setDate("2020-01-01");
        record.setCategoryId(categoryId);
        record.setType("expense");
        record.setAccountId(accountId);
        return record;
    }

    /** Opens the drawer's Management row, taps its sub-row titled titleId and starts that screen. */
    private static Activity openManagement(MainActivity main, int titleId) {
        View management = rowView((ListView) main.findViewById(R.id.left_drawer), main.getString(R.string.label_management));
        // Clicking the parent row expands the Management sub-rows before one of them is tapped.
        management.findViewById(R.id.parent_item_ll).performClick();
        tap((ViewGroup) management.findViewById(R.id.sub_item_container_ll), main.getString(titleId));
        // The 300 ms idle lets the delayed screen start run before the intent is popped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return AppLauncher.start(shadowOf(main).getNextStartedActivity());
    }

    /** Taps the screen's add action and starts the screen it opens. */
    private static Activity add(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.action_add);
        return AppLauncher.start(shadowOf(screen).getNextStartedActivity());
    }

    /** The row of the list whose texts include text: clicked, and the screen it starts. */
    private static Activity openRow(Activity screen, ListView list, String text) {
        rowView(list, text).performClick();
        return AppLauncher.start(shadowOf(screen).getNextStartedActivity());
    }

    /** The adapter's row that shows text. */
    private static View rowView(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with no convert view, so it is never attached to a window.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        // A missing row fails the test right here, which is why a bare rowView call serves as an
        // assertion.
        throw new AssertionError("no row " + text);
    }

    /** The texts of the visible views under view (which need not be attached). */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view is skipped together with all of its children, and empty texts are dropped.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps the child of rows (a CustomListView or the drawer's sub-rows) that shows text. */
    private static void tap(ViewGroup rows, String text) {
        // Only the first child showing the text is tapped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Opens the keypad dialog, types the digits and confirms. */
    private static void enterAmount(AppCompatActivity screen, View opener, int... digits) {
        opener.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View keypad = ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("tag_fragment_insert_number_dialog")).getView();
        for (int digit : digits) {
            // Button ids are resolved by name at runtime, so digit 2 maps to num2_b.
            keypad.findViewById(screen.getResources().getIdentifier("num" + digit + "_b", "id", screen.getPackageName())).performClick();
        }
        keypad.findViewById(R.id.ok_b).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view that opens the list dialog, then the row showing text. */
    private static void pickFromList(AppCompatActivity screen, View opener, String text) {
        opener.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("tag_fragment_list_dialog");
        // Finds the row showing the text in the list dialog and clicks it.
        rowView((ListView) dialog.getView().findViewById(R.id.item_lv), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Yes on the confirmation dialog the screen shows. */
    private static void confirm(AppCompatActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation dialog shares the list-dialog tag.
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("tag_fragment_list_dialog");
        dialog.getView().findViewById(R.id.yes_b).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the child finish and hands its result to the parent that started it. */
    private static void returnResult(Activity child, Activity parent) {
        // The 700 ms idle lets any delayed finish run; the child must be finishing before its
        // result is handed on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(child.isFinishing());
        // The child's own starting intent serves as the request intent, paired with the result
        // code and data it set.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
