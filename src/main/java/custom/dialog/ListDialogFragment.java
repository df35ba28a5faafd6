/*
 * Shows a titled list of two-column rows built from the parallel "left_array" and "right_array"
 * arguments, and reports the position of a tapped row to a ListItemListener. After its adapter is
 * attached, the list scrolls to "selected_position".
 */
package custom.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welrario.dailymoneymanager.R;

import custom.adapter.DoubleTextListAdapter;
import app.util.AppUtils;

public class ListDialogFragment extends DialogFragment {
	
	private ListItemListener listener;
	
	private String leftItems[], rightItems[];
	
	public interface ListItemListener {
		public void onItemClick(ListDialogFragment listDialogFragment, int pos);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_dialog_list_popup, container, false);
	}
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
		TextView titleTV = (TextView)view.findViewById(R.id.title_tv);
		ListView itemLV = (ListView)view.findViewById(R.id.item_lv);

		leftItems = getArguments().getStringArray("left_array");
		rightItems = getArguments().getStringArray("right_array");
		String title = getArguments().getString("title");
		// getInt returns 0 when the key is absent, so the list then starts at the top.
		final int selectedPosition = getArguments().getInt("selected_position");
		
		AppUtils.logDebug(getClass().getName(), "leftItemArray.length: " + leftItems.length);
		AppUtils.logDebug(getClass().getName(), "rightItemArray.length: " + rightItems.length);

	    titleTV.setText(title);
	    DoubleTextListAdapter adapter = new DoubleTextListAdapter(getActivity(), leftItems, rightItems); 
	    adapter.setListener(new DoubleTextListAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View itemView, int position) {
				// When a listener exists it gets the row position and decides whether to close the
				// dialog; otherwise the tap just dismisses it.
				if(listener != null) {
					listener.onItemClick(ListDialogFragment.this, position);
				}
				else {
					getDialog().dismiss();
				}
			}
	    });
	    itemLV.setAdapter(adapter);
	    // setSelection runs after setAdapter because it positions the list among the adapter's
	    // rows.
	    itemLV.setSelection(selectedPosition);
    }
	
	public void setListener(ListItemListener listener) {
		this.listener = listener;
	}
}
