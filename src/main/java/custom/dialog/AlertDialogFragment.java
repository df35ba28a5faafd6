/*
 * Shows a one-button message dialog whose title, body and optional button label come from the
 * fragment's argument Bundle under the keys "title", "content" and "yes_label". onCreateView
 * inflates the view and onViewCreated fills it in. The button then either hands the fragment to an
 * OkListener or dismisses the dialog itself.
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

public class AlertDialogFragment extends DialogFragment {
	
	private OkListener listener;
	
	private String title;
	
	private String content;
	
	public interface OkListener {
		public void onOk(AlertDialogFragment dialogFragment);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);			
	}		
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_dialog_alert_popup, container, false);
	}
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		TextView titleTV = (TextView)view.findViewById(R.id.title_tv);
		final TextView contentTV = (TextView)view.findViewById(R.id.content_tv);
		CButton okB = (CButton)view.findViewById(R.id.ok_b);
		
		title = getArguments().getString("title");
		content = getArguments().getString("content");
		
		titleTV.setText(title);
		contentTV.setText(content);
		
		// When "yes_label" is absent the button keeps whatever text the layout gives it.
		String yesLabel = getArguments().getString("yes_label");
		if(yesLabel != null) {
			okB.setText(yesLabel);			
		}

		
		okB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a listener set, closing the dialog is left to the listener; the dialog is
				// dismissed here only when there is no listener.
				if(listener != null) {
					listener.onOk(AlertDialogFragment.this);
				}
				else {
					getDialog().dismiss();					
				}
			}
		});
		
	}
	
	public void setListener(OkListener listener) {
		this.listener = listener;
	}
}
