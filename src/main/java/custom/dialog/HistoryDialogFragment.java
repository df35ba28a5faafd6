/*
 * Shows one day's transactions for an organizer with total, income and expense figures, and
 * reports a tapped transaction to a HistoryListener. The day, organizer id and "management_focus"
 * come from the arguments. onViewCreated builds a day key, loads a DaySummary through
 * DatabaseHelper, and fills the list and totals. The listener defaults to the host activity in
 * onAttach and can be replaced afterwards with setListener.
 */
package custom.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.welrario.dailymoneymanager.R;

import custom.adapter.HistoryListAdapter;
import custom.views.CButton;
import app.db.DatabaseHelper;
import model.Transaction;
import model.view.DaySummary;
import app.util.AppUtils;

import java.util.Calendar;

public class HistoryDialogFragment extends DialogFragment {
	
	private DatabaseHelper database;
		
	private HistoryListAdapter adapter;
	
	private int organizerId;
	
	private String managementFocus;
	
	private HistoryListener listener;
	
	public interface HistoryListener {
		public void onItemSelected(HistoryDialogFragment dialogFragment, Transaction transaction);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);		
		
		// A host that does not implement HistoryListener is accepted; the listener then keeps its
		// previous value, null at first, unless setListener is called.
		try {
			listener = (HistoryListener)activity;			
		}
		catch(ClassCastException cce) {
			
		}		
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		return inflater.inflate(R.layout.layout_dialog_daily_history, container, false);
	}
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		ListView historyLV = (ListView)view.findViewById(R.id.history_lv);
		TextView dateTV = (TextView)view.findViewById(R.id.date_tv);
		TextView totalTV = (TextView)view.findViewById(R.id.total_tv);
		TextView totalIncomeTV = (TextView)view.findViewById(R.id.total_income_tv);
		TextView totalExpenseTV = (TextView)view.findViewById(R.id.total_expense_tv);		
		CButton okB = (CButton)view.findViewById(R.id.ok_b);

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		organizerId = getArguments().getInt("organizer_id");
		managementFocus = getArguments().getString("management_focus");
		int year = getArguments().getInt("year");
		int month = getArguments().getInt("month");
		int day = getArguments().getInt("day");

		// Day key in yyyy-MM-dd form
		String dayKey = year + "-" + (month < 10 ? "0" + String.valueOf(month) : String.valueOf(month)) + "-" + (day < 10 ? "0" + String.valueOf(day) : String.valueOf(day));



		database = new DatabaseHelper(getActivity().getApplicationContext());
		adapter = new HistoryListAdapter(getActivity(), organizerId);
		
		adapter.setOnItemClickListener(new HistoryListAdapter.OnHistoryClickListener() {
			@Override
			public void onItemClick(View itemView, Transaction transaction) {
				if(listener != null){
					listener.onItemSelected(HistoryDialogFragment.this, transaction);
				}
				// The dialog closes after every item tap, whether or not a listener was notified.
				getDialog().dismiss();
			}
		});
		historyLV.setAdapter(adapter);

		DaySummary daily = database.getDailyTransactions(organizerId, managementFocus, dayKey);
		daily.setOrganizerId(organizerId);
		
		// The shown date puts the day first: day 5 of month 9 gives "05-09-" followed by the year,
		// while the database key puts the year first.
		String formattedDate = (day < 10 ? "0" + String.valueOf(day) : String.valueOf(day)) + "-" + (month < 10 ? "0" + String.valueOf(month) : String.valueOf(month)) + "-" + year;

		// Calendar.MONTH is zero-based, so 1 is added to compare it with the one-based month
		// argument; when all three fields match, the localized "today" label replaces the date.
		if((Calendar.getInstance().get(Calendar.YEAR) == year) && (Calendar.getInstance().get(Calendar.MONTH) + 1 == month) && (Calendar.getInstance().get(Calendar.DATE) == day)) {
			dateTV.setText(getString(R.string.label_today));
		}
		else {
			dateTV.setText(formattedDate);
		}

		// Each total is converted to a string and formatted with the organizer's currency from its
		// account option.
		totalTV.setText(AppUtils.formatAmount(daily.getTotal() + "", database.getAccountOption(organizerId).getCurrency()));
		totalIncomeTV.setText(AppUtils.formatAmount(daily.getTotalIncome() + "", database.getAccountOption(organizerId).getCurrency()));
		totalExpenseTV.setText(AppUtils.formatAmount(daily.getTotalExpense() + "", database.getAccountOption(organizerId).getCurrency()));
		
		okB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		
		// Records reach the adapter last, after the click listener and the list binding are in
		// place, and notifyDataSetChanged then redraws the list.
		adapter.setItems(daily.getRecords());
		adapter.notifyDataSetChanged();
	}
	
	public void setListener(HistoryListener listener) {
		this.listener = listener;
	}
}
