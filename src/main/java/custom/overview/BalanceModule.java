/*
 * Shows a balance card for one account: a total and four balance rows. A caller passes the
 * account, settings, edit flag and five amounts to setData. setData hands the first three to
 * configure, stores the amounts and then calls bindViews. The overridden hooks feed the inherited
 * card logic. getTotal and getTotalLabel give the headline figure, buildValues gives the rows, and
 * the header hooks set its look. createHeader also shows the time range and hides the month label.
 */
package custom.overview;

import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import model.view.AccountOption;
import app.util.AppUtils;

import com.welrario.dailymoneymanager.R;

import custom.views.OverviewModuleValueListView;
import custom.views.OverviewModuleValueListView.ValueItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BalanceModule extends OverviewModule {

	/**
	 * The amounts are kept in fields because buildValues and getTotal read them after setData
	 * returns; they do not receive them as arguments.
	 */
	public double	totalBalance;
	public double	monthlyBalance;
	public double	todayBalance;
	public double	dailyRates;
	public double	monthlyRates;

	public BalanceModule(View itemView) {
		super(itemView);
	}

	public void setData(Map<String, Boolean> settings, boolean editMode, AccountOption accountOption, double totalBalance, double monthlyBalance, double monthlyRates,
			double dailyBalance, double dailyRates) {

		// configure runs first; it keeps accountOption, which buildValues reads later for number formatting.
		super.configure(accountOption, null, settings, editMode);

		// All amounts are assigned before bindViews, so the hooks that read them see this call's
		// values rather than an earlier bind's. The parameter dailyBalance is stored as
		// todayBalance.
		this.totalBalance = totalBalance;
		this.monthlyBalance = monthlyBalance;
		this.monthlyRates = monthlyRates;
		this.todayBalance = dailyBalance;
		this.dailyRates = dailyRates;

		bindViews();
	}

	@Override
	protected View createHeader() {

		View header = super.createHeader();

		LinearLayout timeRangeLL = (LinearLayout) header.findViewById(R.id.time_range_ll);
		TextView monthTV = (TextView) header.findViewById(R.id.month_tv);

		// GONE, unlike INVISIBLE, removes the month label from the layout, so it takes no space.
		timeRangeLL.setVisibility(View.VISIBLE);
		monthTV.setVisibility(View.GONE);

		return header;
	}

	@Override
	protected List<ValueItem> buildValues() {
		List<ValueItem> valueList = new ArrayList<OverviewModuleValueListView.ValueItem>();

		Resources res = itemView.getContext().getResources();

		// Each row pairs a label with its amount in the balance color. The amount becomes text by
		// string concatenation, so 1234.5 becomes "1234.5", before it is formatted in the
		// account's currency. The number passed to isItemEnabled is the row's position, from 1 to
		// 4.
		valueList.add(new ValueItem(res.getString(R.string.label_monthly_balance), AppUtils.formatAmount("" + monthlyBalance, accountOption.getCurrency()), ContextCompat.getColor(
				itemView.getContext(), R.color.color_balance), isItemEnabled(1)));

		valueList.add(new ValueItem(res.getString(R.string.label_monthly_rates), AppUtils.formatAmount("" + monthlyRates, accountOption.getCurrency()), ContextCompat.getColor(itemView.getContext(),
				R.color.color_balance), isItemEnabled(2)));

		valueList.add(new ValueItem(res.getString(R.string.label_today_balance), AppUtils.formatAmount("" + todayBalance, accountOption.getCurrency()), ContextCompat.getColor(itemView.getContext(),
				R.color.color_balance), isItemEnabled(3)));

		valueList.add(new ValueItem(res.getString(R.string.label_daily_rates), AppUtils.formatAmount("" + dailyRates, accountOption.getCurrency()), ContextCompat.getColor(itemView.getContext(),
				R.color.color_balance), isItemEnabled(4)));

		return valueList;
	}

	@Override
	protected int getModuleType() {
		// This is the card's type number; the sibling modules here return 0, 2, 6 and 7.
		return 1;
	}

	@Override
	protected double getTotal() {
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
