/*
 * Form screen that creates a quick-pick item from a name, a price entered through
 * NumberInputDialog, an account, a type and a category of that type. price, selectedAccount and
 * categories are shared by the listeners, onSave and the dialog callbacks. The type listener
 * reloads categories whenever the radio choice changes, and the account picker replaces
 * selectedAccount and reformats the price in that account's currency. showCurrencyDialog is raised
 * while the number dialog is open and is saved with the other state, so onCreate reopens the
 * dialog after recreation. onConfirm and onCancel clear that flag.
 */
package com.welrario.dailymoneymanager;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.util.AppUtils;
import model.Account;
import model.Category;
import model.Item;

import custom.dialog.ListFragment;
import custom.dialog.NumberInputDialog;
import custom.views.CategorySelectionListView;

import java.util.ArrayList;
import java.util.List;

public class InsertItemActivity extends BaseSaveCancelActivity implements NumberInputDialog.NumberInputListener {

    private EditText nameField;
    private TextView priceView;
    private TextView accountView;
    private RadioGroup typeGroup;
    private CategorySelectionListView categoryList;

    /**
     * Entered amount. 0 means nothing has been entered yet, and onSave refuses it.
     */
    private double price;
    /**
     * True from showNumberDialog until onConfirm or onCancel runs.
     */
    private boolean showCurrencyDialog;
    /**
     * Starts as the default account, then is replaced by saved state or by the account picker.
     */
    private Account selectedAccount;
    /**
     * Categories of the checked type. onSave indexes this list with the category view's selected
     * position.
     */
    private List<Category> categories;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // boolean
        outState.putBoolean("show_currency_dialog", showCurrencyDialog);
        // double
        outState.putDouble("price", price);
        // Account
        outState.putSerializable("selected_account", selectedAccount);
        // int
        outState.putInt("selected_category_index", categoryList.getSelectedPos());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_item);

        nameField = (EditText) findViewById(R.id.item_name_et);
        priceView = (TextView) findViewById(R.id.item_price_tv);
        accountView = (TextView) findViewById(R.id.account_tv);
        typeGroup = (RadioGroup) findViewById(R.id.type_rg);
        categoryList = (CategorySelectionListView) findViewById(R.id.category_slv);

        priceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNumberDialog();
            }
        });
        accountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get accounts
                final List<Account> accountList = database.queryAccounts("select * from accounts order by currency_code asc");
                List<String> accountNames = new ArrayList<>();
                for (Account account : accountList) {
                    accountNames.add(account.getName());
                }

                Bundle args = new Bundle();
                args.putString("title",
                        getResources().getString(R.string.title_select_account));
                args.putStringArray("array", accountNames.toArray(new String[0]));

                ListFragment fragment = new ListFragment();
                fragment.setListener(new ListFragment.ListFragmentListener() {
                    @Override
                    public void onItemSelected(ListFragment listFragment, int itemPos) {
                        try {
                            // The position maps straight onto accountList, since accountNames
                            // mirrors it in order.
                            selectedAccount = accountList.get(itemPos);
                            accountView.setText(AppUtils.initials(selectedAccount.getName()));
                            accountView.setBackgroundColor(Color.parseColor(selectedAccount.getColor()));
                            // The existing price is redisplayed in the newly chosen account's
                            // currency.
                            priceView.setText(
                                    AppUtils.formatAmount(String.valueOf(price), selectedAccount.getCurrency()));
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
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                String type;

                type = typeGroup.getCheckedRadioButtonId() == R.id.expense_rb ? "expense" : "income";

                // The list is refilled in place, so onSave keeps indexing the same object.
                categories.clear();
                categories.addAll(database.queryCategories("select * from categories where type='" + type + "'"));
                // With no categories of this type, the view data and selection are left unchanged,
                // and onSave then rejects the save because the list is empty.
                if (categories.size() > 0) {
                    categoryList.setData(categories);
                    categoryList.setSelectedPos(0);
                }
                categoryList.refresh();
            }
        });

        // init
        price = 0.0;
        // Fresh state uses the default account. Saved state below overrides it.
        selectedAccount = database.getAccount(AppUtils.getDefaultAccountId(getApplicationContext()));
        String type =
                typeGroup.getCheckedRadioButtonId() == R.id.expense_rb ?
                        "expense" : "income";
        categories = database.queryCategories("select * from categories where type='" + type + "'");
        categoryList.setData(categories);
        // The restored index applies to the categories loaded for the type checked now.
        categoryList.setSelectedPos(savedInstanceState == null ? 0 : savedInstanceState.getInt("selected_category_index"));
        categoryList.refresh();

        // set
        showCurrencyDialog = false;
        // Saved values override the price and account that were just initialised.
        if (savedInstanceState != null) {
            price = savedInstanceState.getDouble("price");
            showCurrencyDialog = savedInstanceState.getBoolean("show_currency_dialog");
            selectedAccount = (Account) savedInstanceState.getSerializable("selected_account");
        }

        priceView.setText(
                AppUtils.formatAmount(String.valueOf(price), selectedAccount.getCurrency()));

        // The account row stays visible only when prefkey_no_account_management is stored as true.
        // When it is false or absent, the row is hidden.
        if (!preferences.getBoolean("prefkey_no_account_management", false)) {
            findViewById(R.id.account_container_ll).setVisibility(View.GONE);
        }

        accountView.setText(AppUtils.initials(selectedAccount.getName()));
        accountView.setBackgroundColor(Color.parseColor(selectedAccount.getColor()));

        // The number dialog was open when state was saved, so it is shown again.
        if (showCurrencyDialog) {
            showNumberDialog();
        }

        AppUtils.trackScreen(InsertItemActivity.this, "INSERT QUICKPICK SCREEN");
    }

    @Override
    protected void onSave() {
        if (nameField.getText().toString().trim().equals("")) {
            showSnackbar(R.string.description_item_name_empty, R.string.label_ok);
        } else if (price == 0) {
            showSnackbar(R.string.description_item_value_empty, R.string.label_ok);
        } else if (categories.isEmpty()) {
            showSnackbar(R.string.description_category_empty, R.string.label_ok);
        } else {
            Item item = new Item();
            item.setName(nameField.getText().toString());
            item.setPrice(String.valueOf(price));
            // The selected position must fall inside categories, which the isEmpty check above
            // only partly ensures.
            item.setCategoryId(categories.get(categoryList.getSelectedPos()).getId());
            if (typeGroup.getCheckedRadioButtonId() == R.id.expense_rb)
                item.setType("expense");
            else
                item.setType("income");
            item.setAccountId(selectedAccount.getId());
            database.insertItem(item);

            Intent intent = new Intent();
            intent.putExtra("item", item);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void showNumberDialog() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("tag_fragment_insert_number_dialog");
        if (prev != null) {
            if (((NumberInputDialog) prev).getDialog() != null)
                ((NumberInputDialog) prev).getDialog().dismiss();
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);

        Bundle args = new Bundle();
        // The dialog opens with the current price and formats it in the selected account's
        // currency.
        args.putDouble("number", price);
        args.putString("mode", "currency");
        args.putString("currency_code", selectedAccount.getCurrencyCode());
        // Create and show the dialog.
        NumberInputDialog newFragment = new NumberInputDialog();
        newFragment.setArguments(args);
        newFragment.show(getSupportFragmentManager(), "tag_fragment_insert_number_dialog");

        // Raised after show, so a state save while the dialog is up records it as open.
        showCurrencyDialog = true;
    }

    @Override
    public void onConfirm(NumberInputDialog dialog, double numberValue) {
        priceView
                .setText(AppUtils.formatAmount(String.valueOf(numberValue), selectedAccount.getCurrency()));
        this.price = numberValue;
        showCurrencyDialog = false;
    }

    @Override
    public void onCancel(NumberInputDialog dialog) {
        // Cancelling leaves the price unchanged and only clears the open-dialog flag.
        showCurrencyDialog = false;
    }
}
