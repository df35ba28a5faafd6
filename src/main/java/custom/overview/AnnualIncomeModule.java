/*
 * Shows one income overview card: a header with the total and five value rows (annual, monthly,
 * monthly rate, today, daily rate). Each row's amount is formatted in the account's currency and
 * coloured as income. configureAnnualIncome passes the account option, the on/off map and the
 * config flag to the base class, stores the six amounts in fields, then calls bindViews, which
 * builds the rows and header from those fields. Module type 5 makes the state keys 500 for the
 * header and 501 to 505 for the rows, and isItemEnabled treats type 5 as on when no state is
 * stored.
 */
package custom.overview;

import android.content.res.Resources;
import android.view.View;

import com.welrario.dailymoneymanager.R;

import model.view.AccountOption;
import app.util.AppUtils;
import custom.views.OverviewModuleValueListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnnualIncomeModule extends OverviewModule {
    /**
     * Read by getTotal for the header; each of the five fields below feeds one row in buildValues.
     */
    public double total;
    public double annualIncome;
    public double monthlyIncome;
    public double monthlyRates;
    public double dailyIncomeRates;
    public double todayIncome;

    public AnnualIncomeModule(View view) {
        super(view);
    }

    @Override
    protected int getModuleType() {
        // Type 5 is the base of the state keys (500 to 505). It is also one of the types
        // isItemEnabled switches on when the map has no entry, so these rows start enabled.
        return 5;
    }


    @Override
    protected List<OverviewModuleValueListView.ValueItem> buildValues() {
        List<OverviewModuleValueListView.ValueItem> valueItems = new ArrayList<OverviewModuleValueListView.ValueItem>();

        Resources resources = itemView.getContext().getResources();
        // Row numbers are the list position plus one, as onValueChanged stores them, so
        // keep the order and numbers together.
        valueItems.add(new OverviewModuleValueListView.ValueItem(resources.getString(R.string.label_annual_income), AppUtils.formatAmount(annualIncome + "", accountOption.getCurrency()), android.support.v4.content.ContextCompat.getColor(itemView.getContext(), R.color.color_income), isItemEnabled(1)));
        // Each amount reaches formatAmount as Double.toString text, so 1250.5 arrives as "1250.5"
        // and ten million as "1.0E7".
        valueItems.add(new OverviewModuleValueListView.ValueItem(resources.getString(R.string.label_monthly_income), AppUtils.formatAmount(monthlyIncome + "", accountOption.getCurrency()), android.support.v4.content.ContextCompat.getColor(itemView.getContext(), R.color.color_income), isItemEnabled(2)));
        valueItems.add(new OverviewModuleValueListView.ValueItem(resources.getString(R.string.label_monthly_rates), AppUtils.formatAmount(monthlyRates + "", accountOption.getCurrency()), android.support.v4.content.ContextCompat.getColor(itemView.getContext(), R.color.color_income), isItemEnabled(3)));
        valueItems.add(new OverviewModuleValueListView.ValueItem(resources.getString(R.string.label_today_income), AppUtils.formatAmount(todayIncome + "", accountOption.getCurrency()), android.support.v4.content.ContextCompat.getColor(itemView.getContext(), R.color.color_income), isItemEnabled(4)));
        valueItems.add(new OverviewModuleValueListView.ValueItem(resources.getString(R.string.label_daily_rates), AppUtils.formatAmount(dailyIncomeRates + "", accountOption.getCurrency()), android.support.v4.content.ContextCompat.getColor(itemView.getContext(), R.color.color_income), isItemEnabled(5)));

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

    public void configureAnnualIncome(Map<String, Boolean> config, boolean configMode, AccountOption accountOption, double total, double annualIncome, double monthlyIncome, double monthlyRates, double todayIncome, double dailyIncomeRates) {
        // The header listener is null here because this card wires no header click. The base call
        // must come first, since it sets accountOption, which buildValues and createHeader read
        // during bindViews.
        super.configure(accountOption, null, config, configMode);
        this.total = total;
        this.annualIncome = annualIncome;
        this.monthlyIncome = monthlyIncome;
        this.monthlyRates = monthlyRates;
        this.todayIncome = todayIncome;
        this.dailyIncomeRates = dailyIncomeRates;

        // Rebuilds rows and header from the fields just set. Changing an amount field later shows
        // nothing until bindViews runs again.
        bindViews();
    }


}
