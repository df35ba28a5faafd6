/*
 * Base view holder for an overview card made of a header and a list of value rows, with a config
 * mode in which the header and each row carry an on/off control. A subclass supplies its module
 * type, total, labels, header drawables and rows. Its configure method calls configure here, sets
 * its amounts and then calls bindViews, which fills the value list and replaces the header with a
 * new one from createHeader. On/off choices live in a string-keyed map held by reference: the
 * header switch and onValueChanged write to it only in config mode, and isItemEnabled reads it,
 * falling back to a per-type default.
 */
package custom.overview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrario.dailymoneymanager.R;

import app.db.DatabaseHelper;
import app.listener.ModuleActionListener;
import model.view.AccountOption;
import app.util.AppUtils;
import custom.views.OverviewModuleValueListView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class OverviewModule extends RecyclerView.ViewHolder implements OverviewModuleValueListView.ValueViewListener {

    /**
     * bindViews empties this container and adds a fresh header every time, so headers never pile
     * up across rebinds.
     */
    protected ViewGroup headerContainer;
    protected OverviewModuleValueListView valueListView;
    protected DatabaseHelper database;
    protected ModuleActionListener headerListener;
    /**
     * Starts as an empty map so isItemEnabled works before configure. configure then swaps in the
     * caller's map.
     */
    protected Map<String, Boolean> moduleStates;
    protected boolean inConfigMode;
    protected AccountOption accountOption;

    public OverviewModule(View itemView) {
        super(itemView);
        headerContainer = (ViewGroup) itemView.findViewById(R.id.header_total_ll);
        valueListView = (OverviewModuleValueListView) itemView.findViewById(R.id.value_list_view);
        database = new DatabaseHelper(itemView.getContext());
        moduleStates = new HashMap<String, Boolean>();
        inConfigMode = false;
    }

    /**
     * Call only after configure, because createHeader reads accountOption and the constructor
     * leaves it null.
     */
    public void bindViews() {
        // The list gets the mode, fresh rows and this holder as listener, so row toggles reach
        // onValueChanged.
        valueListView.setInConfigMode(inConfigMode);
        valueListView.setData(buildValues());
        valueListView.setValueViewListener(this);
        valueListView.refresh();
        headerContainer.removeAllViews();
        headerContainer.addView(createHeader());
    }

    public void configure(AccountOption accountOption, ModuleActionListener headerListener, Map<String, Boolean> states, boolean configMode) {
        this.accountOption = accountOption;
        this.headerListener = headerListener;
        // Stored by reference, not copied, so every put made later lands in the caller's map.
        moduleStates = states;
        inConfigMode = configMode;
    }

    protected abstract int getModuleType();

    protected abstract double getTotal();

    protected abstract String getTotalLabel();

    protected int getHeaderLayoutId() {
        return R.layout.layout_overview_module_header;
    }

    protected abstract int getHeaderBackground();

    protected abstract int getHeaderSelector();

    protected abstract List<OverviewModuleValueListView.ValueItem> buildValues();

    protected View createHeader() {
        LayoutInflater layoutInflater = ((LayoutInflater) itemView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Inflated with no parent; it is attached only when bindViews adds it to headerContainer.
        View header = layoutInflater.inflate(getHeaderLayoutId(), null);
        LinearLayout headerTotal = (LinearLayout) header.findViewById(R.id.header_total_ll);
        TextView totalLabel = (TextView) header.findViewById(R.id.total_label_tv);
        TextView totalText = (TextView) header.findViewById(R.id.header_tv);
        TextView year = (TextView) header.findViewById(R.id.year_tv);
        final CheckBox nameSwitch = (CheckBox) header.findViewById(R.id.name_switch);
        header.setBackgroundResource(getHeaderBackground());
        headerTotal.setBackgroundResource(getHeaderSelector());
        totalLabel.setText(getTotalLabel());
        // getTotal() + "" yields Double.toString text, for example "1500.0" for 1500.0, which
        // formatAmount turns into the display string for the account's currency.
        totalText.setText(AppUtils.formatAmount(getTotal() + "", accountOption.getCurrency()));
        // The switch is set before its listener is attached, so loading the stored value does not
        // write it back into the map.
        if (inConfigMode) {
            nameSwitch.setChecked(isItemEnabled(0));
        }
        nameSwitch.setVisibility(inConfigMode ? View.VISIBLE : View.GONE);
        nameSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The header key is moduleType * 100, for example "500" for type 5, which is the
                // position 0 key that isItemEnabled reads.
                if (inConfigMode)
                    moduleStates.put(getModuleType() * 100 + "", isChecked);
            }
        });
        Calendar c = Calendar.getInstance();
        year.setText(c.get(Calendar.YEAR) + "");
        return header;
    }

    @Override
    public void onValueChanged(int position, OverviewModuleValueListView.ValueItem valueItem) {
        Log.i(getClass().getName(), "onValueChanged, position: " + position + ", enabled: " + valueItem.selected);
        if (inConfigMode) {
            // The arithmetic runs left to right before the string join: type 5 and position 2 give
            // 500 + 2 + 1 = 503, so the key is "503", the one isItemEnabled(3) reads. Row 0 maps
            // to 501, so it never collides with the header's 500.
            moduleStates.put(getModuleType() * 100 + position + 1 + "", valueItem.selected);
        }
    }

    // State keys are moduleType * 100 + item position, where position 0 is the module header.
    public boolean isItemEnabled(int position) {
        // A stored value wins. Otherwise types 2, 5 and 8 default to on and every other type to
        // off. For example, type 4 with an empty map finds no key "401" and, not being listed,
        // returns false.
        boolean enabled = false;
        String key = getModuleType() * 100 + position + "";
        if (moduleStates.containsKey(key)) {
            enabled = moduleStates.get(key);
        } else
            switch (getModuleType()) {
                case 2:
                case 5:
                case 8:
                    enabled = true;
                    break;
            }
        return enabled;
    }
}
