/*
 * Shows an overview card for the current month's income: a header with the total, the current
 * month's short name and the year, plus two rows for today's income and the daily rate.
 * configureCurrentMonth passes the account option, a header listener, the on/off map and the
 * config flag to the base class, stores the amounts, then calls bindViews, which uses the
 * overridden createHeader. A tap on the header's total area reports action 3 to that listener.
 * State keys use type 3 (300 to 302), and rows with no stored state default to off.
 */
package custom.overview;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrario.dailymoneymanager.R;

import app.listener.ModuleActionListener;
import model.view.AccountOption;
import app.util.AppUtils;
import custom.views.OverviewModuleValueListView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class CurrentMonthIncomeModule extends OverviewModule {
    public double total;
    public double todayIncome;
    public double dailyIncomeRates;

    public CurrentMonthIncomeModule(View view) {
        super(view);
    }

    @Override
    protected View createHeader() {
        View header = super.createHeader();
        LinearLayout llTimeRange = (LinearLayout) header.findViewById(R.id.time_range_ll);
        TextView month = (TextView) header.findViewById(R.id.month_tv);
        LinearLayout headerTotal = (LinearLayout) header.findViewById(R.id.header_total_ll);
        // Makes the time range area and the month label visible; the base header does not touch
        // either.
        llTimeRange.setVisibility(View.VISIBLE);
        month.setVisibility(View.VISIBLE);
        // Calendar.MONTH is zero-based, which matches the order of getShortMonths. In March
        // monthIndex is 2, giving "Mar" in an English locale. The month follows the device clock
        // and default locale at the moment of binding.
        Calendar c = Calendar.getInstance();
        int monthIndex = c.get(Calendar.MONTH);
        DateFormatSymbols dfs = new DateFormatSymbols();
        month.setText(dfs.getShortMonths()[monthIndex]);
        // The listener goes on the header_total_ll inside the newly inflated header. Because every
        // bindViews makes a new header, the click is wired again each time.
        headerTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener configured, the tap is ignored.
                if (CurrentMonthIncomeModule.this.headerListener != null) {
                    // Action 3 is the same number as this card's module type.
                    CurrentMonthIncomeModule.this.headerListener.onActionSelected(3);
                }
            }
        });
        return header;
    }

    @Override
    protected int getModuleType() {
        // Type 3 gives keys 300 to 302. It is not among the types isItemEnabled switches on by
        // default.
        return 3;
    }

    @Override
    protected List<OverviewModuleValueListView.ValueItem> buildValues() {
        List<OverviewModuleValueListView.ValueItem> valueItems = new ArrayList<OverviewModuleValueListView.ValueItem>();

        Resources resources = itemView.getContext().getResources();
        // Rows are numbered 1 and 2, the list position plus one, matching what
        // onValueChanged stores.
        valueItems.add(new OverviewModuleValueListView.ValueItem(resources.getString(R.string.label_today_income), AppUtils.formatAmount(todayIncome + "", accountOption.getCurrency()), android.support.v4.content.ContextCompat.getColor(itemView.getContext(), R.color.color_income), isItemEnabled(1)));
        valueItems.add(new OverviewModuleValueListView.ValueItem(resources.getString(R.string.label_daily_rates), AppUtils.formatAmount(dailyIncomeRates + "", accountOption.getCurrency()), android.support.v4.content.ContextCompat.getColor(itemView.getContext(), R.color.color_income), isItemEnabled(2)));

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

    public void configureCurrentMonth(ModuleActionListener headerListener, Map<String, Boolean> config, boolean configMode, AccountOption accountOption, double total, double todayIncome, double dailyIncomeRates) {
        // The super call comes first because it sets accountOption and headerListener, which
        // bindViews and the header click read.
        super.configure(accountOption, headerListener, config, configMode);
        this.total = total;
        this.todayIncome = todayIncome;
        this.dailyIncomeRates = dailyIncomeRates;

        bindViews();

    }
}
