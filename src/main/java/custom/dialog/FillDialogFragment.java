/*
 * Shows a single-line input dialog whose title and hint come from the "title" and "hint"
 * arguments, and returns the typed text through a FillListener. The instance is retained from
 * onAttach onward, so a listener set with setListener survives activity recreation while the view
 * and its input field are rebuilt.
 */
package custom.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welrario.dailymoneymanager.R;

import custom.views.CButton;

public class FillDialogFragment extends DialogFragment {
	
	/**
	 * Kept as a field so the post click handler reads the text at click time rather than when the
	 * view was built.
	 */
	private EditText input;
	
	private FillListener listener;
	
	public interface FillListener {
		
		public void onCancel(FillDialogFragment dialogFragment);
		
		public void onPost(FillDialogFragment dialogFragment, String info);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);	
		
		setRetainInstance(true);
	}		
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_dialog_fill_popup, container, false);
	}
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		TextView titleTV = (TextView)view.findViewById(R.id.title_tv);
		input = (EditText)view.findViewById(R.id.fill_et);		
		CButton postB = (CButton)view.findViewById(R.id.post_b);
		CButton cancelB = (CButton)view.findViewById(R.id.cancel_b);
				
		String title = getArguments().getString("title");		
		String hint = getArguments().getString("hint");
		
		titleTV.setText(title);
		// Only a hint is set, so the field starts empty each time the view is created.
		input.setHint(hint);
		
		postB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					// The text is passed exactly as typed, including an empty string; neither
					// button closes the dialog, so the listener must dismiss it.
					listener.onPost(FillDialogFragment.this, input.getText().toString());
				}
			}
		});
		
		cancelB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onCancel(FillDialogFragment.this);
				}
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		// The retained instance's old dialog is dismissed here; without its dismiss message, that
		// late dismissal would remove the fragment once the new dialog shows.
		if (getDialog() != null) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}
	
	public void setListener(FillListener listener) {
		this.listener = listener;
	}
}
