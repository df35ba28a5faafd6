/*
 * Exercises adding, editing and deleting records through InsertRecordActivity and
 * UpdateRecordActivity. It checks both what lands in the records table, via DatabaseHelper, and
 * what the overview and history screens then show. Each test starts from AppLauncher.firstRun(),
 * seeds the database directly where needed, and drives the screens by clicking keypad, save and
 * menu views. Results from the editor screens are handed back to MainActivity with receiveResult.
 * The keypad, save, info-dialog, row, date and looper helpers are package-private so other tests
 * in the package can reuse them. Waiting always means advancing the main looper's simulated clock.
 */
package com.welrario.dailymoneymanager;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import app.db.DatabaseHelper;
import app.util.AppUtils;
import custom.dialog.AlertDialogFragment;
import custom.dialog.NumberInputDialog;
import custom.views.CategorySelectionListView;
import custom.views.QuickPickSelectionListView;
import model.Account;
import model.Item;
import model.Transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 add an expense or income record, J4 edit or delete it from the history. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    @Test
    public void addExpenseWithKeypadFromToolbarStoresItAndOverviewShowsNewBalance() {
        MainActivity main = AppLauncher.firstRun();
        shadowOf(main).clickMenuItem(R.id.action_new_expense);
        // The toolbar item starts the editor for a result. Its intent is kept so that the same
        // request can be answered with receiveResult further down.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        InsertRecordActivity insert = (InsertRecordActivity) AppLauncher.start(intent);
        idle(700); // the reveal ends and the keypad opens (prefkey_input_number_popup defaults on)

        // 12,5 × 2 = 25 is applied when equals is pressed, then minus 5 continues from that
        // result, so OK leaves 20, the 20.0 asserted on the stored amount.
        keys(insert, R.id.num1_b, R.id.num2_b, R.id.coma_b, R.id.num5_b, R.id.multiplication_b,
                R.id.num2_b, R.id.equals_b, R.id.minus_b, R.id.num5_b, R.id.ok_b);
        ((EditText) insert.findViewById(R.id.note_et)).setText("lunch");
        CategorySelectionListView categories = (CategorySelectionListView) insert.findViewById(R.id.category_slv);
        // The second category is picked, and the expected id is read back from the same list, so
        // the test does not depend on the starter category order.
        categories.getItemView(1).performClick();
        pickDate(insert);
        assertEquals("2024-03-15", ((EditText) insert.findViewById(R.id.date_et)).getText().toString());
        save(insert);

        // Exactly one row shows the save inserted the record once.
        List<Transaction> records = new DatabaseHelper(insert).queryRecords("select * from records");
        assertEquals(1, records.size());
        Transaction record = records.get(0);
        assertEquals(20.0, record.getAmount(), 0);
        assertEquals("expense", record.getType());
        assertEquals("lunch", record.getNote());
        assertEquals("2024-03-15", record.getDate());
        assertEquals(categories.getItemList().get(1).getId(), record.getCategoryId());
        // No account was chosen on screen, so the record takes the default account.
        assertEquals(AppUtils.getDefaultAccountId(insert), record.getAccountId());
        assertTrue(insert.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(insert).getResultCode());

        // Hands the editor's result back to MainActivity by hand, which is what makes the overview
        // reload before its texts are read.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(insert).getResultIntent());
        idle(0);
        List<String> texts = AppLauncher.texts(main.getWindow().getDecorView());
        // The balance value is the text right after its label in the overview's text order. It
        // equals -20 in the default account's currency.
        assertEquals(texts.get(texts.indexOf(main.getString(R.string.label_total_balance)) + 1),
                AppUtils.formatAmount("-20", main_currency(insert)));
    }

    @Test
    public void keypadKeepsTheCurrencyDecimalsAndNineDigitsThenZeroAndInactiveAccountAreRefused() {
        MainActivity main = AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(main);
        Account account = db.getAccount(AppUtils.getDefaultAccountId(main));
        // JPY amounts carry no decimals, which is why the comma key on the keypad is disabled
        // below.
        account.setCurrencyCode("JPY");
        db.updateAccount(account);
        // Opened directly as an income rather than through the toolbar, so nothing waits for its
        // result.
        Intent intent = new Intent(main, InsertRecordActivity.class).putExtra("is_income", true);
        InsertRecordActivity insert = (InsertRecordActivity) AppLauncher.start(intent);
        idle(700);
        NumberInputDialog keypad = (NumberInputDialog) insert.getSupportFragmentManager()
                .findFragmentByTag("tag_fragment_insert_number_dialog");
        assertFalse(keypad.getView().findViewById(R.id.coma_b).isEnabled());
        // Ten digits are pressed, but the amount keeps nine: 123456789 ÷ 4 = 30864197.25, shown in
        // JPY with no decimals as 30864197.
        keys(insert, R.id.num1_b, R.id.num2_b, R.id.num3_b, R.id.num4_b, R.id.num5_b, R.id.num6_b,
                R.id.num7_b, R.id.num8_b, R.id.num9_b, R.id.num1_b, R.id.divide_b, R.id.num4_b, R.id.ok_b);
        TextView amount = (TextView) insert.findViewById(R.id.amount_tv);
        assertEquals(AppUtils.formatAmount("30864197", model.view.CurrencyUnit.fromCode(main, "JPY")), amount.getText().toString());

        // Tapping the amount reopens the keypad on the current value.
        amount.performClick();
        idle(0);
        // Subtracts 99999999 (eight nines) from 30864197, which leaves no positive amount. Saving
        // is then refused, and the empty-value text appears among the screen's own view texts.
        keys(insert, R.id.minus_b, R.id.num9_b, R.id.num9_b, R.id.num9_b, R.id.num9_b, R.id.num9_b,
                R.id.num9_b, R.id.num9_b, R.id.num9_b, R.id.equals_b, R.id.ok_b);
        save(insert);
        assertTrue(AppLauncher.texts(insert.getWindow().getDecorView())
                .contains(insert.getString(R.string.description_item_value_empty)));

        // With a valid amount of 7, the inactive account alone now blocks the save: the info
        // dialog shows, nothing is written and the screen stays open.
        account.setStatus("account_status_inactive");
        db.updateAccount(account);
        insert = (InsertRecordActivity) AppLauncher.start(intent);
        idle(700);
        keys(insert, R.id.num7_b, R.id.ok_b);
        save(insert);
        assertInfo(insert, R.string.description_account_inactive);
        assertEquals(0, db.queryRecords("select * from records").size());
        assertFalse(insert.isFinishing());
    }

    @Test
    public void quickPickFillsAmountAccountAndNoteWithoutKeypadWhenPopupIsOff() {
        MainActivity main = AppLauncher.firstRun();
        // commit() writes synchronously, so the editor started next already sees the keypad popup
        // turned off.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("prefkey_input_number_popup", false).commit();
        DatabaseHelper db = new DatabaseHelper(main);
        Item rent = item("Rent", "700", 4); // after the starter quick pick "Usual Lunch", 4
        db.insertItem(rent);
        // The reminder notification's "add expense" action, handled by MainActivity.
        InsertRecordActivity insert = (InsertRecordActivity) AppLauncher.follow(new Intent(main, MainActivity.class)
                .setAction("com.welrario.dailymoneymanager.services.NotificationActionReceiver.ACTION_CLICK_ADD_EXPENSE"));
        idle(700);
        // With the popup off, no keypad fragment is attached when the editor opens.
        assertNull(insert.getSupportFragmentManager().findFragmentByTag("tag_fragment_insert_number_dialog"));

        ((CheckBox) insert.findViewById(R.id.quick_pick_cb)).setChecked(true);
        // Checking the box alone fills the note and the amount from the first quick pick, with no
        // list click.
        assertEquals("Usual Lunch", ((EditText) insert.findViewById(R.id.note_et)).getText().toString());
        assertEquals(AppUtils.formatAmount("4", main_currency(insert)), ((TextView) insert.findViewById(R.id.amount_tv)).getText().toString());
        ((QuickPickSelectionListView) insert.findViewById(R.id.quick_pick_slv)).getItemView(1).performClick();
        assertEquals("Rent", ((EditText) insert.findViewById(R.id.note_et)).getText().toString());
        save(insert);

        Transaction record = db.queryRecords("select * from records").get(0);
        assertEquals(700.0, record.getAmount(), 0);
        assertEquals("Rent", record.getNote());
        // The category is the quick pick's 4, since none was chosen on screen.
        assertEquals(4, record.getCategoryId());
        // The account also comes from the item, which item() sets to the default account.
        assertEquals(rent.getAccountId(), record.getAccountId());
    }

    @Test
    public void historyRowOpensPrefilledEditorThatSavesThenDeletes() {
        MainActivity main = AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(main);
        // record() dates the record today, which is why the editor shows the today label instead
        // of a date.
        db.insertRecord(record(12.5, "taxi"));
        // Calls the drawer's click handler directly with the History position, passing null for
        // the view argument.
        main.onItemClick(AppUtils.getManagementTabTitles(main).indexOf(main.getString(R.string.label_history)), null);
        idle(0);

        RecyclerView history = (RecyclerView) main.findViewById(R.id.history_rv);
        clickRow(history, "taxi");
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        UpdateRecordActivity update = (UpdateRecordActivity) AppLauncher.start(intent);
        assertEquals("taxi", ((EditText) update.findViewById(R.id.note_et)).getText().toString());
        // A record dated today is shown with the today label in the date field.
        assertEquals(update.getString(R.string.label_today), ((EditText) update.findViewById(R.id.date_et)).getText().toString());

        ((TextView) update.findViewById(R.id.amount_tv)).performClick();
        idle(0);
        // Addition then 2, applied to the prefilled 12.5, gives 14.5 after OK.
        keys(update, R.id.addition_b, R.id.num2_b, R.id.ok_b);
        ((EditText) update.findViewById(R.id.note_et)).setText("bus");
        // The edit screen saves from its menu item, while save() uses the insert screen's action
        // bar button.
        shadowOf(update).clickMenuItem(R.id.action_save);
        idle(700);
        Transaction saved = db.queryRecords("select * from records").get(0);
        assertEquals(14.5, saved.getAmount(), 0);
        assertEquals("bus", saved.getNote());
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(update).getResultIntent());
        idle(0);
        // The history list reloads once the result arrives, so the edited note appears as a row.
        assertNotNull(findRow(history, "bus"));

        clickRow(history, "bus");
        intent = shadowOf(main).getNextStartedActivityForResult().intent;
        update = (UpdateRecordActivity) AppLauncher.start(intent);
        shadowOf(update).clickMenuItem(R.id.action_remove);
        idle(700);
        assertEquals(0, db.queryRecords("select * from records").size());
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(update).getResultIntent());
        idle(0);
        // After the delete result arrives, the reloaded list has no row with the note.
        assertEquals(null, findRow(history, "bus"));
    }

    @Test
    public void editorKeepsThePickedCategoryAndDateWhenRecreated() {
        MainActivity main = AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(main);
        db.insertRecord(record(3, "tea"));
        Transaction record = db.queryRecords("select * from records").get(0);
        ActivityController<UpdateRecordActivity> controller = Robolectric.buildActivity(UpdateRecordActivity.class,
                new Intent(main, UpdateRecordActivity.class).putExtra("record", record)).setup();
        CategorySelectionListView categories = (CategorySelectionListView) controller.get().findViewById(R.id.category_slv);
        // record() uses category 3. Picking whichever of the first two entries is not 3 makes the
        // click really change the category.
        int picked = categories.getItemList().get(0).getId() == 3 ? 1 : 0;
        categories.getItemView(picked).performClick();
        pickDate(controller.get());

        // recreate() destroys and rebuilds the editor, so the save that follows must use the
        // category and date restored from saved state. The old categories view is still read only
        // to get the expected id.
        controller.recreate();
        shadowOf(controller.get()).clickMenuItem(R.id.action_save);
        idle(700);
        Transaction saved = db.queryRecords("select * from records").get(0);
        assertEquals(categories.getItemList().get(picked).getId(), saved.getCategoryId());
        assertEquals("2024-03-15", saved.getDate());
    }

    @Test
    public void editAndDeleteAreRefusedWhileTheAccountIsInactive() {
        MainActivity main = AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(main);
        Transaction record = record(3, "tea");
        // insertRecord's returned row id is set on the record so that the editor targets the
        // stored row.
        record.setId((int) db.insertRecord(record));
        Account account = db.getAccount(record.getAccountId());
        account.setStatus("account_status_inactive");
        db.updateAccount(account);

        UpdateRecordActivity update = (UpdateRecordActivity) AppLauncher.start(
                new Intent(main, UpdateRecordActivity.class).putExtra("record", record));
        shadowOf(update).clickMenuItem(R.id.action_remove);
        // Remove is refused with the inactive-account message, and the dialog is dismissed before
        // the next click.
        assertInfo(update, R.string.description_account_inactive);
        shadowOf(update).clickMenuItem(R.id.action_save);
        idle(700);
        // Save is refused as well: the row with note "tea" is still there and the editor stays
        // open.
        assertEquals(1, db.queryRecords("select * from records where note='tea'").size());
        assertFalse(update.isFinishing());
    }

    /**
     * Builds an expense in category 3 on the default account, dated today in yyyy-MM-dd, the form
     * the date assertions compare against. The id is left unset.
     */
    private static Transaction record(double amount, String note) {
        Transaction r = new Transaction();
        r.setAmount(amount);
        r.setNote(note);
        r.setDate(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
        r.setCategoryId(3);
        r.setType("expense");
        r.setAccountId(AppUtils.getDefaultAccountId(org.robolectric.RuntimeEnvironment.getApplication()));
        return r;
    }

    private static Item item(String name, String price, int categoryId) {
        Item item = new Item();
        item.setName(name);
        item.setPrice(price);
        item.setCategoryId(categoryId);
        item.setType("expense");
        item.setAccountId(AppUtils.getDefaultAccountId(org.robolectric.RuntimeEnvironment.getApplication()));
        return item;
    }

    /**
     * The default account's currency, used to format expected amounts the way the screens format
     * them.
     */
    private static model.view.CurrencyUnit main_currency(Activity activity) {
        return new DatabaseHelper(activity).getAccount(AppUtils.getDefaultAccountId(activity)).getCurrency();
    }

    /**
     * Finds the keypad by its fragment tag and clicks each key in order. A missing keypad gives a
     * NullPointerException. The idle runs once after all keys.
     */
    static void keys(AppCompatActivity activity, int... ids) {
        NumberInputDialog keypad = (NumberInputDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("tag_fragment_insert_number_dialog");
        for (int id : ids) {
            keypad.getView().findViewById(id).performClick();
        }
        idle(0);
    }

    static void save(AppCompatActivity activity) {
        // The save button sits in the action bar's custom view. The 700 ms idle lets work posted
        // by the save run before the caller checks the database or the finishing state.
        activity.getSupportActionBar().getCustomView().findViewById(R.id.save_b).performClick();
        idle(700);
    }

    static void assertInfo(AppCompatActivity activity, int content) {
        // Idles first so the dialog fragment is attached. Its OK button then dismisses it so it
        // doesn't sit over later clicks.
        idle(0);
        AlertDialogFragment info = (AlertDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("tag_fragment_list_dialog");
        assertTrue(AppLauncher.texts(info.getView()).contains(activity.getString(content)));
        info.getView().findViewById(R.id.ok_b).performClick();
        idle(0);
    }

    private static void clickRow(RecyclerView list, String text) {
        View row = findRow(list, text);
        assertNotNull(text, row);
        row.performClick();
        idle(0);
    }

    static View findRow(RecyclerView list, String text) {
        // Measures and lays out the list by hand at 480 by 4000 pixels so RecyclerView binds child
        // views; without a layout pass there are no children to search. The tall height lets more
        // than a screenful of rows bind.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Returns the first child whose texts contain the exact string, or null when none does.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppLauncher.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Picks 2024-03-15 in the screen's date field. */
    static void pickDate(Activity activity) {
        activity.findViewById(R.id.date_et).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 2 is March.
        picker.updateDate(2024, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
