/*
 * An overview card showing a total expense in the header and five expense figures as rows.
 * configureAnnualExpense passes the account option, the config map and the config mode to the
 * OverviewModule base. It then stores the six numbers in public fields and calls bindViews. The
 * hooks overridden here read those fields to supply the rows, the total with its label, and the
 * expense-styled header drawables.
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

/**
 * Annual expense card. Its state keys start at 800, since getModuleType returns 8. Type 8 is one of the
 * types whose rows default to shown when no state is stored.
 */
public class AnnualExpenseModule extends OverviewModule {
    /**
     * Shown in the header through getTotal, not as a row.
     */
    public double total;
    /**
     * This and the row fields below are formatted with the account's currency each time
     * buildValues runs.
     */
    public double annualExpense;
    public double monthlyExpense;
    public double monthlyRates;
    public double dailyExpenseRates;
    public double todayExpense;

    public AnnualExpenseModule(View view) {
        super(view);
    }

    @Override
    protected int getModuleType() {
        // This number is also the key prefix: the header is "800" and the rows are "801" to "805".
        // It must differ from every other module's type, or their stored states would overlap.
        return 8;
    }


    @Override
    protected List<OverviewModuleValueListView.ValueItem> buildValues() {
        List<OverviewModuleValueListView.ValueItem> valueItems = new ArrayList<OverviewModuleValueListView.ValueItem>();

        // Labels are read from resources while the rows are built, so they follow the current
        // locale.
        Resources resources = itemView.getContext().getResources();
        // The number passed to isItemEnabled must be the list position plus one, because
        // onValueChanged stores position + 1. Reordering these rows means renumbering them
        // too.
        valueItems.add(new OverviewModuleValueListView.ValueItem(resources.getString(R.string.label_annual_expense), AppUtils.formatAmount(annualExpense + "", accountOption.getCurrency()), android.support.v4.content.ContextCompat.getColor(itemView.getContext(), R.color.color_expense), isItemEnabled(1)));
        // Each amount is joined with "" to make a String before formatting, so formatAmount
        // receives Double's text form; for example, 1234.5 becomes "1234.5". Every row uses the
        // expense colour, and this one is row 2, stored under key 802.
        valueItems.add(new OverviewModuleValueListView.ValueItem(resources.getString(R.string.label_monthly_expense), AppUtils.formatAmount(monthlyExpense + "", accountOption.getCurrency()), android.support.v4.content.ContextCompat.getColor(itemView.getContext(), R.color.color_expense), isItemEnabled(2)));
        valueItems.add(new OverviewModuleValueListView.ValueItem(resources.getString(R.string.label_monthly_rates), AppUtils.formatAmount(monthlyRates + "", accountOption.getCurrency()), android.support.v4.content.ContextCompat.getColor(itemView.getContext(), R.color.color_expense), isItemEnabled(3)));
        valueItems.add(new OverviewModuleValueListView.ValueItem(resources.getString(R.string.label_today_expense), AppUtils.formatAmount(todayExpense + "", accountOption.getCurrency()), android.support.v4.content.ContextCompat.getColor(itemView.getContext(), R.color.color_expense), isItemEnabled(4)));
        // Today is row 4 and daily rates is row 5, which matches the argument order of
        // configureAnnualExpense.
        valueItems.add(new OverviewModuleValueListView.ValueItem(resources.getString(R.string.label_daily_rates), AppUtils.formatAmount(dailyExpenseRates + "", accountOption.getCurrency()), android.support.v4.content.ContextCompat.getColor(itemView.getContext(), R.color.color_expense), isItemEnabled(5)));

        return valueItems;
    }

    @Override
    protected double getTotal() {
        // The header total comes from the separate total argument, not from a sum of the rows.
        return total;
    }

    @Override
    protected String getTotalLabel() {
        return itemView.getContext().getString(R.string.label_total_expense);
    }

    @Override
    protected int getHeaderBackground() {
        // The unpressed background and the selector both come from the expense set, so the header
        // matches the expense colour of the rows.
        return R.drawable.background_expense_header_unpressed;
    }

    @Override
    protected int getHeaderSelector() {
        return R.drawable.selector_expense_header;
    }

    /**
     * Arguments run total, annual, monthly, monthly rates, today, daily rates, so today comes
     * before daily rates, unlike the field order. The header listener is null, so this card
     * reports no header clicks.
     */
    public void configureAnnualExpense(Map<String, Boolean> config, boolean configMode, AccountOption accountOption, double total, double annualExpense, double monthlyExpense, double monthlyRates, double todayExpense, double dailyExpenseRates) {
        // The base is configured first, so accountOption and config are in place before the fields
        // are stored and the rows read them.
        super.configure(accountOption, null, config, configMode);
        this.total = total;
        this.annualExpense = annualExpense;
        this.monthlyExpense = monthlyExpense;
        this.monthlyRates = monthlyRates;
        this.todayExpense = todayExpense;
        this.dailyExpenseRates = dailyExpenseRates;

        // Runs last so the rebuilt rows and header read the values just stored.
        bindViews();
    }
}
