/*
 * Lets the user move an amount between two of their accounts and stores it as one transfer
 * transaction. onCreate wires the views, then starts both sides on the default account from
 * preferences, the date on today and the amount at zero. The account pickers, swap button, number
 * dialog and date picker each update the fields fromAccount, toAccount, amount and date.
 * setFromAccount, setToAccount and setAmount keep the screen in step with those fields. The amount
 * is formatted in the from account's currency, so setAmount needs fromAccount set first. onSave
 * checks the fields in a fixed order and inserts a record and finishes only when every check
 * passes.
 */
package com.welrario.dailymoneymanager;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class InsertTransferActivity extends BaseSaveCancelActivity implements NumberInputDialog.NumberInputListener {

    //layout, view
    private EditText dateInput;
    private EditText noteInput;
    /**
     * The icon views show the account's initials on a background of the account's own colour.
     */
    private TextView toIconView;
    private TextView amountView;
    private ImageView swapButton;
    private TextView toTextView;
    private TextView fromIconView;
    private TextView fromTextView;
    private LinearLayout fromLayout;
    private LinearLayout toLayout;

    //variable
    private double amount;
    /**
     * The transaction date as a yyyy-MM-dd string; this is what onSave stores, while dateInput may
     * show a "today" label instead.
     */
    private String date;
    /**
     * Both accounts are non-null once onCreate finishes, and setAmount and onSave rely on that.
     */
    private Account fromAccount;
    private Account toAccount;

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
        fromTextView = (TextView) findViewById(R.id.from_text_tv);
        fromIconView = (TextView) findViewById(R.id.from_icon_tv);
        toTextView = (TextView) findViewById(R.id.to_text_tv);
        toIconView = (TextView) findViewById(R.id.to_icon_tv);
        swapButton = (ImageView) findViewById(R.id.transfer_iv);
        amountView = (TextView) findViewById(R.id.amount_tv);
        dateInput = (EditText) findViewById(R.id.date_et);
        noteInput = (EditText) findViewById(R.id.note_et);

        fromLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only active accounts are offered, sorted by currency code so accounts sharing a
                // currency sit together.
                final List<Account> list = database.queryAccounts("select * from accounts where status='account_status_active' order by currency_code asc");
                List<String> items = new ArrayList<>();

                // items is built in the same order as list, so the position the dialog reports
                // indexes straight into list.
                for (Account item : list) {
                    items.add(item.getName());
                }

                Bundle args = new Bundle();
                args.putString("title", getResources().getString(R.string.title_select_account));
                args.putStringArray("array", items.toArray(new String[0]));

                ListFragment fragment = new ListFragment();
                fragment.setListener(new ListFragment.ListFragmentListener() {
                    @Override
                    public void onItemSelected(ListFragment f, int position) {
                        setFromAccount(list.get(position));
                        // The amount text is formatted in the from account's currency, so it is
                        // redrawn after the from side changes even though the number stays the
                        // same.
                        setAmount(amount);
                        f.getDialog().dismiss();
                    }
                });
                fragment.setArguments(args);
                fragment.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
            }
        });

        toLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<Account> list = database.queryAccounts("select * from accounts where status='account_status_active' order by currency_code asc");
                List<String> items = new ArrayList<>();

                for (Account item : list) {
                    items.add(item.getName());
                }

                Bundle args = new Bundle();
                args.putString("title", getResources().getString(R.string.title_select_account));
                args.putStringArray("array", items.toArray(new String[0]));

                ListFragment fragment = new ListFragment();
                fragment.setListener(new ListFragment.ListFragmentListener() {
                    @Override
                    public void onItemSelected(ListFragment f, int position) {
                        // No amount refresh is needed here because the to account's currency plays
                        // no part in the amount text.
                        setToAccount(list.get(position));
                        f.getDialog().dismiss();
                    }
                });
                fragment.setArguments(args);
                fragment.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
            }
        });

        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After swapping the fields, the setters are called so both rows and the amount
                // text reflect the new order. The amount then picks up the new from account's
                // currency.
                Account tempAccount = fromAccount;
                fromAccount = toAccount;
                toAccount = tempAccount;
                setFromAccount(fromAccount);
                setToAccount(toAccount);
                setAmount(amount);
            }
        });

        amountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumberInputDialog();
            }
        });

        // Shared by the date listener and the date field's click handler, so the picker reopens on
        // the last chosen day rather than on today.
        final Calendar calendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                try {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    date = dateFormat.format(calendar.getTime());
                    // Comparing formatted strings matches on the day only. Picking the current day
                    // shows the "today" label, and any other day shows the yyyy-MM-dd text.
                    if (date.equals(dateFormat.format(Calendar.getInstance().getTime()))) {
                        dateInput.setText(R.string.label_today);
                    } else {
                        dateInput.setText(dateFormat.format(calendar.getTime()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        dateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(InsertTransferActivity.this,
                        listener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Defaults to today; a restored instance replaces it with the saved string so it matches
        // the text the field restores.
        date = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        if (savedInstanceState != null) {
            date = savedInstanceState.getString("date");
        }
        amount = 0.0;
        // preferences and database are not declared in this class. They are assigned here, after
        // the click handlers above, which only use database when clicked.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        database = new DatabaseHelper(this);

        // On a fresh start this matches the default date of today. On a restore the field's own
        // restored text takes over.
        dateInput.setText(R.string.label_today);
        // Both sides start on the same default account, falling back to id 1 when no preference is
        // stored. Saving without changing either side therefore hits the same-account alert in
        // onSave.
        setFromAccount(database.getAccount(preferences.getInt("prefkey_default_account_id", 1)));
        setToAccount(database.getAccount(preferences.getInt("prefkey_default_account_id", 1)));
        // This must follow setFromAccount, because setAmount reads fromAccount's currency.
        setAmount(0.0);

        AppUtils.trackScreen(this, "INSERT TRANSFER SCREEN");
    }

    @Override
    protected void onSave() {
        // The checks run in order: zero amount, then same account id, then different currency
        // code. Only the first failing check is reported.
        if (amount == 0.0) {
            showSnackbar(R.string.description_item_value_empty, R.string.label_ok);
        } else if (fromAccount.getId() == toAccount.getId()) {
            Bundle args = new Bundle();
            args.putString("title", getResources().getString(R.string.title_info));
            args.putString("content", getResources().getString(R.string.description_transfer_same_account));
            args.putString("yes_label", getResources().getString(R.string.label_ok));

            AlertDialogFragment alertFragment = new AlertDialogFragment();
            alertFragment.setListener(new AlertDialogFragment.OkListener() {
                @Override
                public void onOk(AlertDialogFragment f) {
                    f.getDialog().dismiss();
                }
            });

            alertFragment.setArguments(args);
            alertFragment.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
        } else if (!fromAccount.getCurrencyCode().equals(toAccount.getCurrencyCode())){
            Bundle args = new Bundle();
            args.putString("title", getResources().getString(R.string.title_info));
            args.putString("content", getResources().getString(R.string.description_transfer_different_currency));
            args.putString("yes_label", getResources().getString(R.string.label_ok));

            AlertDialogFragment alertFragment = new AlertDialogFragment();
            alertFragment.setListener(new AlertDialogFragment.OkListener() {
                @Override
                public void onOk(AlertDialogFragment f) {
                    f.getDialog().dismiss();
                }
            });

            alertFragment.setArguments(args);
            alertFragment.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
        } else {
            // A transfer is one record typed "transfer" that carries both account ids, rather than
            // a pair of expense and income entries.
            Transaction item = new Transaction();
            item.setTransferFrom(fromAccount.getId());
            item.setTransferTo(toAccount.getId());
            item.setAmount(amount);
            item.setDate(date);
            item.setNote(noteInput.getText().toString());
            item.setType("transfer");

            long rowId = database.insertRecord(item);

            // An insert result of -1 means the row was not written, so the success toast is
            // skipped. The screen still closes in either case.
            if (rowId != -1) {
                Toast.makeText(getApplicationContext(), R.string.description_transfer_success, Toast.LENGTH_SHORT).show();
            }

            finish();
        }
    }

    /**
     * The account's colour must be a string that Color.parseColor accepts, otherwise it throws
     * IllegalArgumentException.
     */
    private void setToAccount(Account account) {
        toAccount = account;
        toTextView.setText(toAccount.getName());
        toIconView.setText(AppUtils.initials(toAccount.getName()));
        toIconView.setBackgroundColor(Color.parseColor(toAccount.getColor()));
    }

    private void setFromAccount(Account account) {
        fromAccount = account;
        fromTextView.setText(fromAccount.getName());
        fromIconView.setText(AppUtils.initials(fromAccount.getName()));
        fromIconView.setBackgroundColor(Color.parseColor(fromAccount.getColor()));
    }

    /**
     * The number goes through String.valueOf before formatting, so 12.5 is passed as "12.5"
     * together with the from account's currency.
     */
    private void setAmount(double amount) {
        this.amount = amount;
        amountView.setText(AppUtils.formatAmount(String.valueOf(this.amount), fromAccount.getCurrency()));
    }

    private void showNumberInputDialog() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Looks for a number dialog left under the same tag and dismisses its dialog if one is
        // showing, before a new one is shown.
        Fragment previouslyCreatedFragment = getSupportFragmentManager().findFragmentByTag("tag_fragment_insert_number_dialog");
        if (previouslyCreatedFragment != null) {
            if (((NumberInputDialog) previouslyCreatedFragment).getDialog() != null) {
                ((NumberInputDialog) previouslyCreatedFragment).getDialog().dismiss();
            }
            fragmentTransaction.remove(previouslyCreatedFragment);
        }

        fragmentTransaction.addToBackStack(null);
        Bundle args = new Bundle();
        // The dialog opens on the current amount, in currency mode, using the from account's
        // currency code.
        args.putDouble("number", this.amount);
        args.putString("mode", "currency");
        args.putString("currency_code", fromAccount.getCurrencyCode());
        NumberInputDialog fragment = new NumberInputDialog();
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(), "tag_fragment_insert_number_dialog");
    }

    @Override
    public void onConfirm(NumberInputDialog dialog, double value) {
        setAmount(value);
    }

    @Override
    public void onCancel(NumberInputDialog dialog) {
        // Nothing to do when the input is cancelled.
    }
}
