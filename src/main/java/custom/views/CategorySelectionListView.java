/*
 * Single-choice list of categories built on CustomListView, each row showing a colour swatch, a
 * name and a radio icon. The view registers itself as its own item listener in init, so a tap
 * updates the icons of the existing rows and stores the new selectedPos. setSelectedPos alone
 * affects only rows created afterwards, because createItemView reads it when a row is built.
 */
package custom.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import model.Category;

import com.welrario.dailymoneymanager.R;

public class CategorySelectionListView extends CustomListView<Category> implements CustomListView.ItemSelectedListener{
	
	/**
	 * Index into items of the checked row; starts at 0.
	 */
	private int selectedPos;
	
	public CategorySelectionListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CategorySelectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CategorySelectionListView(Context context) {
		super(context);
	}
	
	@Override
	protected void init(Context context) {
		super.init(context);
		selectedPos = 0;
		setOnItemSelectedListener(this);
	}

	public int getSelectedPos() {
		return selectedPos;
	}

	public void setSelectedPos(int selectedPos) {
		this.selectedPos = selectedPos;
	}

	@Override
	protected View createItemView(int position) {
		View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_category_list_select_row, null);	
		
		View color;
		TextView category;
		ImageView radioButton;
		
		color = v.findViewById(R.id.color_v);
		category = (TextView) v.findViewById(R.id.category_tv);
		radioButton = (ImageView) v.findViewById(R.id.radio_button_iv);
		
		// Category colours must be strings Color.parseColor accepts, such as # followed by hex
		// digits; anything else throws IllegalArgumentException.
		color.setBackgroundColor(Color.parseColor(items.get(position).getColor()));
		category.setText(items.get(position).getName());

        // Categories 1 and 2 show the "other" label instead of their own name.
        if(items.get(position).getId() == 1 || items.get(position).getId() == 2) {
            category.setText(context.getResources().getString(R.string.label_other));
        }
		
		radioButton.setImageResource(position == selectedPos? 
				R.drawable.ic_radio_button_checked : R.drawable.ic_radio_button_unchecked);
		
		return v;
	}

	@Override
	public void onItemSelected(int position, View view) {
		// Updates the radio icon in every existing row instead of rebuilding them; getItemView
		// must return a row for each index of items.
		for(int i = 0; i < items.size(); i++) {
			ImageView iv = (ImageView) getItemView(i).findViewById(R.id.radio_button_iv);
			
			iv.setImageResource(i == position? 
				R.drawable.ic_radio_button_checked : R.drawable.ic_radio_button_unchecked);
		}
		
		selectedPos = position;
	}
}
