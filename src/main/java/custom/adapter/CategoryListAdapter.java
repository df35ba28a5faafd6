/*
 * Shows categories as rows with a color swatch, the name and an expense or income label. Row
 * clicks go by position to an optional listener.
 */
package custom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import model.Category;
import app.util.AppConstants;

import com.welrario.dailymoneymanager.R;

import java.util.List;

public class CategoryListAdapter extends ArrayAdapter<Category> {

	private Context context;
	private OnCategoryClickListener listener;
	public interface OnCategoryClickListener
	{
		public void onItemClick(View v, int index);
	}
	
	public CategoryListAdapter(Context context,
			List<Category> items) {
		super(context, R.layout.layout_category_list_row, items);
		this.context = context;
	}
	
	public void setOnItemClickListener(OnCategoryClickListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Reuses a recycled row when present. Exceptions, such as from Color.parseColor on a bad color
	 * string, are printed and the row is returned as far as it was bound.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		try {
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.layout_category_list_row, null);
			}

			View colorView = v.findViewById(R.id.color_v);
			TextView categoryText = (TextView)v.findViewById(R.id.category_tv);
			TextView typeText = (TextView)v.findViewById(R.id.type_tv);
			colorView.setBackgroundColor(Color.parseColor(getItem(position).getColor()));
			categoryText.setText(getItem(position).getName());
			// Only the exact type expense is labeled expense, in dark red. Every other type shows
			// as income, in green.
			typeText.setText(getItem(position).getType().equals("expense") ? R.string.label_expense : R.string.label_income);
			typeText.setTextColor(getItem(position).getType().equals("expense") ? AppConstants.colorDarkRed : AppConstants.colorGreen);
			// Rebound on each call so the handler reports this row's position rather than the one
			// the recycled view first had.
			v.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onItemClick(v, position);
				}
				
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return v;
	}

}
