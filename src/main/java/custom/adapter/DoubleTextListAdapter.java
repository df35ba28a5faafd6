/*
 * Shows a list of two-column rows, pairing the left and right string arrays by index, and passes
 * row taps to an optional listener. getView builds each row from both arrays, and only the left
 * array sets the row count.
 */
package custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrario.dailymoneymanager.R;

public class DoubleTextListAdapter extends ArrayAdapter {
    private Context context;
    private String[] leftTexts, rightTexts;
    private ItemClickListener listener;
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The superclass gets no item list, so the counts and texts come only from the two arrays held
     * here. rightTexts needs at least as many entries as leftTexts, or getView throws
     * ArrayIndexOutOfBoundsException for the extra rows.
     */
    public DoubleTextListAdapter(Context context, String[] leftTexts, String[] rightTexts) {
        super(context, R.layout.layout_double_text_list_item);
        this.context = context;
        this.leftTexts = leftTexts;
        this.rightTexts = rightTexts;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row, so convertView is not used.
        View rowView = inflater.inflate(R.layout.layout_double_text_list_item, null);
        TextView tvLeft = (TextView) rowView.findViewById(R.id.left_tv);
        TextView tvRight = (TextView) rowView.findViewById(R.id.right_tv);
        tvLeft.setText(leftTexts[position]);
        tvRight.setText(rightTexts[position]);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored before setListener is called or after null is set.
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
        return rowView;
    }

    @Override
    public int getCount() {
        // Only leftTexts sets the row count: arrays of 3 and 5 entries give 3 rows.
        return leftTexts.length;
    }
}
