/*
 * Edits an existing item passed in the intent extra "item": its name, price, type, category and
 * account. The price is entered through NumberInputDialog, whose confirm and cancel callbacks
 * update amount and the showCurrencyDialog flag. That flag is saved with the category position so
 * that recreation can reopen the dialog. Changing the type reloads the shared categories list from
 * the database, and the selection view indexes that list. The options menu either deletes the item
 * at once or validates name, amount and categories and writes a new Item with the same id; both
 * paths return RESULT_OK with the item and finish.
 */
package com.welrario.dailymoneymanager;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import custom.dialog.ListFragment;
import custom.dialog.NumberInputDialog;
import custom.views.CategorySelectionListView;
import app.db.DatabaseHelper;
import model.Account;
import model.Category;
import model.Item;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The NumberInputListener callbacks at the end of the class receive the price chosen in the number
 * dialog.
 */
public class UpdateItemActivity extends BaseActivity implements NumberInputDialog.NumberInputListener {

    // ui
    private EditText nameEditText;
    private TextView priceTextView;
    private TextView accountTextView;
    private RadioGroup typeRadioGroup;
    private CategorySelectionListView categorySelectionView;

    // preferences
    private SharedPreferences prefs;

    // data
    private DatabaseHelper dbHelper;
    /**
     * The item being edited, read from the intent extra. Its id is kept on save and used for the
     * delete, and it is returned on delete.
     */
    private Item item;
    /**
     * Positions in categorySelectionView index this list. The type listener clears and refills it,
     * and the save reads the selected entry from it.
     */
    private List<Category> categories;
    /**
     * Starts as the item's stored account and is replaced when the user picks one. Its currency
     * formats the price, and its id is saved with the item.
     */
    private Account account;

    // private data
    private boolean showCurrencyDialog;
    /**
     * Working price as a double. It is parsed from the item in onCreate, replaced on confirm and
     * written back as a string on save.
     */
    private double amount;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            outState.putBoolean("show_currency_dialog", showCurrencyDialog);
            // Exceptions while saving state are ignored.
            outState.putInt("selected_category_index", categorySelectionView.getSelectedPos());
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_item);

        // ui
        nameEditText = (EditText) findViewById(R.id.item_name_et);
        priceTextView = (TextView) findViewById(R.id.item_price_tv);
        accountTextView = (TextView) findViewById(R.id.account_tv);
        typeRadioGroup = (RadioGroup) findViewById(R.id.type_rg);
        categorySelectionView = (CategorySelectionListView) findViewById(R.id.category_slv);

        // ui listener
        priceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumberDialog();
            }
        });
        accountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get accounts as a list
                final List<Account> accounts = dbHelper.queryAccounts("select * from accounts order by currency_code asc");

                // convert accounts into array of names
                List<String> accountList = new ArrayList<>();
                for (Account account : accounts) {
                    accountList.add(account.getName());
                }

                // create fragment dialog
                Bundle bundle = new Bundle();
                bundle.putString("title", getResources().getString(R.string.title_select_account));
                bundle.putStringArray("array", accountList.toArray(new String[0]));
                ListFragment fragment = new ListFragment();
                fragment.setListener(new ListFragment.ListFragmentListener() {
                    @Override
                    public void onItemSelected(ListFragment dialog, int index) {
                        try {
                            account = accounts.get(index);
                            accountTextView.setText(AppUtils.initials(account.getName()));
                            accountTextView.setBackgroundColor(Color.parseColor(account.getColor()));
                            // The current amount is reformatted in the newly picked account's
                            // currency, for example 12.5 in another currency. If parsing the color
                            // throws, the catch skips the dismiss and the dialog stays open.
                            priceTextView.setText(AppUtils.formatAmount(String.valueOf(amount), account.getCurrency()));
                            dialog.getDialog().dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                fragment.setArguments(bundle);
                fragment.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
            }
        });
        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // determine type
                String type = (typeRadioGroup.getCheckedRadioButtonId() == R.id.expense_rb ? "expense" : "income");

                // reload categories of this type from database
                categories.clear();
                // The list is refilled in place, so the view and the save both see the new
                // entries.
                categories.addAll(dbHelper.queryCategories("select * from categories where type='" + type + "'"));

                // update to ui if categories is not empty
                if (categories.size() > 0) {
                    categorySelectionView.setData(categories);
                    categorySelectionView.setSelectedPos(0);
                }
                categorySelectionView.refresh();
            }
        });

        // preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // database
        dbHelper = new DatabaseHelper(this);

        // data
        item = (Item)getIntent().getExtras().getSerializable("item");
        // The account is loaded before the first formatAmount call, which needs its currency.
        account = dbHelper.getAccount(item.getAccountId());
        categories = new ArrayList<>();

        // ui values
        nameEditText.setText(item.getName());
        // The stored price is a numeric string; a non-numeric value makes parseDouble throw.
        amount = Double.parseDouble(item.getPrice());
        priceTextView.setText(AppUtils.formatAmount("" + item.getPrice(), account.getCurrency()));
        // Reassigns categories to the queried list, replacing the empty list created just above.
        categories = dbHelper.queryCategories("select * from categories where type='" + item.getType() + "'");
        categorySelectionView.setData(categories);
        // Stays 0 when the item's category id is not in the list, so the first category is
        // selected.
        int position = 0;
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getId() == item.getCategoryId()) {
                position = i;
                break;
            }
        }
        // check may fire the type listener, which reloads categories and selects 0. Running it
        // before setSelectedPos lets the found position or saved index override that 0. dbHelper
        // and categories are already set by this point, because the listener uses them.
        typeRadioGroup.check(item.getType().equals("expense") ? R.id.expense_rb : R.id.income_rb);
        categorySelectionView.setSelectedPos(savedInstanceState != null ? savedInstanceState.getInt("selected_category_index") : position);
        categorySelectionView.refresh();

        // The account row is shown only when this preference is true. With the preference unset it
        // reads false and the row is hidden.
        if (!prefs.getBoolean("prefkey_no_account_management", false)) {
            findViewById(R.id.account_container_ll).setVisibility(View.GONE);
        }

        accountTextView.setText(AppUtils.initials(account.getName()));
        accountTextView.setBackgroundColor(Color.parseColor(account.getColor()));

        // action bar
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_update_quick_pick);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)));

        // private data
        showCurrencyDialog = false;
        // The flag defaults to false and is restored only from saved state, so a fresh start never
        // opens the dialog.
        if (savedInstanceState != null) {
            showCurrencyDialog = savedInstanceState.getBoolean("show_currency_dialog");
        }

        if (showCurrencyDialog) {
            showNumberDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.edit_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean returnValue;

        int id = menuItem.getItemId();
        Intent intent = new Intent();
        intent.putExtras(getIntent().getExtras());
        switch (id) {
            case android.R.id.home: {
                onBackPressed();
                returnValue = true;
                break;
            }
            case R.id.action_remove: {
                // Deletion happens at once, with no confirmation dialog, and the pre-edit item is
                // returned.
                dbHelper.deleteItem(item.getId());

                intent.putExtra("item", item);
                setResult(Activity.RESULT_OK, intent);
                finish();

                returnValue = true;
                break;
            }
            case R.id.action_save: {
                // name field cannot be empty
                if (nameEditText.getText().toString().trim().equals("")) {
                    showSnackbar(R.string.description_item_name_empty, R.string.label_ok);
                    returnValue = true;
                    break;
                }

                // price cannot be 0
                if (amount == 0) {
                    showSnackbar(R.string.description_item_value_empty, R.string.label_ok);
                    returnValue = true;
                    break;
                }

                // a type with no categories cannot be saved
                if (categories.isEmpty()) {
                    showSnackbar(R.string.description_category_empty, R.string.label_ok);
                    returnValue = true;
                    break;
                }

                // create item
                Item newItem = new Item();
                newItem.setId(item.getId());
                newItem.setName(nameEditText.getText().toString());
                // The price is stored as the double's string form, for example 12 becomes "12.0"
                // and 12.5 becomes "12.5".
                newItem.setPrice("" + amount);
                // Uses the view's selected position as an index into categories, which the isEmpty
                // check above guarantees is non-empty.
                newItem.setCategoryId(categories.get(categorySelectionView.getSelectedPos()).getId());
                if (typeRadioGroup.getCheckedRadioButtonId() == R.id.expense_rb) {
                    newItem.setType("expense");
                } else {
                    newItem.setType("income");
                }
                // The account may differ from the item's original one if the user picked another.
                newItem.setAccountId(account.getId());

                // update to database
                dbHelper.updateItem(newItem);

                // put intent extra
                intent.putExtra("item", newItem);
                setResult(Activity.RESULT_OK, intent);
                finish();

                returnValue = true;
                break;
            }
            default: {
                returnValue = super.onOptionsItemSelected(menuItem);
            }
        }

        return returnValue;
    }

    private void showNumberDialog() {
        // remove previous fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A dialog already registered under this tag, such as one restored after recreation, is
        // dismissed before a new one is shown, so two are not stacked.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("tag_fragment_insert_number_dialog");
        if (fragment != null) {
            if (((NumberInputDialog)fragment).getDialog() != null)
                ((NumberInputDialog)fragment).getDialog().dismiss();
            transaction.remove(fragment);
        }
        transaction.addToBackStack(null);

        // create fragment
        Bundle bundle = new Bundle();
        // The dialog starts from the current amount in currency mode, using the current account's
        // currency code.
        bundle.putDouble("number", amount);
        bundle.putString("mode", "currency");
        bundle.putString("currency_code", account.getCurrencyCode());
        NumberInputDialog numberInputDialog = new NumberInputDialog();
        numberInputDialog.setArguments(bundle);
        numberInputDialog.show(getSupportFragmentManager(), "tag_fragment_insert_number_dialog");
        // Set after show so a state save from here on reopens the dialog.
        showCurrencyDialog = true;
    }

    @Override
    public void onConfirm(NumberInputDialog dialog, double number) {
        // The confirmed number is shown in the current account's currency and becomes the amount
        // that the save writes.
        priceTextView.setText(AppUtils.formatAmount(String.valueOf(number), account.getCurrency()));
        amount = number;
        showCurrencyDialog = false;
    }

    @Override
    public void onCancel(NumberInputDialog dialog) {
        // Cancelling keeps the previous amount and only clears the flag, so recreation will not
        // reopen the dialog.
        showCurrencyDialog = false;
    }
}
