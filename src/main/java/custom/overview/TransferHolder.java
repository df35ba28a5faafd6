/*
 * Binds a transfer row between two accounts. bind loads both accounts through a new DatabaseHelper
 * and shows the amount in the source account's currency. It also shows the day and weekday from
 * the year-month-day date, outlined from and to markers in each account's color, title-cased
 * labels, and both account names on their colors. When the list belongs to one account, the amount
 * is signed and colored from that account's side; otherwise it stays black. A note is shown only
 * when there is one.
 */
package custom.overview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.DatabaseHelper;
import model.Account;
import model.Transaction;
import model.view.AccountOption;
import app.util.AppConstants;
import app.util.AppUtils;

import com.welrario.dailymoneymanager.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TransferHolder extends RecyclerView.ViewHolder {

	private TextView					dayOfMonthView;
	private TextView					dayOfWeekView;
	private TextView					categoryView;
	private TextView					amountView;
	private TextView					accountView;
	private TextView					noteView;
	private LinearLayout				fromIndicator;
	private LinearLayout				toIndicator;
	private TextView					fromLabel;
	private TextView					toLabel;
	private TextView					fromAccountView;
	private TextView					toAccountView;

	public TransferHolder(View v) {
		super(v);

		dayOfMonthView = (TextView) v.findViewById(R.id.day_of_month_tv);
		dayOfWeekView = (TextView) v.findViewById(R.id.day_of_week_tv);
		categoryView = (TextView) v.findViewById(R.id.category_tv);
		amountView = (TextView) v.findViewById(R.id.amount_tv);
		accountView = (TextView) v.findViewById(R.id.account_tv);
		noteView = (TextView) v.findViewById(R.id.note_tv);
		fromIndicator = (LinearLayout) v.findViewById(R.id.from_indicator_ll);
		toIndicator = (LinearLayout) v.findViewById(R.id.to_indicator_ll);
		fromLabel = (TextView) v.findViewById(R.id.from_label_tv);
		toLabel = (TextView) v.findViewById(R.id.to_label_tv);
		fromAccountView = (TextView) v.findViewById(R.id.from_account_tv);
		toAccountView = (TextView) v.findViewById(R.id.to_account_tv);
	}

	public void bind(Transaction transaction, AccountOption accountOption) {

		Context context = itemView.getContext();

		DatabaseHelper databaseHelper = new DatabaseHelper(context);

		// Both ids must match stored accounts, since their currency, color and name are used
		// without null checks.
		Account fromAccount = databaseHelper.getAccount(transaction.getTransferFrom());
		Account toAccount = databaseHelper.getAccount(transaction.getTransferTo());

		// This sets the default text and color, which are replaced below when one account is
		// selected.
		amountView.setText(AppUtils.formatAmount(String.valueOf(transaction.getAmount()), fromAccount.getCurrency()));
		amountView.setTextColor(AppConstants.colorBlack);

		dayOfMonthView.setText(transaction.getDate().split("-")[2]);

		SimpleDateFormat dateFormat = new SimpleDateFormat("E", Locale.US);

		Calendar cal = Calendar.getInstance();

		// The month is reduced by one because Calendar months count from 0.
		cal.set(Integer.parseInt(transaction.getDate().split("-")[0]), Integer.parseInt(transaction.getDate().split("-")[1]) - 1, Integer.parseInt(transaction.getDate().split("-")[2]));

		String dayOfTheWeek = dateFormat.format(cal.getTime());

		dayOfWeekView.setText(dayOfTheWeek);

		((GradientDrawable) fromIndicator.getBackground().mutate()).setStroke(1, Color.parseColor(fromAccount.getColor()));
		((GradientDrawable) toIndicator.getBackground().mutate()).setStroke(1, Color.parseColor(toAccount.getColor()));

		// Both labels pass through AppUtils.toTitleCase before they are shown.
		String fromLabelText = AppUtils.toTitleCase(context.getResources().getString(R.string.label_from));
		String toLabelText = AppUtils.toTitleCase(context.getResources().getString(R.string.label_to));

		fromLabel.setText(fromLabelText);
		toLabel.setText(toLabelText);

		fromAccountView.setText(fromAccount.getName());
		fromAccountView.setBackgroundColor(Color.parseColor(fromAccount.getColor()));

		toAccountView.setText(toAccount.getName());
		toAccountView.setBackgroundColor(Color.parseColor(toAccount.getColor()));

		// An id above 0 means one account is in view. The transfer then shows negative in dark red
		// if that account is the source, and positive in green otherwise; for example, 50 moved
		// out shows -50. The currency stays the source account's either way.
		if (accountOption.getId() > 0) {
			amountView.setText(AppUtils.formatAmount(
					"" + (accountOption.getId() == transaction.getTransferFrom() ? -transaction.getAmount() : transaction.getAmount()), fromAccount.getCurrency()));
			amountView.setTextColor(accountOption.getId() == transaction.getTransferFrom() ? AppConstants.colorDarkRed : AppConstants.colorGreen);
		} else {
			amountView.setTextColor(AppConstants.colorBlack);
		}

		// Visibility is set in both branches so a recycled row never keeps an old note.
		if (transaction.getNote() != null && !transaction.getNote().equals("")) {
			noteView.setVisibility(View.VISIBLE);
			noteView.setText(transaction.getNote());
		} else {
			noteView.setVisibility(View.GONE);
		}
	}
}
