/*
 * Robolectric tests for transfer records between two accounts. The first test covers the whole
 * cycle: creating a transfer from the overflow menu, swapping sides, entering the amount on the
 * keypad, saving, editing it from the history list, checking each account's total balance on a
 * freshly launched overview, and deleting it. Other tests check that a recreated editor keeps its
 * picked date and keypad sum, and that transfers within one account or between two currencies are
 * refused and not stored. Shared steps come from RecordsTest and AppLauncher, and results from the
 * editors are delivered back to the main activity by hand.
 */
package com.welrario.dailymoneymanager;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import app.db.DatabaseHelper;
import app.util.AppUtils;
import custom.dialog.ListFragment;
import model.Account;
import model.Transaction;

import static com.welrario.dailymoneymanager.RecordsTest.findRow;
import static com.welrario.dailymoneymanager.RecordsTest.keys;
import static com.welrario.dailymoneymanager.RecordsTest.save;
import static com.welrario.dailymoneymanager.RecordsTest.assertInfo;
import static com.welrario.dailymoneymanager.RecordsTest.idle;
import static com.welrario.dailymoneymanager.RecordsTest.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: transfers between accounts. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    @Test
    public void transferFromOverflowIsStoredEditedAndDeletedAndMovesBothBalances() {
        MainActivity main = AppLauncher.firstRun();
        shadowOf(main).clickMenuItem(1); // overflow "Transfer"
        // The transfer screen is the next activity the main activity started, which AppLauncher
        // then starts.
        InsertTransferActivity insert = (InsertTransferActivity) AppLauncher.start(shadowOf(main).getNextStartedActivity());
        idle(700);
        DatabaseHelper db = new DatabaseHelper(main);
        // The default account is the one shown as "Cash" on the transfer screen below.
        Account cash = db.getAccount(AppUtils.getDefaultAccountId(main));

        pick(insert, R.id.from_ll, "Bank Account");  // from Bank to Cash, then swapped: Cash to Bank
        // The swap exchanges the two sides, so Bank to Cash becomes Cash to Bank.
        insert.findViewById(R.id.transfer_iv).performClick();
        assertEquals("Cash", ((TextView) insert.findViewById(R.id.from_text_tv)).getText().toString());
        assertEquals("Bank Account", ((TextView) insert.findViewById(R.id.to_text_tv)).getText().toString());
        insert.findViewById(R.id.amount_tv).performClick();
        idle(0);
        // Typing 4, 0 and confirming sets the amount to 40.
        keys(insert, R.id.num4_b, R.id.num0_b, R.id.ok_b);
        ((EditText) insert.findViewById(R.id.note_et)).setText("savings");
        save(insert);

        assertEquals(insert.getString(R.string.description_transfer_success), ShadowToast.getTextOfLatestToast());
        // Exactly one row is stored, of type "transfer", running from the default account to the
        // other account.
        List<Transaction> rows = db.queryRecords("select * from records");
        assertEquals(1, rows.size());
        Transaction transfer = rows.get(0);
        assertEquals("transfer", transfer.getType());
        assertEquals(cash.getId(), transfer.getTransferFrom());
        assertEquals(40.0, transfer.getAmount(), 0);
        Account bank = db.getAccount(transfer.getTransferTo());
        assertEquals("Bank Account", bank.getName());
        // The history shows it from Cash's side; its row opens the transfer editor: swap back, halve.
        main.onItemClick(AppUtils.getManagementTabTitles(main).indexOf(main.getString(R.string.label_history)), null);
        idle(0);
        RecyclerView history = (RecyclerView) main.findViewById(R.id.history_rv);
        List<String> row = AppLauncher.texts(findRow(history, "savings"));
        // Seen from Cash, the outgoing 40 is shown as -40 in Cash's currency, along with both
        // account names.
        assertTrue(row.containsAll(Arrays.asList("Cash", "Bank Account", AppUtils.formatAmount("-40", cash.getCurrency()))));
        findRow(history, "savings").performClick();
        // The intent is kept so the editor's result can later be delivered against it.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        UpdateTransferActivity update = (UpdateTransferActivity) AppLauncher.start(intent);
        update.findViewById(R.id.transfer_iv).performClick();
        update.findViewById(R.id.amount_tv).performClick();
        idle(0);
        // Dividing the stored 40 by 2 leaves 20, and the earlier swap makes the transfer run from
        // Bank to Cash.
        keys(update, R.id.divide_b, R.id.num2_b, R.id.ok_b);
        shadowOf(update).clickMenuItem(R.id.action_save);
        idle(700);
        // Robolectric does not deliver the editor's result to the main activity on its own, so it
        // is passed in here to refresh the history.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(update).getResultIntent());
        idle(0);
        // After the edit, Cash receives the money, so its row shows 20 with no minus sign.
        assertTrue(AppLauncher.texts(findRow(history, "savings")).contains(AppUtils.formatAmount("20", cash.getCurrency())));

        // The overview's balance of each account reflects it.
        shadowOf(main).clearNextStartedActivities();
        // A new overview shows the default account, Cash, with +20 from the reversed transfer.
        assertEquals(AppUtils.formatAmount("20", cash.getCurrency()), totalBalance((Activity) AppLauncher.launch()));
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("prefkey_default_account_id", bank.getId()).commit();
        // With Bank as the default account, the same transfer shows as -20.
        assertEquals(AppUtils.formatAmount("-20", cash.getCurrency()), totalBalance((Activity) AppLauncher.launch()));

        findRow(history, "savings").performClick();
        intent = shadowOf(main).getNextStartedActivityForResult().intent;
        update = (UpdateTransferActivity) AppLauncher.start(intent);
        shadowOf(update).clickMenuItem(R.id.action_remove);
        idle(700);
        // The row is gone from the database before the result reaches the main activity.
        assertEquals(0, db.queryRecords("select * from records").size());
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(update).getResultIntent());
        idle(0);
        // findRow returns null when no row has the note, which shows the history was refreshed.
        assertNull(findRow(history, "savings"));
    }

    @Test
    public void editorKeepsThePickedDateWhenRecreated() {
        MainActivity main = AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(main);
        Transaction transfer = new Transaction();
        transfer.setType("transfer");
        transfer.setAmount(10);
        transfer.setDate("2024-01-02");
        transfer.setNote("move");
        transfer.setTransferFrom(AppUtils.getDefaultAccountId(main));
        transfer.setTransferTo(db.queryAccounts("select * from accounts where name='Bank Account'").get(0).getId());
        // The id returned by insertRecord is stored on the record so that saving the editor
        // updates this row instead of adding a new one.
        transfer.setId((int) db.insertRecord(transfer));
        ActivityController<UpdateTransferActivity> controller = Robolectric.buildActivity(UpdateTransferActivity.class,
                new Intent(main, UpdateTransferActivity.class).putExtra("record", transfer)).setup();
        // pickDate picks the date checked at the end, which differs from the stored one; the test
        // only passes if that choice survives recreation.
        pickDate(controller.get());

        // recreate destroys the activity and builds a new one from saved instance state;
        // controller.get() returns the new instance.
        controller.recreate();
        shadowOf(controller.get()).clickMenuItem(R.id.action_save);
        idle(700);
        assertEquals("2024-03-15", db.queryRecords("select * from records").get(0).getDate());
    }

    @Test
    public void keypadKeepsTheTypedSumWhenTheScreenTurns() {
        MainActivity main = AppLauncher.firstRun();
        InsertTransferActivity insert = (InsertTransferActivity) AppLauncher.start(new Intent(main, InsertTransferActivity.class));
        insert.findViewById(R.id.amount_tv).performClick();
        idle(0);
        // The keypad holds "12+3" when the activity is recreated.
        keys(insert, R.id.num1_b, R.id.num2_b, R.id.addition_b, R.id.num3_b);
        Fragment keypad = insert.getSupportFragmentManager().findFragmentByTag("tag_fragment_insert_number_dialog");
        insert.recreate();
        idle(0);
        // The new activity is reached through the keypad fragment found before recreation, so that
        // fragment must be attached to the recreated activity.
        insert = (InsertTransferActivity) keypad.getActivity();
        keys(insert, R.id.num0_b, R.id.ok_b);
        Account cash = new DatabaseHelper(main).getAccount(AppUtils.getDefaultAccountId(main));
        // Adding 0 after recreation makes "12+30", which evaluates to 42.
        assertEquals(AppUtils.formatAmount("42", cash.getCurrency()), ((TextView) insert.findViewById(R.id.amount_tv)).getText().toString());
    }

    @Test
    public void sameAccountAndTwoCurrenciesAreRefused() {
        MainActivity main = AppLauncher.firstRun();
        DatabaseHelper db = new DatabaseHelper(main);
        Account other = db.getAccount(AppUtils.getDefaultAccountId(main));
        other.setName("Travel");
        // The copy gets a currency different from the default account's: JPY, or EUR when the
        // default is already JPY.
        other.setCurrencyCode("JPY".equals(other.getCurrencyCode()) ? "EUR" : "JPY");
        // Inserting the renamed copy adds a second account, "Travel".
        db.insertAccount(other);

        InsertTransferActivity insert = (InsertTransferActivity) AppLauncher.start(new Intent(main, InsertTransferActivity.class));
        insert.findViewById(R.id.amount_tv).performClick();
        idle(0);
        keys(insert, R.id.num9_b, R.id.ok_b);
        save(insert); // both sides start on the default account
        assertInfo(insert, R.string.description_transfer_same_account);
        // Once the sides differ, the next refusal comes from the currency mismatch.
        pick(insert, R.id.to_ll, "Travel");
        save(insert);
        assertInfo(insert, R.string.description_transfer_different_currency);
        // Neither refused save stores a record.
        assertEquals(0, db.queryRecords("select * from records").size());
    }

    private static String totalBalance(Activity main) {
        List<String> texts = AppLauncher.texts(main.getWindow().getDecorView());
        // Returns the text that comes right after the total balance label, in the order
        // AppLauncher.texts lists the window's texts.
        return texts.get(texts.indexOf(main.getString(R.string.label_total_balance)) + 1);
    }

    /**
     * Opens the account list from the given row, then clicks every row whose left text equals the
     * name; the loop does not stop at the first match. Rows are built from the adapter, so the
     * row's own click listener is what runs.
     */
    private static void pick(AppCompatActivity activity, int opener, String name) {
        activity.findViewById(opener).performClick();
        idle(0);
        ListFragment list = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_fragment_list_dialog");
        ListView items = (ListView) list.getView().findViewById(R.id.item_lv);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View row = items.getAdapter().getView(i, null, items);
            if (name.equals(((TextView) row.findViewById(R.id.left_tv)).getText().toString())) {
                row.performClick();
            }
        }
        idle(0);
    }

}
