/*
 * Lets the user pick a statistic time frame and, within it, a time group, from two lists whose
 * choices are stored in default shared preferences. Stored codes become list positions through
 * their index in AppUtils.getPeriodCodes() and getPeriodCodesFor(frame). On OK the positions are
 * mapped back to codes, saved and passed to onConfirm. Choosing another frame reloads the group
 * list with that frame's labels. setListener must be called before either button is pressed.
 */
package custom.dialog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.welrario.dailymoneymanager.R;

import app.util.AppUtils;
import custom.adapter.OrganizerSelectAdapter;
import custom.views.NestedListView;

import java.util.Arrays;
import java.util.LinkedList;

public class StatisticOptionDialog extends DialogFragment {
	private Button okButton, cancelButton;
	private SharedPreferences prefs;
	private OnStatisticOptionListener listener;
	private NestedListView timeFrameList, timeGroupList;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return inflater.inflate(R.layout.layout_dialog_statistic_option_popup, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		timeFrameList = (NestedListView) view.findViewById(R.id.time_frame_lv);
		timeGroupList = (NestedListView) view.findViewById(R.id.time_group_lv);
		okButton = (Button) view.findViewById(R.id.ok_b);
		cancelButton = (Button) view.findViewById(R.id.cancel_b);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		LinkedList<String> timeFrameLabels = new LinkedList<String>(Arrays.asList(AppUtils.getMonthAnnualLabels(getActivity())));
		final OrganizerSelectAdapter frameAdapter = new OrganizerSelectAdapter(getActivity(), timeFrameLabels);
		timeFrameList.setAdapter(frameAdapter);
		// On first use the defaults are frame code 2 and group code 0. The position found here is
		// used just below as an index into getPeriodCodes() to pick the group labels, so the
		// stored frame must be one of those codes.
		int timeFrame = prefs.getInt("prefkey_statistic_time_frame", 2);
		frameAdapter.setSelectedPosition(Arrays.asList(AppUtils.getPeriodCodes()).indexOf(timeFrame));
		frameAdapter.notifyDataSetChanged();

		LinkedList<String> timeGroupLabels = new LinkedList<String>(Arrays.asList(
				AppUtils.getPeriodLabelsFor(getActivity(), AppUtils.getPeriodCodes()[frameAdapter.getSelectedPosition()])));
		final OrganizerSelectAdapter groupAdapter = new OrganizerSelectAdapter(getActivity(), timeGroupLabels);
		timeGroupList.setAdapter(groupAdapter);
		int timeGroup = prefs.getInt("prefkey_statistic_time_group", 0);
		// The group position is looked up among the codes of the stored frame, which is the same
		// frame whose labels were just loaded.
		groupAdapter.setSelectedPosition(Arrays.asList(AppUtils.getPeriodCodesFor(timeFrame)).indexOf(timeGroup));
		groupAdapter.notifyDataSetChanged();

		frameAdapter.setOnSelectListener(new OrganizerSelectAdapter.OnSelectListener() {
			@Override
			public void onSelect(int position) {
				LinkedList<String> timeGroupLabels = new LinkedList<String>(Arrays.asList(
						AppUtils.getPeriodLabelsFor(getActivity(), AppUtils.getPeriodCodes()[position])));
				groupAdapter.setItems(timeGroupLabels);
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both positions are turned back into codes. The frame position indexes
				// getPeriodCodes(), and the group position indexes that frame's
				// getPeriodCodesFor() array. Example: frame position 1 and group position 0 save
				// getPeriodCodes()[1] and the first code for that frame.
				int timeFrame = AppUtils.getPeriodCodes()[frameAdapter.getSelectedPosition()];
				int timeGroup = AppUtils.getPeriodCodesFor(
						AppUtils.getPeriodCodes()[frameAdapter.getSelectedPosition()])[groupAdapter.getSelectedPosition()];
				// commit() writes each preference synchronously before the listener hears of the
				// change. Neither button dismisses the dialog; that is left to the listener.
				prefs.edit().putInt("prefkey_statistic_time_frame", timeFrame).commit();
				prefs.edit().putInt("prefkey_statistic_time_group", timeGroup).commit();
				listener.onConfirm(StatisticOptionDialog.this, timeFrame, timeGroup);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCancel(StatisticOptionDialog.this);
			}
		});
	}
	
	public void setListener(OnStatisticOptionListener listener){
		this.listener = listener;
	}

	public static interface OnStatisticOptionListener{
		public void onCancel(StatisticOptionDialog dialog);
		public void onConfirm(StatisticOptionDialog dialog, int timeFrame, int timeGroup);
	}
}
