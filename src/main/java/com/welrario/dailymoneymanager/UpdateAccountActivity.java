/*
 * Edits an existing account passed in the intent extra "account". onCreate fills the name, the
 * locked currency, the default and active checkboxes and the color palette from that account, and
 * the options menu then saves or removes it. Saving builds a new Account with the same id from the
 * widgets, writes it through DatabaseHelper and, when the default box is checked, records its id
 * and currency in the default shared preferences. Removing asks for confirmation and deletes by
 * id. Both paths return RESULT_OK with an account in the result intent and finish. The default
 * account cannot be removed and always stays active.
 */
package com.welrario.dailymoneymanager;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import custom.dialog.AlertDialogFragment;
import custom.dialog.ConfirmSupportDialogFragment;
import custom.views.ColorSelectionListView;
import app.db.DatabaseHelper;
import model.Account;
import app.util.AppUtils;

import java.util.Arrays;

public class UpdateAccountActivity extends BaseActivity {

    // ui
    private CheckBox defaultCheckBox;
    private CheckBox activeCheckBox;
    private EditText currencyEditText;
    private EditText nameEditText;

    private ImageView activeHelpImageView;

    private ColorSelectionListView colorSelectionView;

    // preferences
    private SharedPreferences prefs;

    // data
    private DatabaseHelper dbHelper;
    /**
     * Set once in onCreate from the intent extra. Its id is kept by the update and used by the
     * delete, and its currency and stored color are the fallbacks on save.
     */
    private Account account;

    // private data
    private String currencyCode;
    /**
     * Palette names without the leading "#". A position in colorSelectionView indexes this array,
     * so the view's data and this array must stay in the same order.
     */
    private String[] colorNames = AppUtils.buildHueColors();
    /**
     * Computed once in onCreate. It blocks removal and keeps both checkboxes locked for the rest
     * of the screen's life.
     */
    private boolean isDefaultAccount;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        try {
            super.onSaveInstanceState(savedInstanceState);
            // Keeps the user's unsaved palette choice across recreation; onCreate prefers this
            // value over the stored color when a saved state exists.
            savedInstanceState.putInt("selected_color_index", colorSelectionView.getSelectedPos());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_account);

        // ui
        nameEditText = (EditText) findViewById(R.id.category_name_et);
        currencyEditText = (EditText) findViewById(R.id.currency_et);
        defaultCheckBox = (CheckBox) findViewById(R.id.default_cb);
        activeCheckBox = (CheckBox) findViewById(R.id.active_cb);
        activeHelpImageView = (ImageView) findViewById(R.id.active_help_iv);

        colorSelectionView = (ColorSelectionListView) findViewById(R.id.color_slv);

        // ui listener
        defaultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A default account must be active, so checking default forces active on and locks
                // it. Unchecking only unlocks it and leaves its state as it is.
                if (isChecked) {
                    activeCheckBox.setChecked(true);
                    activeCheckBox.setEnabled(false);
                } else {
                    activeCheckBox.setEnabled(true);
                }
            }
        });

        // The help icon only shows an informational dialog whose OK button dismisses it; no
        // account data changes.
        activeHelpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("title", getResources().getString(R.string.title_info));
                bundle.putString("content", getResources().getString(R.string.description_account_active_info));
                bundle.putString("yes_label", getResources().getString(R.string.label_ok));
                AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
                alertDialogFragment.setListener(new AlertDialogFragment.OkListener() {
                    @Override
                    public void onOk(AlertDialogFragment dialog) {
                        dialog.getDialog().dismiss();
                    }
                });
                alertDialogFragment.setArguments(bundle);
                alertDialogFragment.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
            }
        });

        // data
        account = ((Account) getIntent().getExtras().getSerializable("account"));

        // database
        dbHelper = new DatabaseHelper(this);

        // preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // ui values
        currencyCode = account.getCurrencyCode();
        // Currency is shown greyed and disabled because it cannot be edited here. The save copies
        // currencyCode unchanged.
        currencyEditText.setText(currencyCode);
        currencyEditText.setTextColor(Color.GRAY);
        currencyEditText.setEnabled(false);

        nameEditText.setText(account.getName());


        // With no stored preference, the fallback 1 makes the account with id 1 the default. For
        // example, account id 1 and no pref gives true; id 3 gives false.
        isDefaultAccount = (account.getId() == prefs.getInt("prefkey_default_account_id", 1));
        defaultCheckBox.setChecked(isDefaultAccount);

        // Status is compared as a literal string. Any value other than "account_status_active"
        // leaves the box unchecked.
        activeCheckBox.setChecked(account.getStatus().equals("account_status_active"));

        // For the default account both boxes are locked, so default cannot be unset here and
        // active stays on.
        if (isDefaultAccount) {
            defaultCheckBox.setEnabled(false);
            activeCheckBox.setChecked(true);
            activeCheckBox.setEnabled(false);
        }

        // The stored color is "#" followed by a name from colorNames. Dropping the first character
        // gives the lookup key. indexOf returns -1 if the name is not in the list, and save then
        // keeps the stored color. After recreation the saved position is restored.
        String cColor = account.getColor().substring(1, account.getColor().length());
        colorSelectionView.setData(Arrays.asList(colorNames));
        colorSelectionView.setSelectedPos(savedInstanceState != null ? savedInstanceState.getInt("selected_color_index") : Arrays.asList(colorNames).indexOf(cColor));
        colorSelectionView.refresh();

        // action bar
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_update_account);
        // Makes the action bar background transparent so the layout shows through it.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // edit_menu supplies the action_remove and action_save items handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.edit_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        int id = item.getItemId();
        Intent intent = new Intent();
        // Copies the incoming extras so the save result carries them, with "account" then
        // overwritten by the edited account. The delete path builds its own intent instead.
        intent.putExtras(getIntent().getExtras());
        switch (id) {
            case android.R.id.home: {
                onBackPressed();
                returnValue = true;
                break;
            }
            case R.id.action_remove: {

                // Removing the default account is refused with an info dialog. The break skips the
                // confirm dialog below.
                if (isDefaultAccount) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getResources().getString(R.string.title_info));
                    bundle.putString("content", getResources().getString(R.string.description_delete_default_account));
                    bundle.putString("yes_label", getResources().getString(R.string.label_ok));
                    AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
                    alertDialogFragment.setListener(new AlertDialogFragment.OkListener() {
                        @Override
                        public void onOk(AlertDialogFragment dialog) {
                            dialog.getDialog().dismiss();
                        }
                    });
                    alertDialogFragment.setArguments(bundle);
                    alertDialogFragment.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
                    returnValue = true;
                    break;
                }

                // create confirm dialog
                Bundle bundle = new Bundle();
                bundle.putString("title", getResources().getString(R.string.title_are_you_sure));
                bundle.putString("content", getResources().getString(R.string.description_delete_all_account_relations));
                ConfirmSupportDialogFragment confirmDialog = new ConfirmSupportDialogFragment();
                confirmDialog.setListener(new ConfirmSupportDialogFragment.ConfirmSupportListener() {
                    @Override
                    public void onYes(ConfirmSupportDialogFragment dialog) {
                        // delete account from database
                        dbHelper.deleteAccount(account.getId());

                        // put intent extra
                        Intent intent = new Intent();
                        // The pre-edit account is returned so the caller can identify which
                        // account was deleted.
                        intent.putExtra("account", account);
                        setResult(Activity.RESULT_OK, intent);
                        finish();

                        dialog.getDialog().dismiss();
                    }

                    @Override
                    public void onCancel(ConfirmSupportDialogFragment dialog) {
                        dialog.getDialog().dismiss();
                    }
                });
                confirmDialog.setArguments(bundle);
                confirmDialog.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
                returnValue = true;
                break;
            }
            case R.id.action_save: {
                // name field cannot be empty
                if (nameEditText.getText().toString().trim().equals("")) {
                    showSnackbar(R.string.description_account_name_empty, R.string.label_ok);
                    returnValue = true;
                    break;
                }

                // create account
                Account newAccount = new Account();
                newAccount.setId(account.getId());
                newAccount.setName(nameEditText.getText().toString());
                // Restores the "#" prefix stripped in onCreate; with no color selected the stored
                // one stays.
                newAccount.setColor(colorSelectionView.getSelectedPos() == -1 ? account.getColor() : "#" + colorNames[colorSelectionView.getSelectedPos()]);
                newAccount.setCurrencyCode(currencyCode);
                // Maps the active checkbox back to the two status strings that onCreate compares
                // against.
                newAccount.setStatus(activeCheckBox.isChecked() ? "account_status_active" : "account_status_inactive");

                // update to database
                dbHelper.updateAccount(newAccount);

                // check default
                if (defaultCheckBox.isChecked()) {
                    prefs.edit().putInt("prefkey_default_account_id", account.getId()).commit();
                    prefs.edit().putString("prefkey_currency", account.getCurrencyCode()).commit();
                }

                // put intent extra
                intent.putExtra("account", newAccount);
                setResult(Activity.RESULT_OK, intent);
                finish();

                returnValue = true;
                break;
            }
            default: {
                // Any other menu item is left to BaseActivity.
                returnValue = super.onOptionsItemSelected(item);
            }
        }

        return returnValue;
    }
}
