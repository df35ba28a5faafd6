/*
 * Binds one income or expense transaction row. bind opens a DatabaseHelper on the row's context to
 * load the transaction's category and account. It then fills in the signed amount in that
 * account's currency and the day and weekday from the year-month-day date. It also shows a
 * one-letter category badge in the category's color, the account name on its color, and the note
 * when there is one. The context must be a MainActivity, because its preferences decide whether
 * the account part stays visible.
 */
package custom.overview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.DatabaseHelper;
import model.Account;
import model.Category;
import model.Transaction;
import app.util.AppConstants;
import app.util.AppUtils;

import com.welrario.dailymoneymanager.MainActivity;
import com.welrario.dailymoneymanager.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DailyTransactionHolder extends RecyclerView.ViewHolder {

	private TextView					dayOfMonthView;
	private TextView					dayOfWeekView;
	private TextView					categoryView;
	private TextView					amountView;
	private TextView					accountView;
	private TextView					noteView;
	private LinearLayout				accountContainer;

	public DailyTransactionHolder(View v) {
		super(v);

		dayOfMonthView = (TextView) v.findViewById(R.id.day_of_month_tv);
		dayOfWeekView = (TextView) v.findViewById(R.id.day_of_week_tv);
		categoryView = (TextView) v.findViewById(R.id.category_tv);
		amountView = (TextView) v.findViewById(R.id.amount_tv);
		accountView = (TextView) v.findViewById(R.id.account_tv);
		noteView = (TextView) v.findViewById(R.id.note_tv);
		accountContainer = (LinearLayout) v.findViewById(R.id.account_container_ll);
	}

	public void bind(Transaction transaction) {

		Context context = itemView.getContext();

		// A new helper is made on every bind. Both lookups must find a row, since the category and
		// account are used without null checks.
		DatabaseHelper databaseHelper = new DatabaseHelper(context);

		Category category = databaseHelper.getCategory(transaction.getCategoryId());
		Account account = databaseHelper.getAccount(transaction.getAccountId());

		// Only the type "expense" is negated and shown dark red; any other type shows the stored
		// amount in green. For example, an expense of 20 appears as -20.
		if (transaction.getType().equals("expense")) {
			amountView.setText(AppUtils.formatAmount(String.valueOf(-transaction.getAmount()), account.getCurrency()));
			amountView.setTextColor(AppConstants.colorDarkRed);
		} else {
			amountView.setText(AppUtils.formatAmount(String.valueOf(transaction.getAmount()), account.getCurrency()));
			amountView.setTextColor(AppConstants.colorGreen);
		}

		dayOfMonthView.setText(transaction.getDate().split("-")[2]);

		SimpleDateFormat dateFormat = new SimpleDateFormat("E", Locale.US);

		Calendar cal = Calendar.getInstance();

		// The month is reduced by one because Calendar months start at 0.
		cal.set(Integer.parseInt(transaction.getDate().split("-")[0]), Integer.parseInt(transaction.getDate().split("-")[1]) - 1, Integer.parseInt(transaction.getDate().split("-")[2]));

		String dayOfTheWeek = dateFormat.format(cal.getTime());

		dayOfWeekView.setText(dayOfTheWeek);

		String categoryLabel = category.getName();

		// Categories 1 and 2 are shown with the generic "other" label
		if (category.getId() == 1 || category.getId() == 2) {
			categoryLabel = context.getResources().getString(R.string.label_other);
		}

		// The badge shows only the label's first character, so the label must not be empty. The
		// color string goes through Color.parseColor, which accepts forms such as #RRGGBB.
		categoryView.setText(categoryLabel.subSequence(0, 1));
		categoryView.setBackgroundColor(Color.parseColor(category.getColor()));

		// The account part is hidden unless this preference is stored as true; a missing key
		// counts as false.
		if (!((MainActivity) context).getAppPreferences().getBoolean("prefkey_no_account_management", false)) {
			accountContainer.setVisibility(View.GONE);
		}

		accountView.setText(account.getName());
		accountView.setBackgroundColor(Color.parseColor(account.getColor()));

		// Visibility is set in both branches so a recycled row never keeps an earlier note.
		if (transaction.getNote() != null && !transaction.getNote().equals("")) {
			noteView.setVisibility(View.VISIBLE);
			noteView.setText(transaction.getNote());
		} else {
			noteView.setVisibility(View.GONE);
		}
	}
}
