/*
 * Single-choice list of colours stored as hex strings. Each row is filled with its colour and
 * shows a check mark only when it is the selected row. Like the category list, it listens to its
 * own item selections to move the mark and record selectedPos.
 */
package custom.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrario.dailymoneymanager.R;

public class ColorSelectionListView extends CustomListView<String> 
implements CustomListView.ItemSelectedListener{

	private int selectedPos;
	
	public ColorSelectionListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ColorSelectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorSelectionListView(Context context) {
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
                .inflate(R.layout.layout_color_select_row, null);
		
		LinearLayout color;
		TextView check;
		
		color = (LinearLayout) v.findViewById(R.id.container_ll);
		check = (TextView) v.findViewById(R.id.check_tv);
		
		// Items hold hex digits without the leading #, so "FF0000" is parsed as "#FF0000".
		color.setBackgroundColor(Color.parseColor("#" + items.get(position)));
		check.setVisibility(position == selectedPos? View.VISIBLE : View.GONE);
		
		return v;
	}

	@Override
	public void onItemSelected(int position, View view) {
		for(int i = 0; i < items.size(); i++) {
			TextView check = (TextView) getItemView(i).findViewById(R.id.check_tv);
			
			// GONE rather than INVISIBLE, so rows without the mark reserve no space for it.
			check.setVisibility(position == i? View.VISIBLE : View.GONE);
		}
		
		selectedPos = position;
	}
}
