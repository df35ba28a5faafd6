/*
 * Shows a yes/cancel dialog built on the framework DialogFragment, reading "title", "content",
 * "yes_label" and "cancel_label" from its arguments. onAttach turns on instance retention,
 * onCreateView inflates the confirm layout, and onViewCreated fills it and routes each button to
 * the matching ConfirmListener method. Neither button dismisses the dialog itself, so the listener
 * decides when it closes.
 */
package custom.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrario.dailymoneymanager.R;

import custom.views.CButton;

public class ConfirmDialogFragment extends DialogFragment {
	
	private ConfirmListener listener;
	
	public interface ConfirmListener {		
		public void onYes(ConfirmDialogFragment dialogFragment);
		public void onCancel(ConfirmDialogFragment dialogFragment);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);		
		// Retention keeps this instance, and so the listener set through setListener, across
		// configuration changes such as rotation.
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
		// Custom labels apply only when both are given; if either is missing, both buttons keep
		// the layout text.
		if((yesLabel != null) && (cancelLabel != null)) {
			yesB.setText(yesLabel);			
			cancelB.setText(cancelLabel);
		}

		
		yesB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onYes(ConfirmDialogFragment.this);					
				}
			}
		});
		
		cancelB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onCancel(ConfirmDialogFragment.this);					
				}
			}
		});
		
		// Upper-casing runs after any custom labels are set, so labels from the arguments are
		// shown upper-cased too.
		yesB.toUpperCaseText();
		cancelB.toUpperCaseText();
	}
	
	public void setListener(ConfirmListener listener) {
		this.listener = listener;
	}
}
