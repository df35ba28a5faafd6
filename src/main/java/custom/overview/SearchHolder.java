/*
 * Binds the search row of a list: a history type field and a query field. Their taps and editor
 * actions go to a SearchListener given at construction.
 */
package custom.overview;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrario.dailymoneymanager.R;

import custom.views.CButton;

public class SearchHolder extends RecyclerView.ViewHolder {

	private CButton			searchButton;
	private EditText		historyTypeField;
	private EditText		searchField;
	private SearchListener	listener;

	public SearchHolder(View v, SearchListener listener) {
		super(v);

		searchButton = (CButton) v.findViewById(R.id.search_b);
		historyTypeField = (EditText) v.findViewById(R.id.history_type_et);
		searchField = (EditText) v.findViewById(R.id.search_et);

		this.listener = listener;
	}

	public void bind(String query, int type) {

		// Type 0 shows the single-entry description; any other value shows the daily one.
		historyTypeField.setText(type == 0 ? R.string.description_history_type_single : R.string.description_history_type_daily);
		searchField.setText(query);

		// Click handlers are set again on every bind so that they capture this bind's type.
		historyTypeField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTypeClick(type);
				}
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onSearch(searchField);
				}
			}
		});

		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (listener != null) {
					listener.onSearch(searchField);
				}
				// Returning false leaves the editor action unconsumed, so the keyboard's default
				// handling still runs after the search.
				return false;
			}
		});
	}

	public interface SearchListener {

		public void onTypeClick(int type);

		/**
		 * The listener receives the field itself rather than its text, so it can read the field or
		 * change it.
		 */
		public void onSearch(EditText text);
	}
}
