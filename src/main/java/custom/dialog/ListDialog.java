/*
 * Shows a titled list of strings in a dialog and reports which row was tapped. onViewCreated reads
 * the rows, title and starting row from the arguments "array", "title" and "selected_position",
 * binds them through a DoubleTextAdapter and forwards each tap, with its index, to the listener
 * given to setListener. With no listener, a tap only dismisses the dialog.
 */
package custom.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welrario.dailymoneymanager.R;

import custom.adapter.DoubleTextAdapter;

public class ListDialog extends DialogFragment {

    private ListDialogListener listener;

    public interface ListDialogListener {

        void onItemSelected(ListDialog listViewDialog, int position);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The instance is retained across activity recreation, so the listener field set through
        // setListener is still there when the view is rebuilt.
        setRetainInstance(true);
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
        int position = getArguments().getInt("selected_position");

        titleView.setText(title);

        DoubleTextAdapter adapter = new DoubleTextAdapter(getActivity(), array);
        adapter.setOnItemClickListener(new DoubleTextAdapter.DoubleTextItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // While a listener exists the dialog stays open; the listener receives this
                // instance so it can dismiss it.
                if (listener != null) {
                    listener.onItemSelected(ListDialog.this, position);
                } else {
                    getDialog().dismiss();
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setSelection(position);
    }

    public void setListener(ListDialogListener listener) {
        this.listener = listener;
    }

}
