/*
 * Lists named values; each row shows a name button and background in the item's colour, a checkbox
 * and an editable text. In config mode every row is visible and the checkbox edits each item's
 * selected flag. Otherwise checkboxes are hidden and only selected items are shown. Checkbox
 * changes are written into the ValueItem and reported to the ValueViewListener. The mode is read
 * when rows are created, so it affects only rows built after setInConfigMode.
 */
package custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welrario.dailymoneymanager.R;

public class OverviewModuleValueListView extends CustomListView<OverviewModuleValueListView.ValueItem>{
    private ValueViewListener valueListener;
    private boolean inConfigMode;

    public void setInConfigMode(boolean mode) {
        inConfigMode = mode;
    }

    public OverviewModuleValueListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public OverviewModuleValueListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverviewModuleValueListView(Context context) {
        super(context);
    }

    public void setValueViewListener(ValueViewListener listener) {
        valueListener = listener;
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        inConfigMode = false;
    }

    @Override
    protected View createItemView(final int position) {
        View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.layout_overview_module_value_list_item, null);

        LinearLayout nameLL;
        CButton nameBT;
        CheckBox nameSW;
        EditText valueET;

        nameLL = (LinearLayout) v.findViewById(R.id.name_ll);
        nameBT = (CButton) v.findViewById(R.id.name_b);
        nameSW = (CheckBox) v.findViewById(R.id.name_switch);
        valueET = (EditText) v.findViewById(R.id.value_et);

        nameBT.setText(items.get(position).name);
        nameBT.setBackgroundColor(items.get(position).colour);
        nameLL.setBackgroundColor(items.get(position).colour);

        // The checked state is set before the listener below is attached, so restoring it does not
        // fire onValueChanged.
        if(inConfigMode) {
            nameSW.setChecked(items.get(position).selected);
        }
        nameSW.setVisibility(inConfigMode? View.VISIBLE : View.GONE);
        nameSW.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes into the shared ValueItem, so the choice is still there when rows are
                // built again.
                items.get(position).selected = isChecked;

                if(valueListener != null) {
                    valueListener.onValueChanged(position, items.get(position));
                }
            }
        });

        // Only the initial text is set here; edits in the field are not copied back to item.text.
        valueET.setText(items.get(position).text);

        // A row is visible in config mode or when its item is selected; an unselected item outside
        // config mode is hidden.
        v.setVisibility(!inConfigMode && !items.get(position).selected? View.GONE : View.VISIBLE);

        return v;
    }

    /**
     * Mutable holder for one row; selected is read when rows are built and changed by the
     * checkbox.
     */
    public static class ValueItem {
        public String text;
        public String name;
        public int colour;
        public boolean selected;

        public ValueItem(String name, String text, int colour, boolean selected) {
            this.name = name;
            this.text = text;
            this.colour = colour;
            this.selected = selected;
        }
    }

    public interface ValueViewListener {
        void onValueChanged(int pos, ValueItem item);
    }
}
