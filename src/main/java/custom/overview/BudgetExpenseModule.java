/*
 * Shows the current month's expense card, measured against the account's budget. setData hands the
 * account, listener, settings and edit flag to configure and stores the expense amounts. It then
 * looks up the account's budget through the inherited database, works out the share used and calls
 * bindViews. createHeader uses the monthly expense header layout. It animates a progress bar to
 * the used share, labels the current month, flags overspending and forwards taps on the total to
 * the header listener. buildValues adds rows for today's expense and the daily rate.
 */
package custom.overview;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.listener.ModuleActionListener;
import model.Budget;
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

public class BudgetExpenseModule extends OverviewModule {

	public double	totalExpense;
	public double	todayExpense;
	public double	dailyRates;

	/**
	 * The budget and the used share start at zero and are recomputed on every setData.
	 * createHeader reads both, so they must be set before the header is built.
	 */
	double			budget			= 0;

	double			usedPercent		= 0;

	public BudgetExpenseModule(View itemView) {
		super(itemView);
	}

	public void setData(ModuleActionListener actionListener, Map<String, Boolean> settings, boolean editMode, AccountOption accountOption, double monthlyExpense, double dailyExpense, double dailyRates) {

		super.configure(accountOption, actionListener, settings, editMode);

		this.totalExpense = monthlyExpense;
		this.todayExpense = dailyExpense;
		this.dailyRates = dailyRates;

		// A missing budget gives null and counts as a zero budget. A zero budget turns off both
		// the used share and the over-limit label.
		Budget item = database.getBudget(accountOption.getId());

		this.budget = item != null ? item.getBudget() : 0;

		// Percentage of the budget used, capped at 100. For example, 150 spent against a budget of
		// 100 gives 150, which is shown as 100. Without a positive budget none is used.
		this.usedPercent = budget <= 0 ? 0 : ((totalExpense / budget) * 100) > 100.0 ? 100.0 : ((totalExpense / budget) * 100);

		bindViews();
	}

	@Override
	protected View createHeader() {

		View header = super.createHeader();

		LinearLayout timeRangeLL = (LinearLayout) header.findViewById(R.id.time_range_ll);
		TextView monthTV = (TextView) header.findViewById(R.id.month_tv);
		LinearLayout headerTotalLL = (LinearLayout) header.findViewById(R.id.header_total_ll);
		TextView overLimitTV = (TextView) header.findViewById(R.id.over_limit_tv);
		ProgressBar pb = (ProgressBar) header.findViewById(R.id.expense_pb);

		// The bar animates from 0 to the used share over 1.5 seconds. The share is cut to a whole
		// number, so 66.7 becomes 66, and it is never above 100.
		ObjectAnimator anim = ObjectAnimator.ofInt(pb, "progress", 0, (int) usedPercent);
		anim.setDuration(1500);
		anim.start();

		timeRangeLL.setVisibility(View.VISIBLE);
		monthTV.setVisibility(View.VISIBLE);

		// Calendar.MONTH is 0 for January, which matches the index of getShortMonths, so no shift
		// is needed. Month names follow the default locale.
		int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
		DateFormatSymbols symbols = new DateFormatSymbols();
		String[] monthNames = symbols.getShortMonths();

		monthTV.setText(monthNames[currentMonth]);
		// The over-limit label appears only when spending exceeds a positive budget. With no
		// budget, any spending leaves it hidden.
		overLimitTV.setVisibility(totalExpense > budget && budget > 0 ? View.VISIBLE : View.GONE);

		headerTotalLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// headerListener may be null, and then the tap does nothing. The action number 6
				// is the same one getModuleType returns.
				if (headerListener != null) {
					headerListener.onActionSelected(6);
				}
			}
		});

		return header;
	}

	@Override
	protected List<ValueItem> buildValues() {
		List<ValueItem> valueList = new ArrayList<OverviewModuleValueListView.ValueItem>();

		Resources res = itemView.getContext().getResources();

		valueList.add(new ValueItem(res.getString(R.string.label_today_expense), AppUtils.formatAmount("" + todayExpense, accountOption.getCurrency()), ContextCompat.getColor(itemView.getContext(),
				R.color.color_expense), isItemEnabled(1)));
		valueList.add(new ValueItem(res.getString(R.string.label_daily_rates), AppUtils.formatAmount("" + dailyRates, accountOption.getCurrency()), ContextCompat.getColor(itemView.getContext(),
				R.color.color_expense), isItemEnabled(2)));

		return valueList;
	}

	@Override
	protected int getHeaderLayoutId() {
		// This layout replaces the default header, and createHeader looks up the progress bar and
		// the over-limit label in it.
		return R.layout.layout_overview_module_header_expense_monthly;
	}

	@Override
	protected int getModuleType() {
		return 6;
	}

	@Override
	protected double getTotal() {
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
