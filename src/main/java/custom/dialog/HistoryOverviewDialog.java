/*
 * Shows seven days of records for one account or currency group and one focus ("Income" or
 * otherwise), as an expandable list with a mini chart above it. onViewCreated builds one
 * DaySummary per day, with index 0 for today and index 6 for six days ago, and hands them to
 * DayHistoryAdapter. A tap on a day header and a tap on a chart bar both end in
 * onDayValueSelected, which highlights and expands that day alone. Chart indexes run the other
 * way, so each step converts with 6 minus the index. A tap on a record goes to
 * OnRecordEditListener, and then the dialog is dismissed.
 */
package custom.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrario.dailymoneymanager.R;

import custom.chart.fragments.MiniStatisticFragment;
import custom.views.CButton;

import app.db.DatabaseHelper;
import app.util.AppConstants;
import app.util.AppUtils;
import model.Account;
import model.Category;
import model.Transaction;
import model.view.AccountOption;
import model.view.DaySummary;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryOverviewDialog extends DialogFragment implements MiniStatisticFragment.DailyChartListener{
	private String focus;
	private DatabaseHelper database;
	private AccountOption account;
	private DayHistoryAdapter adapter;
	private OnRecordEditListener listener;
	private ExpandableListView listView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			// The hosting activity becomes the record listener when it implements
			// OnRecordEditListener. Otherwise the failed cast is ignored, and setListener has to
			// supply a listener before a record is tapped.
			listener = (OnRecordEditListener) activity;
		}catch(ClassCastException e){

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_dialog_overview_history, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FrameLayout header = (FrameLayout) view.findViewById(R.id.header_fl);
		listView = (ExpandableListView) view.findViewById(R.id.history_elv);
		CButton ok = (CButton) view.findViewById(R.id.ok_b);


		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		database = new DatabaseHelper(getActivity().getApplicationContext());
		// The arguments must carry "organizer_id" and "management_focus", because focus is
		// dereferenced right away to pick the header background.
		int organizerId = getArguments().getInt("organizer_id");
		account = database.getAccountOption(organizerId);
		focus = getArguments().getString("management_focus");
		// Only the exact string "Income" gets the income header; any other focus gets the expense
		// header.
		int headerBackground = focus.equals("Income") ? 
				R.drawable.background_income_header_unpressed :
					R.drawable.background_expense_header_unpressed;
				header.setBackgroundResource(headerBackground);

				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getDialog().dismiss();
					}
				});



				final List<DaySummary> summaries = new ArrayList<DaySummary>();
				// Each pass starts from the current time and steps back i days, so the seven
				// summaries run today, yesterday and on to six days ago. The yyyy-MM-dd string is
				// the date passed to the daily lookup.
				for(int i = 0; i < 7; i++){
					Calendar c = Calendar.getInstance();
					c.add(Calendar.DATE, -i);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String entryDate = sdf.format(c.getTime());
					DaySummary summary = database.getDailyTransactions(account.getId(), focus, entryDate);
					summaries.add(summary);
				}
				adapter = new DayHistoryAdapter(getActivity(), organizerId, summaries);
				adapter.setListener(new DayHistoryAdapter.OnHistoryActionListener() {
					@Override
					public void onRecordSelected(Transaction t) {
						// The listener is told first and then the dialog closes. It is called
						// without a null check, so a listener must already be set.
						listener.onRecordClick(HistoryOverviewDialog.this, t);
						getDialog().dismiss();

					}

					@Override
					public void onGroupSelected(int selectedGroup, double total) {
						// selectedGroup arrives as a chart index (6 - groupPosition), so 6 -
						// selectedGroup recovers the list position. Example: tapping group 2 sends
						// 4, which reads summaries[2]. A collapsed day then expands through
						// onDayValueSelected(4), and an open day is collapsed.
						DaySummary s = summaries.get(6 - selectedGroup);
						if(s.isCollapsed()){
							//selectedGroup is 0 - 6
							onDayValueSelected(selectedGroup, total);
						}else{
							listView.collapseGroup(6 - selectedGroup);
						}

					}
				});
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// The chart is added after adapter and listView are set, because its callbacks
				// into onDayValueSelected use both.
				showMiniStatistic(focus);
	}

	public void setListener(OnRecordEditListener listener){
		this.listener = listener;
	}

	private static class DayHistoryAdapter extends BaseExpandableListAdapter{
		private Context context;
		private SharedPreferences prefs;
		private DatabaseHelper database;
		/**
		 * organizerId is the dialog's own id, and a positive value (a single account) decides the
		 * sign of transfer amounts. selectedGroup is the highlighted list position, or -1 for
		 * none.
		 */
		private int organizerId, selectedGroup;
		private List<DaySummary> groups;
		private OnHistoryActionListener clickListener;

		public DayHistoryAdapter(Context context, int organizerId, List<DaySummary> groups){
			this.context = context;
			this.organizerId = organizerId;
			this.groups = groups;
			selectedGroup = -1;
			database = new DatabaseHelper(context);
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}

		public void setListener(OnHistoryActionListener clickListener){
			this.clickListener = clickListener;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getRecord(groupPosition, childPosition);
		}

		public Transaction getRecord(int groupPosition, int childPosition){
			final DaySummary group = groups.get(groupPosition);
			return group.getRecords().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groups.get(groupPosition).getRecords().size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// The record type picks the layout. Expense and income share the normal row, transfers
			// get the two-account row, and any other type yields no view.
			final Transaction record = getRecord(groupPosition, childPosition);
			if(record.getType().equals("expense") || record.getType().equals("income")){
				return createNormalRow(record);
			}else if(record.getType().equals("transfer")){
				return createTransferRow(record);
			}
			return null;
		}

		private View createNormalRow(final Transaction record){
			View view = null;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call, so convertView is not reused and the category
			// and account are fetched again each time.
			view = inflater.inflate(R.layout.layout_history_list_child_row_normal, null);
			LinearLayout calendarLayout = (LinearLayout) view.findViewById(R.id.calendar_ll);

			TextView category = (TextView) view.findViewById(R.id.category_tv);
			TextView amount = (TextView) view.findViewById(R.id.amount_tv);
			TextView accountName = (TextView) view.findViewById(R.id.account_tv);
			TextView note = (TextView) view.findViewById(R.id.note_tv);
			Category cat = database.getCategory(record.getCategoryId());
			Account acc = database.getAccount(record.getAccountId());

			if(record.getType().equals("expense")){
				// Expenses show the negated amount in dark red, and income shows the stored amount
				// in green. Both are formatted in the record account's currency.
				amount.setText(AppUtils.formatAmount(String.valueOf(-record.getAmount()), acc.getCurrency()));
				amount.setTextColor(AppConstants.colorDarkRed);
			}else{
				amount.setText(AppUtils.formatAmount(String.valueOf(record.getAmount()), acc.getCurrency()));
				amount.setTextColor(AppConstants.colorGreen);
			}
			calendarLayout.setVisibility(TextView.GONE);
			String categoryName = cat.getName();
			// Categories 1 and 2 are labelled with the generic "other" string instead of
			// their own name.
			if(cat.getId() == 1 || cat.getId() == 2){
				categoryName = context.getResources().getString(R.string.label_other);
			}
			// The category badge shows only the first character of the name, on the category's
			// color parsed from its stored color string.
			category.setText(categoryName.subSequence(0, 1));
			category.setBackgroundColor(Color.parseColor(cat.getColor()));
			// With the default of false the account block is hidden. It shows only when
			// prefkey_no_account_management is true.
			boolean noAccountManagement = prefs.getBoolean("prefkey_no_account_management", false);
			if(!noAccountManagement){
				View container = view.findViewById(R.id.account_container_ll);
				container.setVisibility(View.GONE);
			}
			accountName.setText(acc.getName());
			accountName.setBackgroundColor(Color.parseColor(acc.getColor()));
			if(record.getNote() != null && !record.getNote().equals("")){
				note.setVisibility(TextView.VISIBLE);
				note.setText(record.getNote());
			}else{
				note.setVisibility(TextView.GONE);
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(clickListener != null){
						clickListener.onRecordSelected(record);
					}
				}
			});
			return view;
		}

		private View createTransferRow(final Transaction record){
			View view = null;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.layout_history_list_child_row_transfer, null);
			LinearLayout calendarLayout = (LinearLayout) view.findViewById(R.id.calendar_ll);

			TextView amount = (TextView) view.findViewById(R.id.amount_tv);
			LinearLayout fromIndicator = (LinearLayout) view.findViewById(R.id.from_indicator_ll);
			LinearLayout toIndicator = (LinearLayout) view.findViewById(R.id.to_indicator_ll);
			TextView labelFrom = (TextView) view.findViewById(R.id.from_label_tv);
			TextView labelTo = (TextView) view.findViewById(R.id.to_label_tv);
			TextView fromAccount = (TextView) view.findViewById(R.id.from_account_tv);
			TextView toAccount = (TextView) view.findViewById(R.id.to_account_tv);
			TextView note = (TextView) view.findViewById(R.id.note_tv);

			// Both accounts are looked up by id. Their colors tint the name labels and the stroke
			// of the from and to markers. The marker backgrounds are mutated first, so other rows
			// that share that drawable keep their own stroke.
			Account from = database.getAccount(record.getTransferFrom());
			Account to = database.getAccount(record.getTransferTo());
			// This text uses the source account's currency and is overwritten below when a single
			// account is being viewed.
			amount.setText(AppUtils.formatAmount(String.valueOf(record.getAmount()), from.getCurrency()));
			amount.setTextColor(AppConstants.colorBlack);
			calendarLayout.setVisibility(TextView.GONE);

			((GradientDrawable) fromIndicator.getBackground().mutate()).setStroke(1, Color.parseColor(from.getColor()));
			((GradientDrawable) toIndicator.getBackground().mutate()).setStroke(1, Color.parseColor(to.getColor()));
			String fromText = context.getResources().getString(R.string.label_from);
			String toText = context.getResources().getString(R.string.label_to);
			fromText = AppUtils.toTitleCase(fromText);
			toText = AppUtils.toTitleCase(toText);
			labelFrom.setText(fromText);
			labelTo.setText(toText);
			fromAccount.setText(from.getName());
			fromAccount.setBackgroundColor(Color.parseColor(from.getColor()));
			toAccount.setText(to.getName());
			toAccount.setBackgroundColor(Color.parseColor(to.getColor()));


			// When one account is viewed (positive id), an outgoing transfer shows as a negative
			// amount in dark red and an incoming one as a positive amount in green. Example: with
			// id 5, a transfer of 20 from 5 to 8 shows -20 in red, and one from 8 to 5 shows 20 in
			// green. A currency view shows the unsigned amount in black.
			if(organizerId > 0){
				double signedAmount = organizerId == record.getTransferFrom() ? -record.getAmount() : record.getAmount();
				amount.setText(AppUtils.formatAmount(signedAmount + "", from.getCurrency()));
				amount.setTextColor(organizerId == record.getTransferFrom() ? 
						AppConstants.colorDarkRed : AppConstants.colorGreen);
			}else{
				amount.setTextColor(AppConstants.colorBlack);
			}
			if(record.getNote() != null && !record.getNote().equals("")){
				note.setVisibility(TextView.VISIBLE);
				note.setText(record.getNote());
			}else{
				note.setVisibility(TextView.GONE);
			}


			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(clickListener != null){
						clickListener.onRecordSelected(record);
					}
				}
			});
			return view;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return getGroupItem(groupPosition);
		}

		public DaySummary getGroupItem(int groupPosition){
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}


		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.layout_overview_history_list_parent_row, null);
			}

			LinearLayout container = (LinearLayout) convertView.findViewById(R.id.container_ll);
			TextView date = (TextView) convertView.findViewById(R.id.date_tv); 
			ImageView indicator = (ImageView) convertView.findViewById(R.id.indicator_iv);
			final DaySummary group = getGroupItem(groupPosition);
			// The summary receives the organizer id before the click handler below reads its
			// total.
			group.setOrganizerId(organizerId);

			// Only the position held in selectedGroup gets the selected background, so -1 leaves
			// every day unselected.
			container.setBackgroundColor(ContextCompat.getColor(context, groupPosition == selectedGroup
					?R.color.color_history_group_selected :R.color.color_history_group_unselected));
			// getMonth() is 1-based, so subtracting one indexes the default locale's short month
			// names; month 3 picks the third entry.
			String monthStr = new DateFormatSymbols().getShortMonths()[group.getMonth() - 1];
			date.setText((group.getDay() + " " + monthStr + " " + group.getYear()));

			int resource = group.isCollapsed() ? R.drawable.ic_right : R.drawable.ic_down;
			indicator.setImageResource(resource);
			// INVISIBLE rather than GONE keeps the indicator's layout space, so days without
			// records keep the same header layout.
			indicator.setVisibility(group.getRecords().size() > 0 ? ImageView.VISIBLE : ImageView.INVISIBLE);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(clickListener != null){
						// The click reports the chart index 6 - groupPosition, not the list
						// position, together with the day's total.
						clickListener.onGroupSelected(6 - groupPosition, group.getTotal());
					}
				}
			});
			return convertView;
		}

		/**
		 * Ids are the positions themselves (see getGroupId and getChildId), and the adapter never
		 * reorders its groups.
		 */
		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public void setSelectedGroup(int selectedGroup){
			// Redraws every group so that the old highlight disappears and the new one is drawn;
			// passing -1 clears the highlight.
			this.selectedGroup = selectedGroup;
			notifyDataSetChanged();
		}

		/**
		 * These two overrides keep each DaySummary's collapsed flag in step with the list.
		 * onGroupSelected reads that flag to choose between expanding and collapsing.
		 */
		@Override
		public void onGroupCollapsed(int groupPosition) {
			super.onGroupCollapsed(groupPosition);
			final DaySummary group = groups.get(groupPosition);
			group.setCollapsed(true);
			notifyDataSetChanged();
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
			final DaySummary group = groups.get(groupPosition);
			group.setCollapsed(false);
			notifyDataSetChanged();
		}

		public static interface OnHistoryActionListener{
			public void onGroupSelected(int selectedGroup, double total);
			public void onRecordSelected(Transaction t);
		}
	}

	public static interface OnRecordEditListener{
		public void onRecordClick(HistoryOverviewDialog dialog, Transaction record);
	}

	public void showMiniStatistic(String focus){
		// Passing this dialog as the chart listener routes bar taps to onDayValueSelected and
		// cleared selections to onDaySelectionCleared.
		MiniStatisticFragment cf = MiniStatisticFragment.newInstance(account.getId(), focus,true, this);
		replaceFragment(cf, R.id.mini_statistic_fl, "mini_statistic");
	}

	private void replaceFragment(Fragment fragment, int containerViewId, String tag){
		try{
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			// An existing fragment under the tag is replaced, and otherwise the new one is added,
			// so repeated calls keep one chart in the container. Any exception from building or
			// committing the transaction is printed, and the container is left as it was.
			if(getChildFragmentManager().findFragmentByTag(tag) != null){
				transaction.replace(containerViewId, fragment,tag);
			}else{
				transaction.add(containerViewId, fragment,tag);
			}
			transaction.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onDayValueSelected(int index, double value) {
		// chart indexes run from the oldest day, list groups start with today
		int pos = 6 - index;
		// Example: chart index 6 is today, giving pos 0, and index 0 is six days ago, giving pos
		// 6.
		adapter.setSelectedGroup(pos);

		// The loop covers exactly seven groups, matching the seven summaries built in
		// onViewCreated. Collapsing the others first leaves only pos open.
		for(int i = 0; i < 7; i++){
			if(i != pos){
				listView.collapseGroup(i);
			}
		}
		listView.expandGroup(pos);
		// Selecting the group in the list brings the expanded day into view.
		listView.setSelectedGroup(pos);
	}

	@Override
	public void onDaySelectionCleared() {
		// Only the highlight is cleared; any expanded day stays open.
		adapter.setSelectedGroup(-1);
	}
}
