/*
 * First-run screen that picks a currency and, when the accounts table is empty, creates three
 * starter accounts in that currency, saves the choice as a preference and opens MainActivity.
 * onCreate seeds the currency from the saved preference or the default locale, then starts
 * MainActivity at once if any account already exists. The currency field opens a list dialog that
 * updates the shared currencyCode, which the OK button later uses for the accounts it inserts.
 * launchMain raises shouldFinish, and onResume reads it to close this screen after MainActivity
 * has been started.
 */
package com.welrario.dailymoneymanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import app.db.DatabaseHelper;
import app.util.AppUtils;
import model.Account;
import model.view.CurrencyUnit;
import custom.dialog.ListFragment;
import custom.views.CButton;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class InitiateCurrencyActivity extends AppCompatActivity {

    private EditText currencyField;
    private CButton okButton;

    private DatabaseHelper db;
    private SharedPreferences prefs;

    /**
     * Currency shown in the field and given to every starter account; the picker dialog overwrites
     * it.
     */
    private String currencyCode;
    /**
     * Set only by launchMain, so that onResume finishes this activity once MainActivity has been
     * requested.
     */
    private boolean shouldFinish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        db = new DatabaseHelper(getApplicationContext());
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The saved currency wins; otherwise the currency of the device's default locale is used.
        currencyCode =
                prefs.getString(
                        "prefkey_currency",
                        null);
        if (currencyCode == null)
            currencyCode = Currency.getInstance(Locale.getDefault()).getCurrencyCode();

        shouldFinish = false;

        // If has an existing account, don't show this screen again,
        // launch main instead
        if (!hasNoAccounts()) {
            // False tells MainActivity this is not a first open. The layout below is still
            // inflated, and the flag set here makes onResume close the screen.
            launchMain(false);
        }

        setContentView(R.layout.activity_initiate_currency);

        currencyField = (EditText) findViewById(R.id.currency_et);
        okButton = (CButton) findViewById(R.id.ok_b);

        currencyField.setText(currencyCode);

        currencyField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get currencies
                final List<CurrencyUnit> currencies = AppUtils.getCurrencies(InitiateCurrencyActivity.this);
                List<String> currencyCodes = new ArrayList<>();
                for (CurrencyUnit currency : currencies) {
                    currencyCodes.add(currency.getCode());
                }

                Bundle args = new Bundle();
                args.putString("title",
                        getResources().getString(R.string.title_select_currency));
                args.putStringArray("array", currencyCodes.toArray(new String[0]));
                // indexOf returns -1 when the current code is not among the listed currencies.
                args.putInt("selected_position", currencyCodes.indexOf(currencyCode));

                ListFragment fragment = new ListFragment();
                fragment.setListener(new ListFragment.ListFragmentListener() {
                    @Override
                    public void onItemSelected(ListFragment listFragment, int itemPos) {
                        try {
                            // itemPos indexes currencies directly, because currencyCodes was built
                            // from it in the same order.
                            currencyCode = currencies.get(itemPos).getCode();
                            currencyField.setText(currencyCode);
                            listFragment.getDialog().dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                fragment.setArguments(args);
                fragment.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The table is queried again at tap time, so the starter accounts are added only
                // while it is still empty.
                if (db.queryAccounts("select * from accounts").size() > 0) {
                    launchMain(true);
                } else {
                    // The palette holds hex strings without a leading '#', so each color is
                    // prefixed before it is stored. Entries 26, 31 and 33 are used for the three
                    // accounts.
                    String[] colors = AppUtils.buildHueColors();

                    Account account = new Account();
                    account.setName("Cash");
                    account.setStatus("account_status_active");
                    account.setCurrencyCode(currencyCode);
                    account.setColor("#" + colors[26]);

                    db.insertAccount(account);

                    account = new Account();
                    account.setName("Bank Account");
                    account.setStatus("account_status_active");
                    account.setCurrencyCode(currencyCode);
                    account.setColor("#" + colors[31]);

                    db.insertAccount(account);

                    account = new Account();
                    account.setName("Credit Card");
                    account.setStatus("account_status_active");
                    account.setCurrencyCode(currencyCode);
                    account.setColor("#" + colors[33]);

                    db.insertAccount(account);

                    // commit writes the preference before MainActivity starts.
                    // InsertAccountActivity reads this same key as its default currency.
                    prefs.edit()
                            .putString("prefkey_currency", currencyCode)
                            .commit();

                    // True marks this as a first open, since the accounts were just created.
                    launchMain(true);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Once launchMain has run, returning to this screen closes it instead of showing the
        // picker again.
        if (shouldFinish) {
            finish();
        }
    }

    private void launchMain(boolean isNewAccount) {
        Intent intent = new Intent(InitiateCurrencyActivity.this, MainActivity.class);
        intent.putExtra("extra_first_open_app", isNewAccount);
        startActivity(intent);
        shouldFinish = true;
    }

    private boolean hasNoAccounts() {
        List<Account> accounts = db.queryAccounts("select * from accounts");
        return accounts.size() == 0;
    }

    @Override
    public void onBackPressed() {
        // Back closes only this activity and does not open MainActivity.
        finish();
    }
}
