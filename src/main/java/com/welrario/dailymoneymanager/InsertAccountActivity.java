/*
 * Form screen that creates an account from a name, a picked currency, a palette color and two
 * checkboxes, active and default. onCreate wires the views, restores the selected color after
 * recreation and seeds the currency from the saved preference or the locale. onSave checks the
 * name, inserts the account through the inherited database helper, stores the new id as the
 * default account when that box is ticked, and returns the Account in the result intent before
 * finishing.
 */
package com.welrario.dailymoneymanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import model.Account;
import model.view.CurrencyUnit;
import custom.dialog.AlertDialogFragment;
import custom.dialog.ListFragment;
import custom.views.ColorSelectionListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import app.util.AppUtils;

public class InsertAccountActivity extends BaseSaveCancelActivity {

    private EditText nameField;
    private EditText currencyField;
    private CheckBox defaultCheckBox;
    private CheckBox activeCheckBox;
    private ImageView activeHelpView;
    private ColorSelectionListView colorList;

    /**
     * Hex colors without '#', in the same order as colorList's data, so the list's selected
     * position indexes this array.
     */
    private String[] colorNames = AppUtils.buildHueColors();
    /**
     * Currency code written into the new account, seeded in onCreate and replaced by the picker
     * dialog.
     */
    private String currencyCode;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            // Saved under the key that onCreate reads back to restore the chosen color.
            outState.putInt("selected_color_index", colorList.getSelectedPos());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_account);

        nameField = (EditText) findViewById(R.id.category_name_et);
        currencyField = (EditText) findViewById(R.id.currency_et);
        defaultCheckBox = (CheckBox) findViewById(R.id.default_cb);
        activeCheckBox = (CheckBox) findViewById(R.id.active_cb);
        activeHelpView = (ImageView) findViewById(R.id.active_help_iv);
        colorList = (ColorSelectionListView) findViewById(R.id.color_slv);

        currencyField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get currencies
                final List<CurrencyUnit> currencies = AppUtils.getCurrencies(InsertAccountActivity.this);
                List<String> currencyCodes = new ArrayList<>();
                for (CurrencyUnit currency : currencies) {
                    currencyCodes.add(currency.getCode());
                }

                Bundle args = new Bundle();
                args.putString("title",
                        getResources().getString(R.string.title_select_currency));
                args.putStringArray("array", currencyCodes.toArray(new String[0]));
                // Preselects the current code's position, or -1 when it is not in the list.
                args.putInt("selected_position", currencyCodes.indexOf(currencyCode));

                ListFragment fragment = new ListFragment();
                fragment.setListener(new ListFragment.ListFragmentListener() {
                    @Override
                    public void onItemSelected(ListFragment listFragment, int itemPos) {
                        try {
                            // Positions line up because currencyCodes was built from currencies in
                            // order.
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
        defaultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // A default account is kept active. Ticking default forces active on and locks it,
                // while unticking only unlocks it and leaves active checked.
                if (isChecked) {
                    activeCheckBox.setChecked(true);
                    activeCheckBox.setEnabled(false);
                } else {
                    activeCheckBox.setEnabled(true);
                }
            }
        });
        activeHelpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("title", getResources().getString(R.string.title_info));
                args.putString("content", getResources().getString(R.string.description_account_active_info));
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
        });

        colorList.setData(Arrays.asList(colorNames));
        // A fresh start selects the first palette color. After recreation the saved index is
        // restored.
        colorList.setSelectedPos(savedInstanceState == null ? 0 : savedInstanceState.getInt("selected_color_index"));
        colorList.refresh();

        // Same fallback as the first-run screen: saved preference first, then the currency of the
        // default locale.
        currencyCode =
                preferences.getString(
                        "prefkey_currency",
                        null);
        if (currencyCode == null)
            currencyCode = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        currencyField.setText(currencyCode);

        AppUtils.trackScreen(InsertAccountActivity.this, "INSERT ACCOUNT SCREEN");
    }

    @Override
    protected void onSave() {
        // Names that are empty or only whitespace are rejected, but the stored name is the
        // untrimmed text.
        if (nameField.getText().toString().trim().equals("")) {
            showSnackbar(R.string.description_account_name_empty, R.string.label_ok);
        } else {
            Account account = new Account();
            account.setName(nameField.getText().toString());
            // The selected position indexes colorNames. For example, position 0 stores '#'
            // followed by the first palette entry.
            account.setColor("#" + colorNames[colorList.getSelectedPos()]);
            account.setCurrencyCode(currencyCode);
            account.setStatus(activeCheckBox.isChecked() ?
                                "account_status_active" :
                                "account_status_inactive");
            // The id returned by insertAccount is narrowed to int so it can be stored as an int
            // preference below.
            int id = (int) database.insertAccount(account);

            if (defaultCheckBox.isChecked()) {
                // Only the id of an account saved with default ticked is written here, replacing
                // any earlier default.
                preferences.edit()
                        .putInt("prefkey_default_account_id", id)
                        .commit();
            }

            Intent intent = new Intent();
            // The caller receives the Account built here, not one read back from the database.
            intent.putExtra("account", account);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
