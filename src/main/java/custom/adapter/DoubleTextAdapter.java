/*
 * Shows a fixed array of strings as list rows, each built from the double-text row layout with
 * only the left text shown and the right text hidden. Row clicks pass their position to an
 * optional listener set through setOnItemClickListener.
 */
package custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrario.dailymoneymanager.R;

public class DoubleTextAdapter extends ArrayAdapter {
    private Context context;
    private DoubleTextItemClickListener listener;

    private String[] texts;

    public DoubleTextAdapter(Context context, String[] texts) {
        // No item list is handed to the superclass, so getCount below supplies the row count from
        // texts instead.
        super(context, R.layout.layout_double_text_list_item);

        this.context = context;
        this.texts = texts;
    }

    public void setOnItemClickListener(DoubleTextItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; the recycled view passed in is not reused.
        view = inflater.inflate(R.layout.layout_double_text_list_item, null);

        TextView leftTv = (TextView) view.findViewById(R.id.left_tv);
        TextView rightTv = (TextView) view.findViewById(R.id.right_tv);

        leftTv.setText(texts[position]);
        rightTv.setVisibility(View.GONE);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set after the rows have been
                // built.
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });

        return view;
    }

    @Override
    public int getCount() {
        return texts.length;
    }

    public interface DoubleTextItemClickListener {
        void onItemClick(View view, int position);
    }
}
