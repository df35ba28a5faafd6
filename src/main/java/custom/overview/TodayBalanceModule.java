/*
 * Shows a balance card for today: the account's total balance and two rows, today's balance and
 * the daily rate. setData hands the account, settings and edit flag to configure without a
 * listener, stores the three amounts and calls bindViews. createHeader shows the time range area
 * with the current month's short name. The remaining hooks give the inherited card its total,
 * label, rows and header drawables.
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

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class TodayBalanceModule extends OverviewModule {

	public double	totalBalance;
	public double	todayBalance;
	public double	dailyRates;

	public TodayBalanceModule(View itemView) {
		super(itemView);
	}

	public void setData(Map<String, Boolean> settings, boolean editMode, AccountOption accountOption, double totalBalance, double dailyTotal, double dailyRates) {

		super.configure(accountOption, null, settings, editMode);

		// The values are stored before bindViews because getTotal and buildValues read them. The
		// parameter dailyTotal becomes todayBalance.
		this.totalBalance = totalBalance;
		this.todayBalance = dailyTotal;
		this.dailyRates = dailyRates;

		bindViews();
	}

	@Override
	protected View createHeader() {

		View header = super.createHeader();

		LinearLayout timeRangeLL = (LinearLayout) header.findViewById(R.id.time_range_ll);
		TextView monthTV = (TextView) header.findViewById(R.id.month_tv);

		timeRangeLL.setVisibility(View.VISIBLE);
		monthTV.setVisibility(View.VISIBLE);

		// Calendar.MONTH is 0 for January, the same index getShortMonths uses, so it is used as it
		// is. Month names follow the default locale.
		int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
		DateFormatSymbols symbols = new DateFormatSymbols();
		String[] monthNames = symbols.getShortMonths();

		monthTV.setText(monthNames[currentMonth]);

		return header;
	}

	@Override
	protected List<ValueItem> buildValues() {
		List<ValueItem> valueList = new ArrayList<OverviewModuleValueListView.ValueItem>();

		Resources res = itemView.getContext().getResources();

		// There are two rows, checked with isItemEnabled positions 1 and 2 and drawn in the
		// balance color. Each amount becomes text by concatenation before it is formatted in the
		// account's currency.
		valueList.add(new ValueItem(res.getString(R.string.label_today_balance), AppUtils.formatAmount("" + todayBalance, accountOption.getCurrency()), ContextCompat.getColor(itemView.getContext(),
				R.color.color_balance), isItemEnabled(1)));

		valueList.add(new ValueItem(res.getString(R.string.label_daily_rates), AppUtils.formatAmount("" + dailyRates, accountOption.getCurrency()), ContextCompat.getColor(itemView.getContext(),
				R.color.color_balance), isItemEnabled(2)));

		return valueList;
	}

	@Override
	protected int getModuleType() {
		// This is the card's type number; the sibling modules here return 1, 2, 6 and 7.
		return 0;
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
