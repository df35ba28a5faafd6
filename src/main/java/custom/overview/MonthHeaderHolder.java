/*
 * Binds the header row of one month's group. It shows the short month name and year, then the
 * group's total, income and expense in the account's currency. A detail area collapses, and an
 * arrow shows its state.
 */
package custom.overview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import model.view.AccountOption;
import model.view.DailyRecordGroup;
import app.util.AppUtils;

import com.welrario.dailymoneymanager.R;

import java.text.DateFormatSymbols;

public class MonthHeaderHolder extends RecyclerView.ViewHolder {

	private LinearLayout	headerLayout;
	private TextView		monthView;
	private TextView		totalView;
	private TextView		incomeView;
	private TextView		expenseView;
	private ImageView		indicatorView;

	public MonthHeaderHolder(View v) {
		super(v);

		headerLayout = (LinearLayout) v.findViewById(R.id.header_detail_ll);
		monthView = (TextView) v.findViewById(R.id.month_tv);
		totalView = (TextView) v.findViewById(R.id.total_tv);
		incomeView = (TextView) v.findViewById(R.id.total_income_tv);
		expenseView = (TextView) v.findViewById(R.id.total_expense_tv);
		indicatorView = (ImageView) v.findViewById(R.id.indicator_iv);

	}

	public void bind(DailyRecordGroup group, AccountOption accountOption) {

		// bind writes the account id into the group, so binding changes the group object and not
		// only the views.
		group.setOrganizerId(accountOption.getId());

		DateFormatSymbols symbols = new DateFormatSymbols();

		String[] monthNames = symbols.getShortMonths();

		// Group months are taken as 1 to 12 and shifted down by one to index the 0-based array.
		// Short month names follow the default locale.
		String monthName = monthNames[group.getMonth() - 1];

		monthView.setText(monthName + " " + group.getYear());

		totalView.setText(AppUtils.formatAmount(String.valueOf(group.getTotal()), accountOption.getCurrency()));
		incomeView.setText(AppUtils.formatAmount(String.valueOf(group.getTotalIncome()), accountOption.getCurrency()));
		expenseView.setText(AppUtils.formatAmount(String.valueOf(group.getTotalExpense()), accountOption.getCurrency()));

		// A collapsed group hides the detail area and shows the right arrow; an expanded group
		// shows the area and the down arrow. Both are set every time, so a recycled row drops its
		// old state.
		headerLayout.setVisibility(group.isCollapsed() ? View.GONE : View.VISIBLE);
		indicatorView.setImageResource(group.isCollapsed() ? R.drawable.ic_right : R.drawable.ic_down);
	}
}
