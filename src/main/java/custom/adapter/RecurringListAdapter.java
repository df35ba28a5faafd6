/*
 * Renders recurring items as rows showing a one-letter category badge in the category's color, the
 * item name, an expense or income label and an active or inactive status. The category is looked
 * up in the database for each row as it is drawn. Any exception while filling a row is printed,
 * and the view is returned as far as it was filled.
 */
package custom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrario.dailymoneymanager.R;

import app.db.DatabaseHelper;
import model.Category;
import model.RecurringItem;
import app.util.AppConstants;

import java.util.List;

public class RecurringListAdapter extends ArrayAdapter<RecurringItem> {
    public interface RecurringItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Opened in the constructor and queried once per getView call for the row's category.
     */
    DatabaseHelper database;
    private Context context;
    private RecurringItemClickListener listener;

    public RecurringListAdapter(Context context, List<RecurringItem> items) {
        super(context, R.layout.layout_recurring_list_row, items);
        this.context = context;
        database = new DatabaseHelper(context);
    }

    public void setItemClickListener(RecurringItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        try {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.layout_recurring_list_row, null);
            }

            RecurringItem item = getItem(position);
            Category category = database.getCategory(item.getCategoryId());

            final TextView categoryTv = (TextView)view.findViewById(R.id.category_tv);
            TextView nameTv = (TextView)view.findViewById(R.id.name_tv);
            TextView typeTv = (TextView)view.findViewById(R.id.type_tv);
            TextView statusTv = (TextView)view.findViewById(R.id.status_tv);

            String categoryName = category.getName();
            // Categories with id 1 or 2 show the localized "other" label instead of their stored
            // name.
            if (category.getId() == 1 || category.getId() == 2)
                categoryName = getContext().getResources().getString(R.string.label_other);
            // Only the first character becomes the badge text; an empty name throws here and is
            // caught below.
            categoryTv.setText(categoryName.subSequence(0, 1));
            // The stored color must be a string Color.parseColor accepts, such as "#RRGGBB";
            // otherwise it throws and the remaining fields of the row are not set.
            categoryTv.setBackgroundColor(Color.parseColor(category.getColor()));

            nameTv.setText(item.getName());

            // Any category type other than "expense" is shown as income.
            typeTv.setText(category.getType().equals("expense") ? R.string.label_expense : R.string.label_income);
            typeTv.setTextColor(category.getType().equals("expense") ? AppConstants.colorDarkRed : AppConstants.colorGreen);

            // A true status shows as active in black, false as inactive in gray.
            statusTv.setText(item.getStatus() ? R.string.label_active : R.string.label_inactive);
            statusTv.setTextColor(item.getStatus() ? Color.BLACK : Color.GRAY);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        } catch (Exception e) { e.printStackTrace(); }
        return view;
    }
}
