/*
 * Renders a transaction history, one row per transaction, filled through setItems. getView picks a
 * layout by transaction type. Each builder looks up the category and accounts through
 * DatabaseHelper, formats the amount in an account's currency and colors it by direction. A row
 * click hands the transaction itself, not its position, to the optional listener. A
 * shared-preferences flag decides whether expense and income rows show the account.
 */
package custom.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.DatabaseHelper;
import model.Account;
import model.Category;
import model.Transaction;
import model.view.AccountOption;
import app.util.AppConstants;
import app.util.AppUtils;

import com.welrario.dailymoneymanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows for transactions, held in its own list. An accountId
 * above zero means one account is viewed, which changes how transfers are signed and colored.
 */
public class HistoryListAdapter extends ArrayAdapter<Transaction> {

	private Context context;
	private DatabaseHelper store;
	private int accountId;
	private SharedPreferences preferences;
	private OnHistoryClickListener listener;
	private List<Transaction> items;
	
	public HistoryListAdapter(Context context, int accountId) {
		super(context, 0);
		this.context = context;
		this.accountId = accountId;
		items = new ArrayList<Transaction>();
		store = new DatabaseHelper(context);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public void setOnItemClickListener(OnHistoryClickListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored. Any type other than
		// expense, income or transfer yields null.
		View v = null;
		final Transaction transaction = items.get(position);
		if (transaction.getType().equals("expense") || transaction.getType().equals("income"))
		{
			v = createExpenseView(transaction);
		}
		else if(transaction.getType().equals("transfer"))
		{
			v = createTransferView(transaction);
		}
		return v;
	}
	
	private View createExpenseView(final Transaction transaction)
	{
		View v;
		
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = vi.inflate(R.layout.layout_history_list_child_row_normal, null);

		LinearLayout calendarLayout = (LinearLayout)v.findViewById(R.id.calendar_ll);
		TextView categoryText = (TextView)v.findViewById(R.id.category_tv);
		TextView amountText = (TextView)v.findViewById(R.id.amount_tv);
		TextView accountText = (TextView)v.findViewById(R.id.account_tv);
		TextView noteText = (TextView)v.findViewById(R.id.note_tv);
		// Two database lookups run for each row on every getView call.
		Category category = store.getCategory(transaction.getCategoryId());
		Account account = store.getAccount(transaction.getAccountId());
		
		// An expense amount of 12.5 is formatted from -12.5, in dark red. Income keeps its sign,
		// in green.
		if (transaction.getType().equals("expense"))
		{
			amountText.setText(AppUtils.formatAmount(String.valueOf(-transaction.getAmount()), account.getCurrency()));
			amountText.setTextColor(AppConstants.colorDarkRed);
		}
		else
		{
			amountText.setText(AppUtils.formatAmount(String.valueOf(transaction.getAmount()), account.getCurrency()));
			amountText.setTextColor(AppConstants.colorGreen);
		}

		// The date block is hidden in both row layouts.
		calendarLayout.setVisibility(View.GONE);

		String iconLabel = category.getName();
		// Shows one letter. Categories with id 1 or 2 take the first letter of the translated
		// other label; the rest take the first letter of their own name.
		categoryText.setText((category.getId() == 1 || category.getId() == 2 ? getContext().getResources().getString(R.string.label_other) : iconLabel).subSequence(0, 1));
		categoryText.setBackgroundColor(Color.parseColor(category.getColor()));
		
		// The account block stays visible only when prefkey_no_account_management is true. Unset,
		// it defaults to false and is hidden.
		if (!preferences.getBoolean("prefkey_no_account_management", false))
			v.findViewById(R.id.account_container_ll).setVisibility(View.GONE);
		
		accountText.setText(account.getName());
		accountText.setBackgroundColor(Color.parseColor(account.getColor()));
		
		// A null or empty note hides the note view.
		if (transaction.getNote() != null && !transaction.getNote().equals(""))
		{
			noteText.setVisibility(View.VISIBLE);
			noteText.setText(transaction.getNote());
		}
		else
			noteText.setVisibility(View.GONE);
		
		v.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onItemClick(v, transaction);
			}
			
		});
		
		return v;
	}
	
	private View createTransferView(final Transaction transaction)
	{
		View v;
		
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = vi.inflate(R.layout.layout_history_list_child_row_transfer, null);
		
		LinearLayout calendarLayout = (LinearLayout)v.findViewById(R.id.calendar_ll);
		TextView amountText = (TextView)v.findViewById(R.id.amount_tv);
		LinearLayout transferFromLayout = (LinearLayout)v.findViewById(R.id.from_indicator_ll);
		LinearLayout transferToLayout = (LinearLayout)v.findViewById(R.id.to_indicator_ll);
		TextView transferFromText = (TextView)v.findViewById(R.id.from_label_tv);
		TextView transferToText = (TextView)v.findViewById(R.id.to_label_tv);
		TextView transferFromAccountText = (TextView)v.findViewById(R.id.from_account_tv);
		TextView transferToAccountText = (TextView)v.findViewById(R.id.to_account_tv);
		TextView noteText = (TextView)v.findViewById(R.id.note_tv);
		Account accountFrom = store.getAccount(transaction.getTransferFrom());
		Account accountTo = store.getAccount(transaction.getTransferTo());
		
		// Default text in the source account's currency, replaced below when one account is
		// viewed.
		amountText.setText(AppUtils.formatAmount(String.valueOf(transaction.getAmount()), accountFrom.getCurrency()));
		amountText.setTextColor(AppConstants.colorBlack);

		// mutate gives this row its own drawable state, so each stroke color set below does not
		// change other views sharing that background drawable.
		calendarLayout.setVisibility(View.GONE);
		((GradientDrawable)transferFromLayout.getBackground().mutate()).setStroke(1, Color.parseColor(accountFrom.getColor()));
		((GradientDrawable)transferToLayout.getBackground().mutate()).setStroke(1, Color.parseColor(accountTo.getColor()));

		String transferFromLabel = AppUtils.toTitleCase(getContext().getResources().getString(R.string.label_from));
		String transferToLabel = AppUtils.toTitleCase(context.getResources().getString(R.string.label_to));
		transferFromText.setText(transferFromLabel);
		transferToText.setText(transferToLabel);
		transferFromAccountText.setText(accountFrom.getName());
		transferFromAccountText.setBackgroundColor(Color.parseColor(accountFrom.getColor()));
		transferToAccountText.setText(accountTo.getName());
		transferToAccountText.setBackgroundColor(Color.parseColor(accountTo.getColor()));
		
		// When the viewed account is the source, the amount is negated and shown in dark red. Any
		// other id, the destination included, shows it positive in green. With accountId 0 or
		// less, the text from above stays, in black.
		if (accountId > 0)
		{
			amountText.setText(AppUtils.formatAmount(""+(accountId == transaction.getTransferFrom() ? -transaction.getAmount() : transaction.getAmount()), accountFrom.getCurrency()));
			amountText.setTextColor(accountId == transaction.getTransferFrom() ? AppConstants.colorDarkRed : AppConstants.colorGreen);
		}
		else
			amountText.setTextColor(AppConstants.colorBlack);

		if (transaction.getNote() != null && !transaction.getNote().equals(""))
		{
			noteText.setVisibility(View.VISIBLE);
			noteText.setText(transaction.getNote());
		}
		else
			noteText.setVisibility(View.GONE);
		
		v.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onItemClick(v, transaction);
			}
			
		});
		
		return v;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	/**
	 * No notifyDataSetChanged is issued here, so the list redraws only when one is triggered
	 * elsewhere.
	 */
	public void setItems(List<Transaction> items)
	{
		this.items.clear();
		this.items.addAll(items);
	}
	
	/**
	 * Clicks deliver the row's Transaction object directly.
	 */
	public interface OnHistoryClickListener
	{
		public void onItemClick(View v, Transaction t);
	}
}
