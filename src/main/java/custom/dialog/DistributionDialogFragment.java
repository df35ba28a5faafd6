/*
 * Lets the user pick a chart dimension and a time frame from two single-choice lists and saves
 * both to the default SharedPreferences. onViewCreated builds one OrganizerSelectAdapter per list,
 * preselects each from the stored preferences, and wires the buttons. OK writes both preferences
 * before notifying the DistributionListener, so the listener sees already-saved values; cancel
 * saves nothing.
 */
package custom.dialog;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.welrario.dailymoneymanager.R;

import custom.adapter.OrganizerSelectAdapter;
import custom.views.NestedListView;
import app.util.AppUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class DistributionDialogFragment extends DialogFragment {	
	
	private DistributionListener listener;
	
	private NestedListView chartDimensionList, timeFrameList;
	
	private Button okButton, cancelButton;
	
	private SharedPreferences preferences;
	
	public interface DistributionListener {
		public void onConfirm(DistributionDialogFragment dialogFragment, int chartDimensionIndex, int timeFrameIndex);
		public void onCancel(DistributionDialogFragment dialogFragment);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);			
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title feature is removed before the layout is inflated, because window features must
		// be requested before content is added.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		return inflater.inflate(R.layout.layout_dialog_distribution_option_popup, container, false);		
	}
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	
    	super.onViewCreated(view, savedInstanceState);
    	
    	chartDimensionList = (NestedListView)view.findViewById(R.id.chart_dimension_lv);
    	timeFrameList = (NestedListView)view.findViewById(R.id.time_frame_lv);
    	okButton = (Button)view.findViewById(R.id.ok_b);
    	cancelButton = (Button)view.findViewById(R.id.cancel_b);    	
    	
    	preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    	
    	List<String> options = Arrays.asList(AppUtils.getAccountCategoryLabels(getActivity()));
    	final OrganizerSelectAdapter chartAdapter = new OrganizerSelectAdapter(getActivity(), options); 
    	chartDimensionList.setAdapter(chartAdapter);		
		
		// The stored chart value is used directly as the list position, defaulting to the first
		// entry.
		final int selectedChartDimensionIndex = preferences.getInt("prefkey_distribution_chart_dimension", 0);
		chartAdapter.setSelectedPosition(selectedChartDimensionIndex);
		
		chartAdapter.notifyDataSetChanged();
		
		// Copied into a LinkedList so the adapter holds a resizable list rather than the
		// fixed-size view over the array.
		List<String> timeFrames = new LinkedList<String>(Arrays.asList(AppUtils.getMonthAnnualTitles(getActivity())));
    	final OrganizerSelectAdapter timeFrameAdapter = new OrganizerSelectAdapter(getActivity(), timeFrames); 
		timeFrameList.setAdapter(timeFrameAdapter);

		// The time frame is stored as a frequency code, not a position; 2 is the default code.
		int timeFrameCode = preferences.getInt("prefkey_distribution_time_frame", 2);

		// The code is mapped back to a position by its index in getFrequencyCodes(); a code not in
		// that list gives -1.
		int selectedTimeFrameIndex = Arrays.asList(AppUtils.getFrequencyCodes()).indexOf(timeFrameCode);
		timeFrameAdapter.setSelectedPosition(selectedTimeFrameIndex);
		
		timeFrameAdapter.notifyDataSetChanged();
		
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each selected position is turned into a stored value: the chart through
				// getViewModeIndices() and the time frame through getFrequencyCodes(), which
				// reverses the lookup used to preselect it.
				preferences.edit().putInt("prefkey_distribution_chart_dimension", AppUtils.getViewModeIndices()[chartAdapter.getSelectedPosition()]).commit();
				preferences.edit().putInt("prefkey_distribution_time_frame", AppUtils.getFrequencyCodes()[timeFrameAdapter.getSelectedPosition()]).commit();
				
				if(listener != null) {
					// The listener receives adapter positions, not the stored codes, and is left
					// to close the dialog.
					listener.onConfirm(DistributionDialogFragment.this, chartAdapter.getSelectedPosition(), timeFrameAdapter.getSelectedPosition());
				}
				else {
					getDialog().dismiss();		
				}
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onCancel(DistributionDialogFragment.this);
				}
				else {
					getDialog().dismiss();		
				}				
			}
		});
    }

	public void setListener(DistributionListener listener) {
		this.listener = listener;
	}	
}
