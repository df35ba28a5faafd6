/*
 * Shows an income overview card with a header total and four rows: monthly income, monthly rate,
 * today's income and daily rate, each formatted in the account's currency. Its header is the base
 * header with the time range area made visible, without the month label or click action of the
 * current-month card. configureIncome hands the account option, on/off map and config flag to the
 * base class with no header listener, stores the five amounts and calls bindViews. State keys use
 * type 4 (400 to 404), and keys missing from the map default to off.
 */
package custom.overview;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;

import com.welrario.dailymoneymanager.R;

import model.view.AccountOption;
import app.util.AppUtils;
import custom.views.OverviewModuleValueListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IncomeModule extends OverviewModule {
    /**
     * Shown in the header through getTotal; the other four fields feed the rows in list order.
     */
    public double total;
    public double monthlyIncome;
    public double monthlyRates;
    public double todayIncome;
    public double dailyIncomeRates;

    public IncomeModule(View view) {
        super(view);
    }

    @Override
    protected View createHeader() {
        View header = super.createHeader();
        // Only the time range area is revealed; the month label in the shared layout is left as
        // the layout defines it.
        LinearLayout llTimeRange = (LinearLayout) header.findViewById(R.id.time_range_ll);
        llTimeRange.setVisibility(View.VISIBLE);
        return header;
    }

    @Override
    protected int getModuleType() {
        // Type 4 gives keys 400 (header) to 404. isItemEnabled has no default-on case for it, so
        // rows start off until the map says otherwise.
        return 4;
    }


    @Override
    protected List<OverviewModuleValueListView.ValueItem> buildValues() {
        List<OverviewModuleValueListView.ValueItem> valueItems = new ArrayList<OverviewModuleValueListView.ValueItem>();

        Resources resources = itemView.getContext().getResources();
        // Each isItemEnabled argument is the list position plus one, matching the key
        // onValueChanged writes. Reordering the rows means renumbering them.
        valueItems.add(new OverviewModuleValueListView.ValueItem(resources.getString(R.string.label_monthly_income), AppUtils.formatAmount(monthlyIncome + "", accountOption.getCurrency()), android.support.v4.content.ContextCompat.getColor(itemView.getContext(), R.color.color_income), isItemEnabled(1)));
        valueItems.add(new OverviewModuleValueListView.ValueItem(resources.getString(R.string.label_monthly_rates), AppUtils.formatAmount(monthlyRates + "", accountOption.getCurrency()), android.support.v4.content.ContextCompat.getColor(itemView.getContext(), R.color.color_income), isItemEnabled(2)));
        valueItems.add(new OverviewModuleValueListView.ValueItem(resources.getString(R.string.label_today_income), AppUtils.formatAmount(todayIncome + "", accountOption.getCurrency()), android.support.v4.content.ContextCompat.getColor(itemView.getContext(), R.color.color_income), isItemEnabled(3)));
        valueItems.add(new OverviewModuleValueListView.ValueItem(resources.getString(R.string.label_daily_rates), AppUtils.formatAmount(dailyIncomeRates + "", accountOption.getCurrency()), android.support.v4.content.ContextCompat.getColor(itemView.getContext(), R.color.color_income), isItemEnabled(4)));

        return valueItems;
    }

    @Override
    protected double getTotal() {
        return total;
    }

    @Override
    protected String getTotalLabel() {
        return itemView.getContext().getString(R.string.label_total_income);
    }

    @Override
    protected int getHeaderBackground() {
        return R.drawable.background_income_header_unpressed;
    }

    @Override
    protected int getHeaderSelector() {
        return R.drawable.selector_income_header;
    }

    public void configureIncome(Map<String, Boolean> config, boolean configMode, AccountOption accountOption, double total, double monthlyIncome, double monthlyRates, double todayIncome, double dailyIncomeRates) {
        // Passing null replaces any header listener left from an earlier configure of this holder.
        super.configure(accountOption, null, config, configMode);
        this.total = total;
        this.monthlyIncome = monthlyIncome;
        this.monthlyRates = monthlyRates;
        this.todayIncome = todayIncome;
        this.dailyIncomeRates = dailyIncomeRates;

        // Must follow the field assignments, since buildValues and getTotal read them.
        bindViews();
    }
}
