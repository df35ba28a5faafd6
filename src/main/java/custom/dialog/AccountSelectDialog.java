/*
 * Shows a popup with two lists: one row per currency, meaning every account in that currency, and
 * one row per account ordered by currency code. A tap on either list is reported through
 * OnAccountSelectListener. The caller passes "organizer_id" in the arguments. A positive value
 * checks that account's row, while zero or a negative value checks the currency row at index -id.
 * Both lists use the private SelectItemAdapter, which draws a radio icon on its one selected
 * position and forwards row taps by position. setListener must be called before any row is tapped,
 * because the callbacks use the listener without a null check.
 */
package custom.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrario.dailymoneymanager.R;

import app.db.DatabaseHelper;
import model.Account;
import model.view.AccountOption;
import model.view.CurrencyUnit;

import custom.views.NestedListView;

import java.util.ArrayList;
import java.util.List;

public class AccountSelectDialog extends DialogFragment {
	private OnAccountSelectListener listener;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Retaining the instance keeps this fragment object across activity recreation, and with
		// it the listener set through setListener.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return inflater.inflate(R.layout.layout_dialog_select_account_popup, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		NestedListView currencyList = (NestedListView) view.findViewById(R.id.currency_lv);
		NestedListView accountList = (NestedListView) view.findViewById(R.id.account_lv);
		int organizerId = getArguments().getInt("organizer_id");

		DatabaseHelper database = new DatabaseHelper(getActivity().getApplicationContext());
		final List<AccountOption> accountOptions = new ArrayList<AccountOption>();
		final List<Account> accounts = database.queryAccounts("select * from accounts order by " +
				"currency_code asc");
		// accountIds runs parallel to accounts and accountOptions, so a list position maps to an
		// account id and back.
		List<Integer> accountIds = new ArrayList<Integer>();
		for(Account account: accounts){
			AccountOption ao = new AccountOption();
			ao.setId(account.getId());
			ao.setName(account.getName());
			ao.setCurrencyCode(account.getCurrencyCode());
			ao.setColor(account.getColor());
			ao.setCurrency(account.getCurrency());
			accountOptions.add(ao);
			accountIds.add(account.getId());
		}



		final List<AccountOption> currencyOptions = new ArrayList<AccountOption>();
		final List<String> currencies = database.getCurrencies();
		for(String code: currencies){
			AccountOption ao = new AccountOption();
			// Currency rows get the id -index, so the first currency gets 0 and the third gets -2.
			// indexOf returns the first match, so this equals the loop index only while the codes
			// are distinct.
			ao.setId(-currencies.indexOf(code));
			ao.setName(getResources().getString(R.string.label_all));
			ao.setCurrencyCode(code);
			ao.setCurrency(CurrencyUnit.fromCode(getActivity(), code));
			currencyOptions.add(ao);
		}

		SelectItemAdapter currencyAdapter = new SelectItemAdapter(getActivity(), currencyOptions);
		final SelectItemAdapter accountAdapter = new SelectItemAdapter(getActivity(), accountOptions);

		currencyAdapter.setListener(new SelectItemAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				listener.onCurrencySelected(AccountSelectDialog.this, position);
			}
		});
		accountAdapter.setListener(new SelectItemAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View listItem, int position) {
				Account account = new Account();
				// The position can index accounts directly because accountOptions was built from
				// accounts in the same order. The Account handed out is a new object that carries
				// only the id, name, color and currency code.
				account.setId(accounts.get(position).getId());
				account.setName(accounts.get(position).getName());
				account.setColor(accounts.get(position).getColor());
				account.setCurrencyCode(accounts.get(position).getCurrencyCode());
				listener.onAccountSelected(AccountSelectDialog.this, account);
			}
		});

		currencyList.setAdapter(currencyAdapter);
		accountList.setAdapter(accountAdapter);
		// Example: organizer_id 7 checks the row whose account id is 7, or no row if no account
		// has it, because indexOf then gives -1. organizer_id -2 checks currency row 2, and 0
		// checks currency row 0.
		if(organizerId > 0){
			accountAdapter.setSelectedPosition(accountIds.indexOf(organizerId));
			accountAdapter.notifyDataSetChanged();
		}else{
			currencyAdapter.setSelectedPosition(-organizerId);
			currencyAdapter.notifyDataSetChanged();
		}
	}

	public void setListener(OnAccountSelectListener listener){
		this.listener = listener;
	}

	private static class SelectItemAdapter extends ArrayAdapter<AccountOption>{
		private Context context;
		private List<AccountOption> items;
		private OnItemClickListener listener;
		private int selectedPosition;
		public SelectItemAdapter(Context context, List<AccountOption> items) {
			super(context, R.layout.layout_organizer_list_select_row, items);
			this.context = context;
			this.items = items;
			// -1 matches no position, so no radio icon is checked until setSelectedPosition is
			// called.
			selectedPosition = -1;
		}
		
		public void setSelectedPosition(int selectedPosition){
			this.selectedPosition = selectedPosition;
		}
		
		public void setListener(OnItemClickListener listener){
			this.listener = listener;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A passed-in view is rebound instead of inflated again, so the text, icon and click
			// handler are all set anew on every call.
			View view = convertView;
			try {
				if(view == null){
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.layout_organizer_list_select_row, null);
				}
				TextView nameText = (TextView) view.findViewById(R.id.name_tv);
				ImageView radioButton = (ImageView) view.findViewById(R.id.radio_button_iv);
				
				nameText.setText("[" + items.get(position).getCurrencyCode() + "] " + items.get(position).getName());
				// The click listener is attached on every bind so that it captures this row's
				// current position rather than the one from the view's earlier use.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener != null){
							listener.onItemClick(v, position);
						}
					}
				});
				int radioIcon = position == selectedPosition ? 
						R.drawable.ic_radio_button_checked : 
							R.drawable.ic_radio_button_unchecked;
				radioButton.setImageResource(radioIcon);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
		
		public static interface OnItemClickListener{
			public void onItemClick(View listItem, int position);
		}
	}
	
	public static interface OnAccountSelectListener{
		public void onCurrencySelected(AccountSelectDialog dialog ,int currencyIndex);
		public void onAccountSelected(AccountSelectDialog dialog, Account account);
	}

}
