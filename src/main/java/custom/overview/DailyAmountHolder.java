/*
 * Binds one day's net amount row. The amount is shown in the account's currency and colored by its
 * sign, with the day of month and short weekday taken from the record's year-month-day date
 * string.
 */
package custom.overview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import model.DailyEntry;
import model.view.AccountOption;
import app.util.AppConstants;
import app.util.AppUtils;

import com.welrario.dailymoneymanager.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DailyAmountHolder extends RecyclerView.ViewHolder {

	private TextView	dayOfMonthView;
	private TextView	dayOfWeekView;
	private TextView	amountView;

	public DailyAmountHolder(View v) {
		super(v);

		dayOfMonthView = (TextView) v.findViewById(R.id.day_of_month_tv);
		dayOfWeekView = (TextView) v.findViewById(R.id.day_of_week_tv);
		amountView = (TextView) v.findViewById(R.id.amount_tv);
	}

	public void bind(DailyEntry record, AccountOption accountOption) {

		amountView.setText(AppUtils.formatAmount(String.valueOf(record.getAmount()), accountOption.getCurrency()));
		// Negative amounts show dark red, positive ones green, and exactly zero gray.
		if (record.getAmount() < 0) {
			amountView.setTextColor(AppConstants.colorDarkRed);
		} else if (record.getAmount() > 0) {
			amountView.setTextColor(AppConstants.colorGreen);
		} else {
			amountView.setTextColor(AppConstants.colorGray);
		}

		// The date is split on "-" into year, month and day. The day part is shown as written, so
		// a leading zero stays.
		dayOfMonthView.setText(record.getDate().split("-")[2]);

		SimpleDateFormat dateFormat = new SimpleDateFormat("E", Locale.US);

		Calendar cal = Calendar.getInstance();

		// Calendar months count from 0, hence the minus one. The US locale keeps the weekday
		// abbreviation in English, such as "Mon", whatever the device language.
		cal.set(Integer.parseInt(record.getDate().split("-")[0]), Integer.parseInt(record.getDate().split("-")[1]) - 1, Integer.parseInt(record.getDate().split("-")[2]));

		String dayOfTheWeek = dateFormat.format(cal.getTime());

		dayOfWeekView.setText(dayOfTheWeek);
	}
}
