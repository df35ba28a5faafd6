/*
 * Shows an expense card for one account: a total and four expense rows. setData passes the
 * account, settings and edit flag to configure with no listener, stores the amounts and then calls
 * bindViews. The overridden hooks give the inherited card its total, its label, its rows in the
 * expense color and its header drawables. createHeader only reveals the time range area and leaves
 * the month label as the layout has it.
 */
package custom.overview;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import model.view.AccountOption;
import app.util.AppUtils;

import com.welrario.dailymoneymanager.R;

import custom.views.OverviewModuleValueListView;
import custom.views.OverviewModuleValueListView.ValueItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExpenseModule extends OverviewModule {

	public double	totalExpense;
	public double	monthlyExpense;
	public double	todayExpense;
	public double	dailyRates;
	public double	monthlyRates;

	public ExpenseModule(View itemView) {
		super(itemView);
	}

	public void setData(Map<String, Boolean> settings, boolean editMode, AccountOption accountOption, double totalExpense, double monthlyExpense, double monthlyRates, double dailyExpense,
			double dailyRates) {

		super.configure(accountOption, null, settings, editMode);

		// The amounts are assigned before bindViews because buildValues and getTotal read these
		// fields. The parameter dailyExpense is kept as todayExpense.
		this.totalExpense = totalExpense;
		this.monthlyExpense = monthlyExpense;
		this.monthlyRates = monthlyRates;
		this.todayExpense = dailyExpense;
		this.dailyRates = dailyRates;

		bindViews();
	}

	@Override
	protected View createHeader() {

		View header = super.createHeader();

		LinearLayout timeRangeLL = (LinearLayout) header.findViewById(R.id.time_range_ll);

		timeRangeLL.setVisibility(View.VISIBLE);

		return header;
	}

	@Override
	protected List<ValueItem> buildValues() {
		List<ValueItem> valueList = new ArrayList<OverviewModuleValueListView.ValueItem>();

		Resources res = itemView.getContext().getResources();

		// The rows run monthly expense, monthly rate, today's expense, then daily rate. The number
		// passed to isItemEnabled is that position, 1 to 4, so reordering the rows changes the
		// number each one is checked with.
		valueList.add(new ValueItem(res.getString(R.string.label_monthly_expense), AppUtils.formatAmount("" + monthlyExpense, accountOption.getCurrency()), ContextCompat.getColor(itemView.getContext(),
				R.color.color_expense), isItemEnabled(1)));
		valueList.add(new ValueItem(res.getString(R.string.label_monthly_rates), AppUtils.formatAmount("" + monthlyRates, accountOption.getCurrency()), ContextCompat.getColor(itemView.getContext(),
				R.color.color_expense), isItemEnabled(2)));
		valueList.add(new ValueItem(res.getString(R.string.label_today_expense), AppUtils.formatAmount("" + todayExpense, accountOption.getCurrency()), ContextCompat.getColor(itemView.getContext(),
				R.color.color_expense), isItemEnabled(3)));
		valueList.add(new ValueItem(res.getString(R.string.label_daily_rates), AppUtils.formatAmount("" + dailyRates, accountOption.getCurrency()), ContextCompat.getColor(itemView.getContext(),
				R.color.color_expense), isItemEnabled(4)));

		return valueList;
	}

	@Override
	protected int getModuleType() {
		// This is the card's type number; the sibling modules here return 0, 1, 2 and 6.
		return 7;
	}

	@Override
	protected double getTotal() {
		// The headline figure is the total expense, not the monthly figure shown in the first row.
		return totalExpense;
	}

	@Override
	protected String getTotalLabel() {
		return itemView.getContext().getString(R.string.label_total_expense);
	}

	@Override
	protected int getHeaderBackground() {
		return R.drawable.background_expense_header_unpressed;
	}

	@Override
	protected int getHeaderSelector() {
		return R.drawable.selector_expense_header;
	}
}
