/*
 * Lists strings as single-choice rows, each drawing a checked or unchecked radio icon depending on
 * whether its position equals selectedPosition. A row click reports the position to the optional
 * OnSelectListener, stores it as the new selection and redraws all rows so only one icon stays
 * checked. Replacing the items resets the selection to the first row.
 */
package custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrario.dailymoneymanager.R;

import java.util.List;

public class OrganizerSelectAdapter extends ArrayAdapter<String> {
    public interface OnSelectListener {
        void onSelect(int position);
    }

    private Context context;
    private List<String> items;
    private OnSelectListener listener;

    /**
     * Starts at 0, so the first row shows as checked before any click.
     */
    private int selectedPosition = 0;

    public OrganizerSelectAdapter(Context context, List<String> items) {
        super(context, R.layout.layout_organizer_list_select_row, items);
        this.context = context;
        this.items = items;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> items) {
        // The list is filled in place rather than replaced, because it is the same list object
        // given to the superclass, whose count and items read from it.
        this.items.clear();
        this.items.addAll(items);
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_organizer_list_select_row, null);
        }

        TextView nameTv = (TextView) view.findViewById(R.id.name_tv);
        ImageView radioButton = (ImageView) view.findViewById(R.id.radio_button_iv);

        nameTv.setText(items.get(position));

        radioButton.setImageResource(position == selectedPosition ? R.drawable.ic_radio_button_checked : R.drawable.ic_radio_button_unchecked);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(position);
            }
        });

        return view;
    }

    private void selectItem(int position) {
        // The listener runs before the selection is stored, so getSelectedPosition called inside
        // it still returns the previous position.
        if (listener != null) {
            listener.onSelect(position);
        }
        setSelectedPosition(position);
        notifyDataSetChanged();
    }
}
