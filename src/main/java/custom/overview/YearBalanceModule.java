/*
 * Shows a balance card with the total and five rows running from the year down to the day: annual,
 * monthly, monthly rate, today and daily rate. setData hands the account, settings and edit flag
 * to configure without a listener, stores the six amounts and then calls bindViews. There is no
 * createHeader override, so the header is whatever the base class builds. The other hooks supply
 * the total, label, rows and header drawables.
 */
package custom.overview;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.View;

import model.view.AccountOption;
import app.util.AppUtils;

import com.welrario.dailymoneymanager.R;

import custom.views.OverviewModuleValueListView;
import custom.views.OverviewModuleValueListView.ValueItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class YearBalanceModule extends OverviewModule {

	public double	totalBalance;
	public double	annualBalance;
	public double	monthlyBalance;
	public double	monthlyRates;
	public double	todayBalance;
	public double	dailyRates;

	public YearBalanceModule(View itemView) {
		super(itemView);
	}

	public void setData(Map<String, Boolean> settings, boolean editMode, AccountOption accountOption, double totalBalance, double annualBalance, double monthlyBalance, double monthlyRates, double todayBalance, double dailyRates) {

		super.configure(accountOption, null, settings, editMode);

		// All amounts are set before bindViews because getTotal and buildValues read these fields.
		this.totalBalance = totalBalance;
		this.annualBalance = annualBalance;
		this.monthlyBalance = monthlyBalance;
		this.monthlyRates = monthlyRates;
		this.todayBalance = todayBalance;
		this.dailyRates = dailyRates;

		bindViews();
	}

	@Override
	protected List<ValueItem> buildValues() {
		List<ValueItem> valueList = new ArrayList<OverviewModuleValueListView.ValueItem>();

		Resources res = itemView.getContext().getResources();

		// The rows go from the longest period to the shortest, and each passes its position, 1 to
		// 5, to isItemEnabled. Each amount becomes text by concatenation, so 250.0 stays "250.0",
		// before it is formatted in the currency.
		valueList.add(new ValueItem(res.getString(R.string.label_annual_balance), AppUtils.formatAmount("" + annualBalance, accountOption.getCurrency()), ContextCompat.getColor(itemView.getContext(),
				R.color.color_balance), isItemEnabled(1)));
		valueList.add(new ValueItem(res.getString(R.string.label_monthly_balance), AppUtils.formatAmount("" + monthlyBalance, accountOption.getCurrency()), ContextCompat.getColor(itemView.getContext(),
				R.color.color_balance), isItemEnabled(2)));
		valueList.add(new ValueItem(res.getString(R.string.label_monthly_rates), AppUtils.formatAmount("" + monthlyRates, accountOption.getCurrency()), ContextCompat.getColor(itemView.getContext(),
				R.color.color_balance), isItemEnabled(3)));
		valueList.add(new ValueItem(res.getString(R.string.label_today_balance), AppUtils.formatAmount("" + todayBalance, accountOption.getCurrency()), ContextCompat.getColor(itemView.getContext(),
				R.color.color_balance), isItemEnabled(4)));
		valueList.add(new ValueItem(res.getString(R.string.label_daily_rates), AppUtils.formatAmount("" + dailyRates, accountOption.getCurrency()), ContextCompat.getColor(itemView.getContext(),
				R.color.color_balance), isItemEnabled(5)));

		return valueList;
	}

	@Override
	protected int getModuleType() {
		// This is the card's type number; the sibling modules here return 0, 1, 6 and 7.
		return 2;
	}

	@Override
	protected double getTotal() {
		// The headline is the total balance, separate from the annual figure shown in the first
		// row.
		return totalBalance;
	}

	@Override
	protected String getTotalLabel() {
		return itemView.getContext().getString(R.string.label_total_balance);
	}

	@Override
	protected int getHeaderBackground() {
		return R.drawable.background_balance_header_unpressed;
	}

	@Override
	protected int getHeaderSelector() {
		return R.drawable.selector_balance_header;
	}

}
