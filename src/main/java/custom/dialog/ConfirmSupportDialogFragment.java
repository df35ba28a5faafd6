/*
 * Shows a yes/cancel dialog on the support-library DialogFragment, filling the confirm layout from
 * the arguments "title", "content", "yes_label" and "cancel_label". Instance retention is set on
 * attach and the view is filled in onViewCreated. Each button then calls the matching
 * ConfirmSupportListener method with this fragment.
 */
package custom.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrario.dailymoneymanager.R;

import custom.views.CButton;

public class ConfirmSupportDialogFragment extends DialogFragment {
	
	private ConfirmSupportListener listener;
	
	public interface ConfirmSupportListener {		
		public void onYes(ConfirmSupportDialogFragment dialogFragment);
		public void onCancel(ConfirmSupportDialogFragment dialogFragment);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);		
		// Retaining the instance keeps the listener field set through setListener when the host
		// activity is recreated.
		setRetainInstance(true);
	}		
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_dialog_confirm_popup, container, false);
	}
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		TextView titleTV = (TextView)view.findViewById(R.id.title_tv);
		TextView contentTV = (TextView)view.findViewById(R.id.content_tv);
		CButton yesB = (CButton)view.findViewById(R.id.yes_b);
		CButton cancelB = (CButton)view.findViewById(R.id.cancel_b);
		
		String title = getArguments().getString("title");
		String content = getArguments().getString("content");
		
		titleTV.setText(title);
		contentTV.setText(content);
		
		String yesLabel = getArguments().getString("yes_label");
		String cancelLabel = getArguments().getString("cancel_label");
		// Both labels must be present for either to be replaced; one alone leaves both layout
		// defaults in place.
		if((yesLabel != null) && (cancelLabel != null)) {
			yesB.setText(yesLabel);			
			cancelB.setText(cancelLabel);
		}

		
		yesB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener the click does nothing, since the dialog is not dismissed here.
				if(listener != null) {
					listener.onYes(ConfirmSupportDialogFragment.this);					
				}
			}
		});
		
		cancelB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onCancel(ConfirmSupportDialogFragment.this);					
				}
			}
		});
		
		// Applied last so that labels taken from the arguments are upper-cased as well.
		yesB.toUpperCaseText();
		cancelB.toUpperCaseText();
	}
	
	public void setListener(ConfirmSupportListener listener) {
		this.listener = listener;
	}
}
