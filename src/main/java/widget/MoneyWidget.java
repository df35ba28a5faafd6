/*
 * Drives a home-screen widget that shows the current month's income, expense or balance in the
 * chosen currency, with today's figure beneath it. Every system update and every tab tap ends in
 * updateWidget, which rebuilds the whole RemoteViews through buildRemoteViews. That method wires
 * the click intents, resolves the currency and calls loadWidgetData to refill the static totals
 * from the database. It then fills the text for the selected tab. The static totals and
 * lastClickAction are shared across calls and last only while the process lives, so a fresh
 * process starts on the balance tab.
 */
package widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import app.db.DatabaseHelper;

import model.view.CurrencyUnit;
import model.view.DailyRecordGroup;
import model.view.DaySummary;
import model.Budget;
import model.Transaction;

import com.welrario.dailymoneymanager.InsertRecordActivity;
import com.welrario.dailymoneymanager.MainActivity;
import com.welrario.dailymoneymanager.R;

import app.util.AppConstants;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;

public class MoneyWidget extends AppWidgetProvider {
	
	/**
	 * Sums that loadWidgetData recomputes from zero on every build, and that buildRemoteViews
	 * reads straight after within the same call.
	 */
	private static double todayIncome;
	private static double todayExpense;
	private static double todayBalance;
	private static double totalIncome;
	private static double totalExpense;
	private static double totalBalance;
	private static double budgetAmount;

	/**
	 * The tab views broadcast these actions back to this provider, and buildRemoteViews uses the
	 * three click actions as keys to pick which tab to draw.
	 */
	public static String incomeClickAction = "action_click_income";
	public static String expenseClickAction = "action_click_expense";
	public static String balanceClickAction = "action_click_balance";
	public static String updateWidgetDataAction = "action_update_widget_data";

	/**
	 * Remembers the selected tab between broadcasts, so a periodic onUpdate redraws the same tab.
	 */
	private static String lastClickAction = balanceClickAction;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Calling super first lets standard widget broadcasts still reach onUpdate; only the three
		// tab actions are handled here, by storing the choice and then redrawing.
		super.onReceive(context, intent);
		if (intent.getAction().equals(incomeClickAction)
				|| intent.getAction().equals(expenseClickAction)
				|| intent.getAction().equals(balanceClickAction)) {
			lastClickAction = intent.getAction();
			updateWidget(context, intent.getAction());
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Individual appWidgetIds are not used, because updateWidget refreshes every instance at
		// once.
		updateWidget(context, lastClickAction);
	}

	private static void updateWidget(Context context, String lastClickAction) {

		RemoteViews updateViews = buildRemoteViews(context, lastClickAction);
		ComponentName thisWidget = new ComponentName(context,
				MoneyWidget.class);

		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Updating by ComponentName rather than by id pushes the same views, and so the same tab,
		// to every placed instance of this widget.
		manager.updateAppWidget(thisWidget, updateViews);
	}

	private static RemoteViews buildRemoteViews(Context context, String clickAction) {
		RemoteViews updateViews;
		String packageName = context.getPackageName();
		updateViews = new RemoteViews(packageName, R.layout.layout_widget);

		// Register an onClickListener
		Intent incomeIntent = new Intent(context, MoneyWidget.class);
		// The three tab intents share request code 0 but differ in action, so each gets its own
		// PendingIntent; with equal actions, later getBroadcast calls would return the first one.
		incomeIntent.setAction(incomeClickAction);

		PendingIntent incomePendingIntent = PendingIntent.getBroadcast(context,
				0, incomeIntent, 0);
		updateViews.setOnClickPendingIntent(R.id.income_tv,
				incomePendingIntent);

		Intent expenseIntent = new Intent(context, MoneyWidget.class);
		expenseIntent.setAction(expenseClickAction);

		PendingIntent expensePendingIntent = PendingIntent.getBroadcast(
				context, 0, expenseIntent, 0);
		updateViews.setOnClickPendingIntent(R.id.expense_tv,
				expensePendingIntent);

		Intent balanceIntent = new Intent(context, MoneyWidget.class);
		balanceIntent.setAction(balanceClickAction);

		PendingIntent balancePendingIntent = PendingIntent.getBroadcast(
				context, 0, balanceIntent, 0);
		updateViews.setOnClickPendingIntent(R.id.balance_tv,
				balancePendingIntent);

		Intent launchAppIntent = new Intent(context, MainActivity.class);
		launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent launchAppPendingIntent = PendingIntent.getActivity(
				context, 0, launchAppIntent, 0);
		updateViews.setOnClickPendingIntent(R.id.launcher_iv,
				launchAppPendingIntent);

		Intent incomeRecordIntent = new Intent(context,
				InsertRecordActivity.class);
		incomeRecordIntent.putExtra("is_income", true);
		incomeRecordIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		PendingIntent incomeRecordPendingIntent = PendingIntent.getActivity(
				context, 0, incomeRecordIntent, 0);
		updateViews.setOnClickPendingIntent(R.id.add_income_iv,
				incomeRecordPendingIntent);

		Intent expenseRecordIntent = new Intent(context,
				InsertRecordActivity.class);
		expenseRecordIntent.putExtra("is_income", false);
		expenseRecordIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Both add-record intents target the same activity and differ only in an extra, which
		// PendingIntent matching ignores. Request code 1 keeps the expense button from reusing the
		// income button's intent and its is_income value of true.
		PendingIntent expenseRecordPendingIntent = PendingIntent.getActivity(
				context, 1, expenseRecordIntent, 0);
		updateViews.setOnClickPendingIntent(R.id.add_expense_iv,
				expenseRecordPendingIntent);

		// get current currency code in settings
		SharedPreferences userPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String currencyCode = userPrefs.getString(
				"prefkey_currency",
				null);
		// When no currency preference is stored, the default locale's currency code is used
		// instead.
		if (currencyCode == null)
			currencyCode = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
		CurrencyUnit currency = CurrencyUnit.fromCode(context, currencyCode);
		// The data must load before the branches below, since they read the static totals that
		// this call fills.
		loadWidgetData(context, currencyCode);

		// Each branch highlights its tab, sets the header background, shows the monthly total
		// large, and shows today's amount on the extra line. Amounts pass through String.valueOf
		// of a double, so 1250.5 reaches formatAmount as "1250.5".
		if (clickAction.equals(incomeClickAction)) {
			highlightTab(updateViews, R.id.income_tv);

			updateViews.setInt(R.id.content_ll, "setBackgroundResource", R.drawable.background_income_header_unpressed);
			updateViews.setTextViewText(R.id.amount_tv, AppUtils.formatAmount(String.valueOf(totalIncome), currency));

			updateViews.setTextViewText(
					R.id.additional_tv,
					context.getResources().getString(R.string.label_today)
							+ " : "
							+ AppUtils.formatAmount(
									String.valueOf(todayIncome), currency));

		} else if (clickAction.equals(expenseClickAction)) {
			highlightTab(updateViews, R.id.expense_tv);
			updateViews.setInt(R.id.content_ll, "setBackgroundResource", R.drawable.background_expense_header_unpressed);
			updateViews.setTextViewText(R.id.amount_tv, AppUtils.formatAmount(String.valueOf(totalExpense), currency));

			updateViews.setTextViewText(
					R.id.additional_tv,
					context.getResources().getString(R.string.label_today)
							+ " : "
							+ AppUtils.formatAmount(
									String.valueOf(todayExpense), currency));

		} else if (clickAction.equals(balanceClickAction)) {
			highlightTab(updateViews, R.id.balance_tv);
			
			updateViews.setInt(R.id.content_ll, "setBackgroundResource", R.drawable.background_balance_header_unpressed);
			updateViews.setTextViewText(R.id.amount_tv, AppUtils.formatAmount(String.valueOf(totalBalance), currency));

			updateViews.setTextViewText(
					R.id.additional_tv,
					context.getResources().getString(R.string.label_today)
							+ " : "
							+ AppUtils.formatAmount(
									String.valueOf(todayBalance), currency));
		}

		return updateViews;
	}

	private static void loadWidgetData(Context context, String currencyCode) {
		// Every sum is reset first, so an empty list or a month with no group yields zeros rather
		// than figures from the previous build.
		todayIncome = 0;
		todayExpense = 0;
		todayBalance = 0;
		totalIncome = 0;
		totalExpense = 0;
		totalBalance = 0;
		budgetAmount = 0;

		DatabaseHelper dbHelper = new DatabaseHelper(context);
		// records are looked up by the negated position of the currency code
		int index  = -dbHelper.getCurrencies().indexOf(currencyCode);
		
		// For example, a currency at position 2 gives index -2 and position 0 gives 0. A code
		// absent from the list makes indexOf return -1, so index becomes 1.
		ArrayList<? extends DailyRecordGroup> list = dbHelper.getTransactions(index);

		Calendar cal = Calendar.getInstance();
		int day = cal.get(Calendar.DATE);
		int month = cal.get(Calendar.MONTH);
		int year = cal.get(Calendar.YEAR);

		// Builds a zero-padded year-month-day string; Calendar.MONTH is zero-based, so month value
		// 2 becomes "03" and day 5 becomes "05". Record dates are matched against it by exact
		// string equality.
		String todayString = year + "-"
				+ (month + 1 < 10 ? "0" + (month + 1) : "" + (month + 1)) + "-"
				+ (day < 10 ? "0" + day : "" + day);

		DaySummary daySummary = null;
		// Takes the first group whose one-based month and year equal the current ones, and only
		// its records are summed, so the totals cover the current month. The cast requires every
		// group to be a DaySummary.
		for (DailyRecordGroup object : list) {
			DaySummary candidate = (DaySummary) object;
			if (candidate.getMonth() - 1 == month
					&& candidate.getYear() == year) {
				daySummary = candidate;
				break;
			}
		}

		if (daySummary != null) {
			for (Transaction record : daySummary.getRecords()) {
				// Types must equal "income" or "expense" exactly; any other type adds to neither
				// sum.
				if (record.getType().equals("income")) {
					totalIncome += record.getAmount();
					if (record.getDate().equals(todayString)) {
						todayIncome += record.getAmount();
					}
				} else if (record.getType().equals("expense")) {
					totalExpense += record.getAmount();
					if (record.getDate().equals(todayString)) {
						todayExpense += record.getAmount();
					}
				}
			}
		}
		// Balances are derived after the loop, for example income 300 and expense 120 give 180.
		todayBalance = todayIncome - todayExpense;
		totalBalance = totalIncome - totalExpense;

		// The budget is fetched with the same index as the transactions.
		Budget budget = dbHelper.getBudget(index);
		if (budget != null) {
			budgetAmount = budget.getBudget();
		}
	}

	private static void highlightTab(RemoteViews updateViews, int viewId) {
		// All three tabs are reset to gray before the chosen one turns black, so only the active
		// tab stands out whatever the previous state was.
		updateViews.setTextColor(R.id.income_tv, AppConstants.colorGray);
		updateViews.setTextColor(R.id.expense_tv, AppConstants.colorGray);
		updateViews.setTextColor(R.id.balance_tv, AppConstants.colorGray);
		updateViews.setTextColor(viewId, Color.BLACK);
	}
}
