/*
 * Presents the strings passed under "array" as a list in a support-library dialog, titled from
 * "title" and scrolled to "selected_position". onViewCreated reads those arguments, binds them
 * through a DoubleTextAdapter and routes each row tap, with its index, to the listener given to
 * setListener. The instance is not retained, so one the framework recreates starts with no
 * listener, and its taps then only dismiss the dialog.
 */
package custom.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welrario.dailymoneymanager.R;

import custom.adapter.DoubleTextAdapter;

public class ListFragment extends DialogFragment {

    private ListFragmentListener listener;

    public interface ListFragmentListener {

        void onItemSelected(ListFragment listFragment, int position);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.layout_dialog_list_popup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView titleView = (TextView) view.findViewById(R.id.title_tv);
        ListView listView = (ListView) view.findViewById(R.id.item_lv);

        final String[] array = getArguments().getStringArray("array");
        String title = getArguments().getString("title");
        int selectedPosition = getArguments().getInt("selected_position");

        titleView.setText(title);

        DoubleTextAdapter adapter = new DoubleTextAdapter(getActivity(), array);
        adapter.setOnItemClickListener(new DoubleTextAdapter.DoubleTextItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // When a listener is set the dialog is left open; the listener gets this instance
                // so it can close it itself.
                if (listener != null) {
                    listener.onItemSelected(ListFragment.this, position);
                } else {
                    getDialog().dismiss();
                }
            }
        });
        listView.setAdapter(adapter);
        // Scrolls to the row index the caller passed, so the current choice is in view when the
        // dialog opens.
        listView.setSelection(selectedPosition);
    }

    public void setListener(ListFragmentListener listener) {
        this.listener = listener;
    }

}
