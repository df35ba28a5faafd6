/*
 * Edits an existing transfer between two accounts. It is started with the transaction to edit in
 * its intent and returns the updated or removed record as an activity result. onCreate loads the
 * record into fields for amount, date, note and the source and target accounts. List dialogs pick
 * accounts, a number dialog sets the amount and a date picker sets the date, and each writes to
 * the shared fields and refreshes its view. The save menu item checks those fields before writing
 * the change to the database, and the remove item deletes the row.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import custom.dialog.AlertDialogFragment;
import custom.dialog.ListFragment;
import custom.dialog.NumberInputDialog;
import app.db.DatabaseHelper;
import model.Account;
import model.Transaction;
import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UpdateTransferActivity extends BaseActivity implements NumberInputDialog.NumberInputListener {

    private SharedPreferences sharedPreferences;
    private DatabaseHelper databaseHelper;

    private LinearLayout fromLayout, toLayout;
    private TextView fromNameView, fromIconView, toNameView, toIconView,amountView;
    private ImageView transferIcon;
    private EditText dateEditText, noteEditText;

    /**
     * Amount of the transfer; it is always shown formatted in the source account's currency.
     */
    private double amount;
    /**
     * Chosen date as a yyyy-MM-dd string; the date field may show a "today" label instead.
     */
    private String date;
    private Account fromAccount, toAccount;
    /**
     * Transaction passed in by the caller; its id identifies the row to update or delete.
     */
    private Transaction record;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The date field restores its own text; onCreate reads the date back to match it.
        outState.putString("date", date);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_funds);

        fromLayout = (LinearLayout) findViewById(R.id.from_ll);
        toLayout = (LinearLayout) findViewById(R.id.to_ll);

        fromNameView = (TextView) findViewById(R.id.from_text_tv);
        fromIconView = (TextView) findViewById(R.id.from_icon_tv);
        toNameView = (TextView) findViewById(R.id.to_text_tv);
        toIconView = (TextView) findViewById(R.id.to_icon_tv);

        transferIcon = (ImageView) findViewById(R.id.transfer_iv);
        amountView = (TextView) findViewById(R.id.amount_tv);
        dateEditText = (EditText) findViewById(R.id.date_et);
        noteEditText = (EditText) findViewById(R.id.note_et);

        fromLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only active accounts are offered, ordered by currency code. The selected index
                // maps back into this same list.
                final List<Account> accounts = databaseHelper.queryAccounts(
                        "select * from accounts where status='account_status_active' order by currency_code asc");

                List<String> list = new ArrayList<>();
                for (Account account : accounts) { list.add(account.getName()); }

                // Show list view fragment
                Bundle args = new Bundle();

                args.putString("title", getResources().getString(R.string.title_select_account));
                args.putStringArray("array", list.toArray(new String[0]));

                ListFragment fragment = new ListFragment();
                fragment.setListener(new ListFragment.ListFragmentListener() {
                    @Override
                    public void onItemSelected(ListFragment fragment, int which) {
                        setFromAccount(accounts.get(which));
                        // The amount is re-set so it is reformatted in the new source account's
                        // currency.
                        setAmount(amount);
                        fragment.getDialog().dismiss();
                    }
                });

                fragment.setArguments(args);
                fragment.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
            }
        });

        toLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final List<Account> accounts = databaseHelper.queryAccounts(
                        "select * from accounts where status='account_status_active' order by currency_code asc");

                List<String> list = new ArrayList<>();
                for (Account account : accounts) { list.add(account.getName()); }

                // Show list view fragment
                Bundle args = new Bundle();

                args.putString("title", getResources().getString(R.string.title_select_account));
                args.putStringArray("array", list.toArray(new String[0]));

                ListFragment fragment = new ListFragment();
                fragment.setListener(new ListFragment.ListFragmentListener() {
                    @Override
                    public void onItemSelected(ListFragment fragment, int which) {
                        // The target account does not affect how the amount is shown, so no
                        // refresh is needed here.
                        setToAccount(accounts.get(which));
                        fragment.getDialog().dismiss();
                    }
                });

                fragment.setArguments(args);
                fragment.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
            }
        });

        transferIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the two accounts; for example, A to B becomes B to A. The amount is then
                // redisplayed in the new source account's currency.
                Account temp = fromAccount;
                fromAccount = toAccount;
                toAccount = temp;

                setFromAccount(fromAccount);
                setToAccount(toAccount);

                setAmount(amount);
            }
        });

        amountView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showAmountDialog();
            }
        });

        final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                try {
                    // The picker's month is already zero-based, so it goes into Calendar
                    // unchanged.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, day);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    date = sdf.format(calendar.getTime());

                    // If the picked day equals the current day, the field shows the "today" label
                    // instead of the date.
                    if (date.equals(sdf.format(Calendar.getInstance().getTime()))) {
                        // 今日
                        dateEditText.setText(R.string.label_today);
                    } else {
                        dateEditText.setText(sdf.format(calendar.getTime()));
                    }
                } catch (Exception e) {
                    // Any exception is printed and not rethrown.
                    e.printStackTrace();
                }
            }
        };
        dateEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expects the chosen date as yyyy-MM-dd. The month is shifted because Calendar
                // months start at 0, so "03" becomes 2.
                int year = Integer.valueOf(date.split("-")[0]);
                int month = Integer.valueOf(date.split("-")[1]) - 1;
                int day = Integer.valueOf(date.split("-")[2]);

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                // The picker opens on the currently stored date.
                new DatePickerDialog(UpdateTransferActivity.this, dateListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // These are assigned after the click listeners above are registered. The listeners only
        // run on user clicks after onCreate returns, so they see the assigned values.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        databaseHelper = new DatabaseHelper(this);

        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());

        Intent intent = getIntent();
        // The intent must carry a serialized Transaction under "record"; the fields below are
        // filled from it.
        record = (Transaction) intent.getExtras().getSerializable("record");

        amount = record.getAmount();
        date = record.getDate();
        // After recreation the saved date replaces the record's date, so the user's last choice
        // survives.
        if (savedInstanceState != null) {
            date = savedInstanceState.getString("date");
        }

        if (date.equals(today)) {
            dateEditText.setText(R.string.label_today);
        } else {
            dateEditText.setText(date);
        }

        noteEditText.setText(record.getNote());

        // The source account must be set before setAmount, because setAmount formats with
        // fromAccount's currency.
        setFromAccount(databaseHelper.getAccount(record.getTransferFrom()));
        setToAccount(databaseHelper.getAccount(record.getTransferTo()));

        setAmount(record.getAmount());

        // Configures the action bar
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_update_transfer);
        // The action bar background is made transparent.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this, android.R.color.transparent)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int id = item.getItemId();
        Intent data = new Intent();
        // The result intent carries all the original extras, then overrides "record" and adds
        // "action".
        data.putExtras(getIntent().getExtras());

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_remove:
                // Remove deletes the row by id and returns the original record with action code 3.
                databaseHelper.deleteRecord(record.getId());
                data.putExtra("record", record);
                data.putExtra("action", 3);

                setResult(RESULT_OK, data);
                finish();
                break;

            case R.id.action_save:
                // Block transaction without amount
                if (amount == 0) {
                    showSnackbar(R.string.description_item_value_empty, R.string.label_ok);
                    break;
                }

                // Accounts are compared by id first, then by currency code. Only a transfer
                // between two different accounts with the same currency reaches the update branch.
                if (fromAccount.getId() == toAccount.getId()) {
                    Bundle args = new Bundle();

                    args.putString("title", getResources().getString(R.string.title_info));
                    args.putString("content", getResources().getString(R.string.description_transfer_same_account));
                    args.putString("yes_label", getResources().getString(R.string.label_ok));

                    AlertDialogFragment fragment = new AlertDialogFragment();
                    fragment.setListener(new AlertDialogFragment.OkListener() {
                        @Override
                        public void onOk(AlertDialogFragment dialog) {
                            dialog.getDialog().dismiss();
                        }
                    });

                    fragment.setArguments(args);
                    fragment.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
                }
                else if (!fromAccount.getCurrencyCode().equals(toAccount.getCurrencyCode())) {
                    Bundle args = new Bundle();

                    args.putString("title", getResources().getString(R.string.title_info));
                    args.putString("content", getResources().getString(R.string.description_transfer_different_currency));
                    args.putString("yes_label", getResources().getString(R.string.label_ok));

                    AlertDialogFragment fragment = new AlertDialogFragment();
                    fragment.setListener(new AlertDialogFragment.OkListener() {
                        @Override
                        public void onOk(AlertDialogFragment dialog) {
                            dialog.getDialog().dismiss();
                        }
                    });

                    fragment.setArguments(args);
                    fragment.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
                }
                else {
                    // The new Transaction keeps the original id so updateRecord changes the same
                    // row; its type is always "transfer".
                    Transaction transfer = new Transaction();
                    transfer.setId(record.getId());
                    transfer.setTransferFrom(fromAccount.getId());
                    transfer.setTransferTo(toAccount.getId());
                    transfer.setAmount(amount);
                    transfer.setDate(date);
                    transfer.setNote(noteEditText.getText().toString());
                    transfer.setType("transfer");

                    databaseHelper.updateRecord(transfer);
                    data.putExtra("record", transfer);
                    // Action code 2 marks an update, as opposed to 3 for a removal above.
                    data.putExtra("action", 2);

                    setResult(RESULT_OK, data);
                    finish();
                }
                break;

            default:
                // Any other item is passed to the base implementation, and its return value
                // becomes the result.
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * The account's colour string must be one Color.parseColor accepts, for example "#FF0000";
     * otherwise it throws IllegalArgumentException.
     */
    private void setToAccount(Account account) {
        toAccount = account;
        toNameView.setText(toAccount.getName());
        toIconView.setText(AppUtils.initials(toAccount.getName()));
        toIconView.setBackgroundColor(Color.parseColor(toAccount.getColor()));
    }

    private void setFromAccount(Account account) {
        fromAccount = account;
        fromNameView.setText(fromAccount.getName());
        fromIconView.setText(AppUtils.initials(fromAccount.getName()));
        fromIconView.setBackgroundColor(Color.parseColor(fromAccount.getColor()));
    }

    /**
     * The amount is passed as String.valueOf(double), so 12.5 becomes "12.5" before formatting in
     * the source account's currency; fromAccount must already be set.
     */
    private void setAmount(double amount) {
        this.amount = amount;
        amountView.setText(AppUtils.formatAmount(String.valueOf(this.amount), fromAccount.getCurrency()));
    }

    private void showAmountDialog() {
        // Find and dismiss any existing dialog
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A number dialog already shown under this tag is dismissed before a new one opens.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("tag_fragment_insert_number_dialog");

        if (null != fragment) {
            if (((NumberInputDialog) fragment).getDialog() != null) {
                ((NumberInputDialog) fragment).getDialog().dismiss();
            }

            ft.remove(fragment);
        }

        ft.addToBackStack(null);

        Bundle args = new Bundle();
        // The dialog starts from the current amount, in currency mode, with the source account's
        // currency code.
        args.putDouble("number", amount);
        args.putString("mode", "currency");
        args.putString("currency_code", fromAccount.getCurrencyCode());

        NumberInputDialog dialog = new NumberInputDialog();
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "tag_fragment_insert_number_dialog");
    }

    @Override
    public void onConfirm(NumberInputDialog dialogFragment, double output) {
        // The confirmed value replaces the amount and is redisplayed.
        setAmount(output);
    }

    /**
     * Cancelling leaves the amount unchanged.
     */
    @Override
    public void onCancel(NumberInputDialog dialogFragment) {
    }
}
