/*
 * Activity screen for entering one income or expense record. The user picks an amount in a
 * NumberInputDialog, an account from a list dialog, a date from a date picker, and either a
 * category or a quick-pick item that fills amount, account and note. Listeners update the shared
 * fields amount, selectedAccount, date and showCurrencyDialog, and onSave reads them. onCreate
 * builds the lists and restores saved state first. onRevealFinished then opens the number dialog
 * if the flag is set, and the dialog callbacks clear the flag. onSave inserts a Transaction and
 * returns it to the caller as the result.
 */
package com.welrario.dailymoneymanager;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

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

public class InsertRecordActivity extends BaseSaveCancelActivity implements NumberInputDialog.NumberInputListener {

	private TextView amountView, accountView, dynamicLabelView;
	private EditText dateEditText, noteEditText;
	private CheckBox quickPickCheckBox;
	private QuickPickSelectionListView quickPickList;
	private CategorySelectionListView categoryList;
	private List<Item> items;
	private ArrayList<Category> categories;
	private Account selectedAccount;
	private ScrollView container;
	/**
	 * Raw double entered or copied from an item; choosing an account rounds it to that account's
	 * decimal digits.
	 */
	private double amount;
	/**
	 * showCurrencyDialog is true while the number dialog should be open. It is saved with the
	 * instance state, so after recreation onRevealFinished opens the dialog again. isIncome comes
	 * from the launching intent and picks colours, queries and the record type.
	 */
	private boolean showCurrencyDialog, isIncome;
	/**
	 * Always kept as yyyy-MM-dd for the record, even while the date field shows the "today" label
	 * instead.
	 */
	private String date;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {

            super.onSaveInstanceState(outState);
			outState.putBoolean("show_currency_dialog", showCurrencyDialog);
			outState.putDouble("amount", amount);
			outState.putString("date", date);
			outState.putSerializable("selected_account", selectedAccount);
			// Both list positions are read back in onCreate, so each list reopens with the same
			// entry selected.
			outState.putInt("selected_category_index", categoryList.getSelectedPos());
			outState.putInt("selected_quick_pick_index", quickPickList.getSelectedPos());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_insert_record);
        amountView=(TextView)findViewById(R.id.amount_tv);
        accountView=(TextView)findViewById(R.id.account_tv);
        dynamicLabelView=(TextView)findViewById(R.id.dynamic_label_tv);
        quickPickList=(QuickPickSelectionListView)findViewById(R.id.quick_pick_slv);
        categoryList=(CategorySelectionListView)findViewById(R.id.category_slv);
        container=(ScrollView)findViewById(R.id.container_sv);
        dateEditText=(EditText)findViewById(R.id.date_et);
        noteEditText=(EditText)findViewById(R.id.note_et);

		quickPickCheckBox = (CheckBox)findViewById(R.id.quick_pick_cb);

		Bundle extras = getIntent().getExtras();
		isIncome = extras.getBoolean("is_income");
		
		final String type = isIncome ? "income" : "expense";
		// Shared by the date listener and the picker, so the picker reopens at the last chosen
		// date rather than today.
		final Calendar calendar = Calendar.getInstance();
		final DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				try {

					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, monthOfYear);
					calendar.set(Calendar.DATE, dayOfMonth);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					date = sdf.format(calendar.getTime());
					
					// Comparing the formatted strings ignores time of day, so any time on the
					// current date shows the today label.
					if (date.equals(sdf.format(Calendar.getInstance().getTime()))) {
						dateEditText.setText(R.string.label_today);
					} else {
						dateEditText.setText(sdf.format(calendar.getTime()));
					}
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		};

		amountView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNumberDialog();
			}
		});

		if (isIncome) {
			amountView.setTextColor(AppConstants.colorGreen);
		} else {
			amountView.setTextColor(AppConstants.colorDarkRed);
		}

		accountView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final List<Account> accounts = database.queryAccounts("select * from accounts where status='account_status_active' order by currency_code asc");
				final List<String> accountNames = new ArrayList<String>();

				for (Account a : accounts) {
					accountNames.add(a.getName());
				}

				Bundle b = new Bundle();
				b.putString("title", getResources().getString(R.string.title_select_account));
				b.putStringArray("array", accountNames.toArray(new String[0]));

				ListFragment f = new ListFragment();
				f.setListener(new ListFragment.ListFragmentListener() {

					@Override
					public void onItemSelected(ListFragment fragment, int position) {
						try {

							selectedAccount = accounts.get(position);
							
							// Locale.US keeps a dot as decimal separator so parseDouble can read
							// the result back. For example, 3.14159 with 2 decimal digits becomes
							// "3.14", and amount becomes 3.14.
							String numberStr = String.format(Locale.US, "%." + selectedAccount.getCurrency().getDecimalDigits() + "f", amount);
							amount = Double.parseDouble(numberStr);
							
							accountView.setText(AppUtils.initials(selectedAccount.getName()));
							accountView.setBackgroundColor(Color.parseColor(selectedAccount.getColor()));
							
							amountView.setText(AppUtils.formatAmount(numberStr, selectedAccount.getCurrency()));
							
							fragment.getDialog().dismiss();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

				});

				f.setArguments(b);
				f.show(getSupportFragmentManager(), "tag_fragment_list_dialog");

			}
		});

		dateEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DatePickerDialog(InsertRecordActivity.this, listener, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();	
			}
		});

		quickPickCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {

					if (isChecked) {
						dynamicLabelView.setText(R.string.label_select_item);
						quickPickList.setVisibility(View.VISIBLE);
						categoryList.setVisibility(View.GONE);
						
						// items is the same list given to quickPickList.setData, so the list's
						// selected position indexes straight into it.
						if (quickPickList.getItemList().size() > 0) {
							Item item = items.get(quickPickList.getSelectedPos());
							selectedAccount = database.getAccount(item.getAccountId());
							// Item prices are stored as strings and parsed into the numeric
							// amount.
							amount = Double.parseDouble(item.getPrice());
							amountView.setText(AppUtils.formatAmount(item.getPrice(), selectedAccount.getCurrency()));
							accountView.setText(AppUtils.initials(selectedAccount.getName()));
							accountView.setBackgroundColor(Color.parseColor(selectedAccount.getColor()));
							noteEditText.setText(item.getName());
						}
					} else {
						dynamicLabelView.setText(R.string.label_category_capital);
						quickPickList.setVisibility(View.GONE);
						categoryList.setVisibility(View.VISIBLE);
						// Clears the note that selecting a quick-pick item had filled with the
						// item name.
						noteEditText.setText("");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		dateEditText.setText(R.string.label_today);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		date = dateFormat.format(Calendar.getInstance().getTime());

        selectedAccount=database.getAccount(AppUtils.getDefaultAccountId(getApplicationContext()));

        // While this preference is false, quick picks are limited to the default account's items;
        // otherwise items of every account of this type are listed.
        if(!preferences.getBoolean("prefkey_no_account_management",false)) {
            items = database.queryItems("select * from items where account_id='" + selectedAccount.getId()
                    + "' and type='" + (isIncome ? "income" : "expense") + "'");
        }
        else{
            items = database.queryItems("select * from items where type='" + (isIncome ? "income" : "expense") + "'");
        }
		
		quickPickList.setData(items);
		// A fresh screen starts at the first entry; a recreated one uses the index saved in
		// onSaveInstanceState.
		quickPickList.setSelectedPos(savedInstanceState == null ? 0 : savedInstanceState.getInt("selected_quick_pick_index"));

		quickPickList.setOnItemSelectedListener(new CustomListView.ItemSelectedListener() {

			@Override
			public void onItemSelected(int position, View view) {

				// Selecting an item sets account, amount and note together from that item's stored
				// values.
				selectedAccount = database.getAccount(items.get(position).getAccountId());
				amount = Double.parseDouble(items.get(position).getPrice());
				amountView.setText(AppUtils.formatAmount(items.get(position).getPrice(), selectedAccount.getCurrency()));

				accountView.setText(AppUtils.initials(selectedAccount.getName()));
				accountView.setBackgroundColor(Color.parseColor(selectedAccount.getColor()));

				noteEditText.setText(items.get(position).getName());

				quickPickList.onItemSelected(position, view);
			}
		});

		quickPickList.refresh();
		
		categories = database.queryCategories("select * from categories where type='" + type + "'");
		categoryList.setData(categories);
		categoryList.setSelectedPos(savedInstanceState == null ? 0 : savedInstanceState.getInt("selected_category_index"));
		categoryList.refresh();
		
		// Reset before the restore block below, which may replace it with the saved amount.
		amount = 0;
        showCurrencyDialog=preferences.getBoolean("prefkey_input_number_popup",true);

		// Saved values override the default account, the preference flag, the zero amount and
		// today's date set above. The restored account is the one chosen before the restore, even
		// if it was not the default.
		if (savedInstanceState != null) {
			amount = savedInstanceState.getDouble("amount");
			date = savedInstanceState.getString("date");
			showCurrencyDialog = savedInstanceState.getBoolean("show_currency_dialog");
			selectedAccount = (Account)savedInstanceState.getSerializable("selected_account");
		}

		// The amount is formatted with the currency of whichever account ended up selected,
		// default or restored.
		amountView.setText(AppUtils.formatAmount(String.valueOf(amount), selectedAccount.getCurrency()));

        if(!preferences.getBoolean("prefkey_no_account_management",false)){
            findViewById(R.id.account_container_ll).setVisibility(View.GONE);
        }

		accountView.setText(AppUtils.initials(selectedAccount.getName()));
		accountView.setBackgroundColor(Color.parseColor(selectedAccount.getColor()));
		
		// With no items the checkbox cannot be ticked, so the quick-pick branches never run on an
		// empty list.
		if (items.size() == 0) {
			quickPickCheckBox.setEnabled(false);
		}
		
		categoryList.setVisibility(View.VISIBLE);
		quickPickList.setVisibility(View.GONE);
		
		AppUtils.trackScreen(this, "INSERT RECORD SCREEN");
	}

	@Override
	protected void onRevealFinished() {
		super.onRevealFinished();
		
		// The dialog waits until the reveal has finished. The flag comes from the preference on a
		// fresh start, or from saved state after recreation.
		if (showCurrencyDialog) {
			showNumberDialog();
		}
	}

	@Override
	protected void onSave() {
		
		// A record is never stored against an inactive account; the user only gets an info dialog,
		// and the screen stays open.
		if (selectedAccount.getStatus().equals("account_status_inactive")) {
			
			Bundle b = new Bundle();
			b.putString("title", getResources().getString(R.string.title_info));
			b.putString("content", getResources().getString(R.string.description_account_inactive));
			b.putString("yes_label", getResources().getString(R.string.label_ok));

			AlertDialogFragment f = new AlertDialogFragment();
			f.setListener(new AlertDialogFragment.OkListener() {

				@Override
				public void onOk(AlertDialogFragment fragment) {
					fragment.getDialog().dismiss();
				}

			});

			f.setArguments(b);
			f.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
			
		} else if (amount == 0) {
			showSnackbar(R.string.description_item_value_empty, R.string.label_ok);
		} else {
			
			Transaction r = new Transaction();
			
			r.setAmount(amount);
			r.setDate(date);
			r.setNote(noteEditText.getText().toString());

			// In quick-pick mode the category comes from the selected item; with no selection (-1)
			// no category is set.
			if (quickPickCheckBox.isChecked()) {
				if (quickPickList.getSelectedPos() != -1) {
					r.setCategoryId(items.get(quickPickList.getSelectedPos()).getCategoryId());
				}
			} else {
				// In category mode the list position indexes categories, which is the list passed
				// to setData above.
				r.setCategoryId(categories.get(categoryList.getSelectedPos()).getId());
			}
			
			r.setType(isIncome ? "income" : "expense");
			r.setAccountId(selectedAccount.getId());
			
			// After the insert the widget is told to refresh. The record is then sent back to the
			// caller with RESULT_OK before the screen closes.
			database.insertRecord(r);

			AppUtils.sendWidgetUpdate(getApplicationContext());

			Intent i = new Intent();
			i.putExtra("record", r);
			setResult(RESULT_OK, i);

			finish();
		}
	}

	private void showNumberDialog() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		// Looks up the tag used when the dialog is shown below, so at most one number dialog
		// exists at a time.
		Fragment f = getSupportFragmentManager().findFragmentByTag("tag_fragment_insert_number_dialog");
		
		// dismiss and drop a number dialog that is still around before showing a new one
		if (f != null) {
			if (((NumberInputDialog)f).getDialog() != null) {
				((NumberInputDialog)f).getDialog().dismiss();
			}
			
    		ft.remove(f);
        }
		
		ft.addToBackStack(null);

		Bundle b = new Bundle();
		// The dialog opens preloaded with the current amount and the selected account's currency
		// code.
		b.putDouble("number", amount);
		b.putString("mode", "currency");
		b.putString("currency_code", selectedAccount.getCurrencyCode());

		NumberInputDialog dialog = new NumberInputDialog();
		dialog.setArguments(b);
    	dialog.show(getSupportFragmentManager(), "tag_fragment_insert_number_dialog");
    	
    	// Set while the dialog is showing so that state saved now will reopen it after recreation.
    	showCurrencyDialog = true;
	}

	@Override
	public void onConfirm(NumberInputDialog dialog, double value) {
		amount = value;
		amountView.setText(AppUtils.formatAmount(String.valueOf(amount), selectedAccount.getCurrency()));
		// Typing an amount unticks quick pick. The checkbox listener then switches back to the
		// category list and clears the item's note.
		quickPickCheckBox.setChecked(false);
		
		// Scrolls back to the top once the dialog closes.
		container.setScrollY(0);
		
		// Cleared so a later recreation does not reopen the dialog.
		showCurrencyDialog = false;
	}

	@Override
	public void onCancel(NumberInputDialog dialog) {
		container.setScrollY(0);
		
		// Cancelling keeps the previous amount and clears the flag, the same as confirming.
		showCurrencyDialog = false;
	}

}
