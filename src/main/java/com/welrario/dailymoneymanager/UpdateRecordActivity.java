/*
 * Lets the user edit or delete one existing transaction, received as the Serializable "record"
 * extra. onCreate copies the record into the shared fields amount, date and account, loads
 * quick-pick items and categories through DatabaseHelper, and wires listeners that rewrite those
 * same fields as the user picks an account, a date, an item or a typed amount. The amount dialog
 * reports back through onConfirm and onCancel, and the showCurrencyDialog flag is saved so a
 * recreated activity reopens it. The save and remove menu actions write to the database, refresh
 * widgets and finish with a result that carries the record and an action code.
 */
package com.welrario.dailymoneymanager;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import app.db.DatabaseHelper;
import app.util.AppConstants;
import app.util.AppUtils;

import model.Account;
import model.Category;
import model.Item;
import model.Transaction;

import custom.dialog.AlertDialogFragment;
import custom.dialog.ListFragment;
import custom.dialog.NumberInputDialog;
import custom.views.CategorySelectionListView;
import custom.views.CustomListView;
import custom.views.QuickPickSelectionListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The activity is the NumberInputListener, so onConfirm and onCancel are the callbacks of the
 * amount dialog that showAmountDialog opens.
 */
public class UpdateRecordActivity extends BaseActivity implements NumberInputDialog.NumberInputListener {

    private TextView amountTv;
    private TextView accountTv;
    private TextView labelTv;

    private EditText dateEt;
    private EditText noteEt;

    private QuickPickSelectionListView quickPickList;
    private CategorySelectionListView categoryList;
    private CheckBox quickPickCb;

    /**
     * Quick-pick items for the record's type; the same list is given to quickPickList, so the
     * list's positions index straight into it.
     */
    private List<Item> items;
    /**
     * Categories of the record's type; categoryList positions index into this list, and save reads
     * the selected category's id from it.
     */
    private ArrayList<Category> categories;
    /**
     * The transaction as received. Save builds a separate Transaction that only borrows its id,
     * while remove deletes and returns this one unchanged.
     */
    private Transaction record;

    private SharedPreferences prefs;
    private DatabaseHelper dbHelper;

    /**
     * Derived from the record's type in onCreate. It picks the item and category type to load and
     * the amount's text color.
     */
    private boolean isIncome = true;
    /**
     * True while the amount dialog is meant to be open. It is persisted so onCreate can reopen the
     * dialog after recreation.
     */
    private boolean showCurrencyDialog = false;

    /**
     * The amount to save. An exact 0 makes save show a snackbar instead of writing.
     */
    private double amount;
    /**
     * Always held as yyyy-MM-dd, the format the edit text and the saved record both use.
     */
    private String date;
    /**
     * The account the saved record will point to. It is replaced by the account picker, by a
     * quick-pick item and by the checkbox turning quick pick on.
     */
    private Account account;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The saved keys are read back in onCreate to restore the open amount dialog, the date and
        // both list selections. Any exception here is swallowed, so a failed put simply loses that
        // state.
        super.onSaveInstanceState(outState);

        try {
            outState.putBoolean("show_currency_dialog", showCurrencyDialog);
            outState.putString("date", date);
            outState.putInt("selected_category_index", categoryList.getSelectedPos());
            outState.putInt("selected_quick_pick_index", quickPickList.getSelectedPos());
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listeners below read dbHelper, record and date. These are assigned later in this
        // method, which is fine because the listeners run only on user input after onCreate has
        // finished.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_insert_record);

        amountTv = (TextView) findViewById(R.id.amount_tv);
        accountTv = (TextView) findViewById(R.id.account_tv);
        labelTv = (TextView) findViewById(R.id.dynamic_label_tv);

        quickPickList = (QuickPickSelectionListView) findViewById(R.id.quick_pick_slv);
        categoryList = (CategorySelectionListView) findViewById(R.id.category_slv);

        dateEt = (EditText) findViewById(R.id.date_et);
        noteEt = (EditText) findViewById(R.id.note_et);

        quickPickCb = (CheckBox) findViewById(R.id.quick_pick_cb);

        // create date set listener
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The Calendar starts at the current time and only its date fields are overridden.
                // monthOfYear is zero-based, as Calendar.MONTH expects, so MM prints it one
                // higher.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat simpleDateformat = new SimpleDateFormat(
                        "yyyy-MM-dd");
                date = simpleDateformat.format(cal.getTime());

                String todayDate = simpleDateformat.format(Calendar
                        .getInstance().getTime());
                // Both strings share one format, so the Today label appears only when the picked
                // day equals the device's current day. Otherwise the field shows the yyyy-MM-dd
                // text itself.
                if (date.equals(todayDate)) {
                    dateEt.setText(R.string.label_today);
                } else {
                    dateEt.setText(simpleDateformat.format(cal.getTime()));
                }
            }
        };

        // set on click listener for amount tv
        amountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAmountDialog();
            }
        });

        // set on click listener for account tv
        accountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // get accounts
                final List<Account> accounts = dbHelper
                        .queryAccounts("select * from accounts where status='account_status_active' order by currency_code asc");

                List<String> accountNames = new ArrayList<String>();
                for (Account a : accounts) {
                    accountNames.add(a.getName());
                }

                // show list dialog fragment
                Bundle args = new Bundle();
                args.putString("title", getResources().getString(
                        R.string.title_select_account));
                args.putStringArray("array", accountNames.toArray(new String[0]));
                ListFragment frag = new ListFragment();
                frag.setListener(new ListFragment.ListFragmentListener() {
                    @Override
                    public void onItemSelected(ListFragment dialogFrag, int position) {
                        try {
                            account = accounts.get(position);

                            // Rounds the current amount to the new account's decimal digits. With
                            // 0 digits, 12.34 is formatted as "12" and amount becomes 12.0.
                            // Locale.US keeps '.' as the separator, so parseDouble reads the
                            // string back.
                            String amt = String
                                    .format(Locale.US,
                                            "%." + account.getCurrency().getDecimalDigits() + "f",
                                            amount);
                            amount = Double.parseDouble(amt);

                            accountTv.setText(AppUtils.initials(account.getName()));
                            accountTv.setBackgroundColor(Color.parseColor(account
                                    .getColor()));

                            amountTv.setText(AppUtils.formatAmount(amt,
                                    account.getCurrency()));

                            dialogFrag.getDialog().dismiss();
                        } catch (Exception e) {
                            // An exception skips the remaining steps, including the dismiss, so
                            // the dialog stays open, although account may already have been
                            // replaced.
                            e.printStackTrace();
                        }
                    }
                });
                frag.setArguments(args);
                frag.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
            }
        });

        // set on click listener for date edit text
        dateEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen date is yyyy-MM-dd. The month part is shifted to Calendar's
                // zero-based index, so "03" becomes 2.
                int year = Integer.valueOf(date.split("-")[0]);
                int month = Integer.valueOf(date.split("-")[1]) - 1;
                int day = Integer.valueOf(date.split("-")[2]);

                // The Calendar exists only to hand the stored year, month and day to the picker.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DAY_OF_MONTH, day);

                new DatePickerDialog(UpdateRecordActivity.this, dateListener,
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // set on checked change listener
        quickPickCb
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // Turning quick pick on applies the selected item's account, price and
                        // name. Turning it off restores only the record's original note, so an
                        // item's amount and account stay in effect.
                        if (isChecked) {
                            labelTv.setText(R.string.label_select_item);

                            quickPickList.setVisibility(View.VISIBLE);
                            categoryList.setVisibility(View.GONE);

                            // With no items nothing is applied. The checkbox is also disabled
                            // further down when items is empty.
                            if (quickPickList.getItemList().size() > 0) {
                                Item item = items.get(quickPickList
                                        .getSelectedPos());

                                account = dbHelper.getAccount(item
                                        .getAccountId());

                                // The item's price is a string parsed as is. Unlike the account
                                // picker, it is not rounded to the currency's digits.
                                amount = Double.parseDouble(item.getPrice());
                                amountTv.setText(AppUtils.formatAmount(
                                        item.getPrice(),
                                        account.getCurrency()));

                                accountTv.setText(AppUtils.initials(account
                                        .getName()));
                                accountTv.setBackgroundColor(Color
                                        .parseColor(account.getColor()));

                                noteEt.setText(item.getName());
                            }
                        } else {
                            labelTv.setText(R.string.label_category_capital);

                            quickPickList.setVisibility(View.GONE);
                            categoryList.setVisibility(View.VISIBLE);

                            noteEt.setText(record.getNote());
                        }

                    }
                });

        // retrieve extras
        String todayDate = new SimpleDateFormat(
                "yyyy-MM-dd").format(Calendar
                .getInstance().getTime());

        // The extras must contain "record". Any type other than "income" is treated as an expense.
        record = (Transaction) getIntent().getExtras().getSerializable(
                "record");
        isIncome = record.getType().equals("income");

        // prepare selection list
        String type = isIncome ? "income" : "expense";

        // prepare input fields
        amount = record.getAmount();
        date = record.getDate();
        // A recreated activity keeps the date picked before; the date field restores its own text.
        if (savedInstanceState != null) {
            date = savedInstanceState.getString("date");
        }
        // The stored date uses the same yyyy-MM-dd format as todayDate, so a plain string
        // comparison decides whether the Today label is shown.
        if (date.equals(todayDate)) {
            dateEt.setText(R.string.label_today);
        } else {
            dateEt.setText(date);
        }
        noteEt.setText(record.getNote());

        // get dao object
        prefs = PreferenceManager.getDefaultSharedPreferences(this
                .getApplicationContext());
        dbHelper = new DatabaseHelper(UpdateRecordActivity.this);

        // prepare items
        account = dbHelper.getAccount(record.getAccountId());
        // With the preference false, the account row is hidden further down and items come only
        // from the record's account, so no quick pick can move the record to another account. With
        // it true, items come from every active account.
        if (!prefs.getBoolean("prefkey_no_account_management", false)) {
            items = dbHelper.queryItems("select * from items where "
                    + "account_id='" + account.getId() + "' and type='"
                    + (isIncome ? "income" : "expense") + "'");
        } else {
            items = dbHelper.queryItems("select * from items,accounts where "
                    + "items.account_id=accounts.id and accounts.status='account_status_active' and " + "type='"
                    + (isIncome ? "income" : "expense") + "'");
        }

        quickPickList.setData(items);
        // A fresh start selects the first item, while a recreated activity restores the saved
        // position.
        quickPickList.setSelectedPos(savedInstanceState == null ?
                0 : savedInstanceState.getInt("selected_quick_pick_index"));
        quickPickList
                .setOnItemSelectedListener(new CustomListView.ItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, View view) {
                        // Picking an item rewrites account, amount and note, then forwards to the
                        // view's own selection handling and redraws it. This list is only visible
                        // while the checkbox is checked.
                        account = dbHelper.getAccount(items.get(
                                position).getAccountId());

                        amount = Double.parseDouble(
                                items.get(position).getPrice());
                        amountTv.setText(AppUtils.formatAmount(
                                items.get(position).getPrice(),
                                account.getCurrency()));

                        accountTv.setText(AppUtils.initials(account.getName()));
                        accountTv.setBackgroundColor(Color.parseColor(account
                                .getColor()));

                        noteEt.setText(
                                items.get(position).getName());

                        quickPickList.onItemSelected(position, view);
                        quickPickList.refresh();
                    }
                });
        quickPickList.refresh();

        // prepare category list
        categories = dbHelper
                .queryCategories("select * from categories where type='" + type + "'");
        categoryList.setData(categories);

        // Falls back to the first category when none matches the record's category id.
        int index = 0;
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getId() == record.getCategoryId()) {
                index = i;
                break;
            }
        }

        // A saved index takes precedence over the record's own category, so a pick made before
        // recreation survives.
        categoryList.setSelectedPos(savedInstanceState == null ?
                index : savedInstanceState.getInt("selected_category_index"));
        categoryList.refresh();

        // hide account selector if necessary
        if (!prefs.getBoolean("prefkey_no_account_management", false)) {
            // Runs when the preference is false, matching the branch that limits items to the
            // record's account.
            findViewById(R.id.account_container_ll).setVisibility(View.GONE);
        }

        // prepare more fields
        accountTv.setText(AppUtils.initials(account.getName()));
        accountTv.setBackgroundColor(Color.parseColor(account.getColor()));

        amountTv.setText(AppUtils.formatAmount(String.valueOf(amount), account.getCurrency()));

        // color the amount by record type
        if (isIncome) {
            amountTv.setTextColor(AppConstants.colorGreen);
        } else {
            amountTv.setTextColor(AppConstants.colorDarkRed);
        }

        // disable quick pick checkbox if necessary
        if (items.size() == 0) {
            // Prevents quick-pick mode from being switched on with an empty list, where nothing
            // could be selected.
            quickPickCb.setEnabled(false);
        }

        // The screen always opens in category mode.
        categoryList.setVisibility(View.VISIBLE);
        quickPickList.setVisibility(View.GONE);

        // select the right category, unless a recreated activity restored the user's pick above
        if (savedInstanceState == null) {
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getId() == record.getCategoryId()) {
                    categoryList.setSelectedPos(i);
                    break;
                }
            }
        }

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_update_record);

        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)));

        // The flag is reset first, so only a saved true reopens the dialog.
        showCurrencyDialog = false;
        if (savedInstanceState != null) {
            showCurrencyDialog = savedInstanceState.getBoolean("show_currency_dialog");
        }

        if (showCurrencyDialog) {
            // showAmountDialog also removes any dialog restored under the same tag, so only one
            // instance is left on screen.
            showAmountDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.edit_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The result starts as a copy of the incoming extras, and the "record" and "action" keys
        // below overwrite or add to them.
        Intent data = new Intent();
        data.putExtras(getIntent().getExtras());

        // Every item except home is blocked while the chosen account is inactive, including
        // remove. Only an info dialog is shown, and the screen stays open.
        if (id != android.R.id.home) {
            if (account.getStatus().equals("account_status_inactive")) {
                Bundle args = new Bundle();
                args.putString("title", getResources().getString(R.string.title_info));
                args.putString("content", getResources().getString(R.string.description_account_inactive));
                args.putString("yes_label", getResources().getString(R.string.label_ok));

                AlertDialogFragment frag = new AlertDialogFragment();
                frag.setListener(new AlertDialogFragment.OkListener() {
                    @Override
                    public void onOk(AlertDialogFragment alertDialogFragment) {
                        alertDialogFragment.getDialog().dismiss();
                    }
                });

                frag.setArguments(args);
                frag.show(getSupportFragmentManager(), "tag_fragment_list_dialog");

                return true;
            }
        }

        switch (id) {
            case R.id.action_save: {
                // Compared exactly, so any nonzero amount passes, including a negative one from
                // the dialog.
                if (amount == 0) {
                    showSnackbar(R.string.description_item_value_empty,
                            R.string.label_ok);
                    return true;
                }

                // prepare record object
                Transaction record = new Transaction();
                // The local record shadows the field, so this.record supplies the id of the row to
                // update.
                record.setId(this.record.getId());
                record.setAmount(amount);
                record.setDate(date);
                record.setNote(noteEt.getText().toString());
                record.setAccountId(account.getId());

                // In quick-pick mode the category comes from the selected item. If nothing is
                // selected (-1), no category id is set here.
                if (quickPickCb.isChecked()) {
                    if (quickPickList.getSelectedPos() != -1) {
                        record.setCategoryId(items.get(
                                quickPickList.getSelectedPos())
                                .getCategoryId());
                    }
                } else {
                    record.setCategoryId(categories.get(
                            categoryList.getSelectedPos()).getId());
                }

                record.setType(isIncome ? "income"
                        : "expense");
                record.setAccountId(account.getId());

                // update record
                dbHelper.updateRecord(record);

                // Widgets are told to refresh after the database changes, before the activity
                // finishes.
                AppUtils.sendWidgetUpdate(getApplicationContext());

                // set result and close
                data.putExtra("record", record);
                // Action codes 2 for update and 3 for delete tell the caller which change happened
                // to the returned record.
                data.putExtra("action", 2);

                setResult(RESULT_OK, data);
                finish();

                return true;
            }
            case R.id.action_remove:
                // delete record
                dbHelper.deleteRecord(record.getId());

                AppUtils.sendWidgetUpdate(getApplicationContext());

                // set result and close
                data.putExtra("record", record);
                data.putExtra("action", 3);

                setResult(RESULT_OK, data);
                finish();

                return true;
            case android.R.id.home:
                // Home sets no result and goes back without saving.
                onBackPressed();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showAmountDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // ensure that there's only one instance of this fragment
        Fragment prev = getSupportFragmentManager().findFragmentByTag("tag_fragment_insert_number_dialog");
        if (prev != null) {
            if (((NumberInputDialog) prev).getDialog() != null) {
                ((NumberInputDialog) prev).getDialog().dismiss();
            }
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // show input number dialog
        Bundle args = new Bundle();
        // The dialog starts from the current amount in currency mode, using the chosen account's
        // currency code.
        args.putDouble("number", amount);
        args.putString("mode", "currency");
        args.putString("currency_code", account.getCurrencyCode());

        NumberInputDialog frag = new NumberInputDialog();
        frag.setArguments(args);
        frag.show(getSupportFragmentManager(), "tag_fragment_insert_number_dialog");

        // Set after show so onSaveInstanceState records the open dialog until onConfirm or
        // onCancel clears it.
        showCurrencyDialog = true;
    }

    @Override
    public void onConfirm(NumberInputDialog dialog, double number) {
        // The typed number is stored as is, with no rounding to the currency's digits.
        amount = number;

        amountTv.setText(AppUtils.formatAmount(String.valueOf(amount), account.getCurrency()));
        // Unchecking leaves quick-pick mode, so save takes the category from the category list. If
        // the box was checked, its listener also restores the record's original note.
        quickPickCb.setChecked(false);

        showCurrencyDialog = false;
    }

    @Override
    public void onCancel(NumberInputDialog dialog) {
        // Cancelling only clears the flag; amount and the displayed text stay as they were.
        showCurrencyDialog = false;
    }
}
