/*
 * Shows an analytics page of budget forecasts for the current account, built from the last 30 days
 * of daily expense totals and the account's budget. Each onResume pass recomputes everything. It
 * parses the dated totals into month, week, today and yesterday sums, then derives the median,
 * average and spread. It then adds display rows to a fresh list, which renderRows inflates into
 * the container. The rows appear only when the "prefkey_rate_app" preference is true, which the
 * share dialog's yes action sets; otherwise a promo block shows. onValueChanged reruns onResume,
 * so the view fields bound in onViewCreated must exist before either runs.
 */
package custom.analytic.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrario.dailymoneymanager.R;

import custom.views.CButton;

import custom.dialog.ConfirmSupportDialogFragment;

import custom.fragments.BaseFragment;

import app.db.DatabaseHelper;

import app.util.AppUtils;

import model.Budget;
import model.Category;

import model.view.CurrencyUnit;

import org.apache.commons.math3.distribution.LogNormalDistribution;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AnalyticFragment extends BaseFragment {

    private ImageView analyticImage;

    private TextView notifText;

    private LinearLayout container;

    private CButton buyButton;

    private CButton shareButton;

    private LinearLayout promoContainer;

    private DatabaseHelper repository;

    /**
     * Rows for the current pass. onResume replaces this with an empty list at its start and only
     * renderRows reads it, so rows from an earlier pass never pile up.
     */
    private List<AnalyticRow> rows;

    /**
     * One display row: a drawable resource id, the formatted value text and the description text,
     * created by addRow and read by renderRows.
     */
    private class AnalyticRow {
        public int icon;
        public String value;
        public String description;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle state) {
        super.onCreateView(inflater, container, state);
        return inflater.inflate(R.layout.fragment_analytic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);

        container = (LinearLayout) view.findViewById(R.id.container_ll);
        promoContainer = (LinearLayout) view.findViewById(R.id.promo_container_ll);
        analyticImage = (ImageView) view.findViewById(R.id.analytic_iv);
        buyButton = (CButton) view.findViewById(R.id.buy_b);
        shareButton = (CButton) view.findViewById(R.id.share_b);
        notifText = (TextView) view.findViewById(R.id.notif_tv);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        repository = new DatabaseHelper(getActivity().getApplicationContext());

        rows = new ArrayList<>();

        AppUtils.getImageLoader().displayImage("drawable://" + R.drawable.picture_analytic, analyticImage);

        // The buy button only calls disposeBilling on the main activity and logs an event; it does
        // not touch the preference that unlocks the page.
        buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getMainActivity().disposeBilling();

                AppUtils.trackEvent(getActivity(), "SHOW IN-APP DIALOG", "UNLOCK ANALYTIC PAGE");
            }
        });

        // The share button opens a confirm dialog. Its yes action writes the unlock preference
        // with commit, so the next onResume or onValueChanged pass shows the rows.
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                arguments.putString("title", getResources().getString(R.string.title_unlock_this_feature));
                arguments.putString("content", getResources().getString(R.string.description_share_analytic));
                arguments.putString("yes_label", getResources().getString(R.string.label_ok));
                arguments.putString("cancel_label", getResources().getString(R.string.label_cancel));

                ConfirmSupportDialogFragment dialogFragment = new ConfirmSupportDialogFragment();
                dialogFragment.setListener(new ConfirmSupportDialogFragment.ConfirmSupportListener() {
                    public void onYes(ConfirmSupportDialogFragment dialogFragment) {
                        // assume that user has shared the app
                        getMainActivity().getAppPreferences().edit().putBoolean("prefkey_rate_app", true).commit();
                        // dismiss
                        dialogFragment.getDialog().dismiss();
                        // share the app
                        AppUtils.shareToSocialApps(getActivity());

                        AppUtils.trackEvent(getActivity(), "SHARE APP", "UNLOCK ANALYTIC PAGE");
                    }

                    public void onCancel(ConfirmSupportDialogFragment dialogFragment) {
                        dialogFragment.getDialog().dismiss();
                    }
                });
                dialogFragment.setArguments(arguments);
                dialogFragment.show(getMainActivity().getSupportFragmentManager(), "tag_fragment_list_dialog");
            }
        });

        buyButton.toUpperCaseText();
        shareButton.toUpperCaseText();

        // Snapshot of today: day of month, yesterday's day of month, 0-based month, year, week of
        // year and the month's length, for example 30 for a 30-day month.
        int day = Calendar.getInstance().get(Calendar.DATE);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        int yesterdayDay = yesterday.get(Calendar.DATE);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int week = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
        int lastDay = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);

        // Starts past any real day and drops to the earliest current-month day with a positive
        // total; it cancels out of the remaining-day count below.
        int firstDayOfData = 31;

        double monthlySum = 0;
        double todaySum = 0;
        double yesterdaySum = 0;
        double thisWeekSum = 0;
        double lastWeekSum = 0;

        // Zero-padded yyyy-MM-dd to match the keys of getLast30DayAmounts. MONTH is 0-based, hence the
        // +1; for example, month 2 and day 5 give "-03-05".
        String todayDateString = year + "-" + (month+1 < 10 ? "0" + (month+1) : "" + (month + 1)) + "-" + (day < 10 ? "0" + (day) : "" + (day));
        // Built like the today string but joins yesterday's day number with today's month and
        // year.
        String yesterdayDateString = year + "-" + (month+1 < 10 ? "0" + (month+1) : "" + (month + 1)) + "-" + (yesterdayDay < 10 ? "0" + (yesterdayDay) : "" + (yesterdayDay));

        Budget budget = null;
        double monthlyBudget = 0;

        // daily totals keyed by date
        Map<String, Double> totals = repository.getLast30DayAmounts(false, currentAccount.getId());

        // transform to map of double
        SparseArray<Double> expenses = new SparseArray<>();

        // Every returned day goes into expenses, keyed 0, 1, 2 in the map's iteration order, so
        // median, average and spread cover the whole window, including days of the previous month.
        int counter = 0;
        for (String date : totals.keySet()) {
            double value = totals.get(date);
            expenses.put(counter, value);

            int dYear = Integer.parseInt(date.split("-")[0]);
            // Subtract 1 so the month matches Calendar's 0-based MONTH field used in the
            // comparison below.
            int dMonth = Integer.parseInt(date.split("-")[1]) - 1;
            int dDay = Integer.parseInt(date.split("-")[2]);

            Calendar cal = Calendar.getInstance();
            // cal keeps the current time of day; only its WEEK_OF_YEAR is read.
            cal.set(dYear, dMonth, dDay);

            // Only current-month dates add to the month, day and week sums, so a week that began
            // last month counts only its days in this month.
            if (dYear == year && dMonth == month) {
                monthlySum += value;

                if (date.equals(todayDateString)) {
                    todaySum += value;
                } else if (date.equals(yesterdayDateString)){
                    yesterdaySum += value;
                }

                if (cal.get(Calendar.WEEK_OF_YEAR) == week) {
                    thisWeekSum += value;
                }

                if (cal.get(Calendar.WEEK_OF_YEAR) == week - 1) {
                    lastWeekSum += value;
                }

                if (dDay < firstDayOfData && value > 0) {
                    firstDayOfData = dDay;
                }
            }

            counter++;
        }

        // The two counts differ by day - lastDay, so daysLeftWithNoTransaction -
        // daysSinceTransaction + 1 equals lastDay - day + 1, the days from today to month end
        // inclusive; on day 10 of a 30-day month that is 21.
        int daysSinceTransaction = day - firstDayOfData + 1;
        int daysLeftWithNoTransaction = lastDay - firstDayOfData + 1;

        // Both return -1 only when expenses is empty, which the row texts below test for.
        double median = median(expenses);
        double average = average(expenses);

        repository = new DatabaseHelper(getActivity().getApplicationContext());

        // budget
        budget = repository.getBudget(currentAccount.getId());

        if (budget != null) {
            monthlyBudget = budget.getBudget();
        }

        // Remaining budget divided by the median daily spend, cut to whole days; a budget of 1000
        // with 400 spent and a median of 50 gives 12. Overspending gives a negative count, clamped
        // to 0.
        int daysBeforeBudgetRunsOut = (int)((monthlyBudget - monthlySum)/ median);
        if (daysBeforeBudgetRunsOut < 0) {
            daysBeforeBudgetRunsOut = 0;
        }

        Calendar runOutBudget = Calendar.getInstance();
        runOutBudget.add(Calendar.DATE, daysBeforeBudgetRunsOut);

        double thisTodayAndYesterdayDiff = todaySum - yesterdaySum;
        double thisWeekAndLastWeekDiff = thisWeekSum - lastWeekSum;

        // Top category for this month and account; null shows as "-" in its row.
        Category category = repository.getTopCategory(month, year, currentAccount.getId());

        // todayLimit
        double todayLimit = (monthlyBudget - monthlySum) / (daysLeftWithNoTransaction - daysSinceTransaction + 1);
        // Remaining budget spread evenly over the days left including today: 600 over 21 days is
        // about 28.57. It is clamped at 0 once the budget is spent.
        if (todayLimit < 0) {
            todayLimit = 0;
        }

        // Spent so far plus the median for each remaining day: 400 + 21 × 50 = 1450. The next line
        // does the same with the average.
        double estimatedExpense = monthlySum + ((daysLeftWithNoTransaction - daysSinceTransaction + 1) * median);

        double betterEstimatedExpense = monthlySum + ((daysLeftWithNoTransaction - daysSinceTransaction + 1) * average);

        // Spread is measured around the median, and the result is the chance, in percent, that a
        // day's spend stays under todayLimit. -1 marks fewer than two days of data or a failed
        // distribution.
        double probUnderBudgetForToday = expenses.size() < 2 ? -1 : probabilityUnderBudget(median, stdDeviation(expenses, median), todayLimit);

        // readable estimated date to run out of budget
        String readableRunOutBudget = runOutBudget.get(Calendar.DATE) + " " + new DateFormatSymbols().getShortMonths()[runOutBudget.get(Calendar.MONTH)] + " " + runOutBudget.get(Calendar.YEAR);

        SharedPreferences sharedPrefs = getMainActivity().getAppPreferences();
        if (sharedPrefs.getBoolean("prefkey_rate_app", false)) {

            // content
            promoContainer.setVisibility(View.GONE);

            // Rows need a positive budget and a focus other than "Income"; managementFocus and
            // currentAccount are inherited fields.
            if (monthlyBudget > 0 && !managementFocus.equals("Income")) {
                CurrencyUnit currency = CurrencyUnit.fromCode(getActivity(), currentAccount.getCurrencyCode());

                notifText.setVisibility(View.GONE);

                // probability of being under the budget (today's budget)
                addRow(R.drawable.ic_analytic_under_budget_chance, probUnderBudgetForToday == -1 ? "[ " + getResources().getString(R.string.description_analytic_probability_under_budget_off) + " ]" : String.format(Locale.US, "%.2f", probUnderBudgetForToday) + "%", getResources().getString(R.string.title_analytic_probability_under_budget));

                // today's limit
                addRow(R.drawable.ic_analytic_today_limit, AppUtils.formatAmount(String.valueOf(todayLimit), currency), getResources().getString(R.string.title_analytic_today_budget));

                // monthly forecast
                addRow(R.drawable.ic_analytic_monthly_forecast, average == -1 ? "-" : AppUtils.formatAmount(String.valueOf(estimatedExpense), currency), getResources().getString(R.string.title_analytic_estimated_total_expense));

                // monthly recommendation
                addRow(R.drawable.ic_analytic_budget_recommendation, median == -1 ? "-" : AppUtils.formatAmount(String.valueOf(betterEstimatedExpense), currency), getResources().getString(R.string.title_analytic_ideal_total_expense));

                // days left before budget runs out
                addRow(R.drawable.ic_analytic_days_before_budget_runs_out, median == -1 ? "-" : daysBeforeBudgetRunsOut + " [ " + readableRunOutBudget + " ]", getResources().getString(R.string.title_analytic_estimated_days_overlimit));

                // compare to last week
                String yesterdayDescription = AppUtils.formatAmount(String.valueOf((Math.abs(thisWeekAndLastWeekDiff))), currency) + " " + (thisWeekAndLastWeekDiff < 0 ? getResources().getString(R.string.label_lower) : getResources().getString(R.string.label_higher));
                // The value reads "lower" only when this week's sum is below last week's; a tie or
                // an increase reads "higher".
                addRow(R.drawable.ic_analytic_compare_to_yesterday, yesterdayDescription, getResources().getString(R.string.title_analytic_compare_expense_last_week));

                // top category
                addRow(R.drawable.ic_analytic_highest_category, category == null ? "-" : category.getName(), getResources().getString(R.string.title_analytic_highest_category_expense));

            } else {
                // Shown in place of rows: a prompt to set a budget when none is positive,
                // otherwise the note that analytics don't cover income.
                notifText.setVisibility(View.VISIBLE);

                if (monthlyBudget <= 0) {
                   notifText.setText(R.string.description_set_budget_first);
                } else {
                    notifText.setText(R.string.description_no_analytic_on_income);
                }
            }

        } else {
            // Locked state: rows stays empty, so renderRows below just clears the container.
            notifText.setText(R.string.description_analytic_premium);
            promoContainer.setVisibility(View.VISIBLE);
        }

        renderRows();
    }

    /**
     * Reruns the whole onResume pass, which also rebinds the button listeners and re-reads the
     * database.
     */
    @Override
    public void onValueChanged(int value) {
        super.onValueChanged(value);
        onResume();
    }

    /**
     * Removes the old row views first, then inflates one row layout per entry in the order addRow
     * added them.
     */
    private void renderRows() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        container.removeAllViews();

        for (int i = 0; i < rows.size(); i++) {
            ViewGroup view = (ViewGroup)inflater.inflate(R.layout.layout_analytic_row, container, false);

            ImageView iconIv = (ImageView) view.findViewById(R.id.icon_iv);
            TextView valueTv = (TextView) view.findViewById(R.id.value_tv);
            TextView descriptionTv = (TextView) view.findViewById(R.id.description_tv);

            AppUtils.getImageLoader().displayImage("drawable://" + rows.get(i).icon, iconIv);
            valueTv.setText(rows.get(i).value);
            descriptionTv.setText(rows.get(i).description);

            container.addView(view);
        }
    }

    private void addRow(int icon, String value, String description) {
        AnalyticRow row = new AnalyticRow();
        row.icon = icon;
        row.value = value;
        row.description = description;

        rows.add(row);
    }

    /**
     * Copies the values into a list and sorts it. An even count averages the two middle values, so
     * 10, 20, 30 and 40 give 25. An odd count takes the middle one, and an empty array returns -1.
     */
    private double median(SparseArray<Double> source) {
        double median;

        if (source.size()== 0) {
            return -1;
        }

        if (source.size() == 0) {
            median = 0;
        } else {
            List<Double> list = new ArrayList<>();
            for (int i = 0; i < source.size(); i++) {
                double doubleValue = source.get(source.keyAt(i));
                list.add(doubleValue);
            }
            Collections.sort(list);

            if (list.size() % 2 == 0) {
                median = (list.get(list.size() / 2) + list.get(list.size() / 2 - 1)) / 2;
            } else {
                median = list.get(list.size() / 2);
            }
        }

        return median;
    }

    /**
     * Plain mean of all values; -1 when the array is empty.
     */
    private double average(SparseArray<Double> source) {
        double sum = 0;

        if (source.size() == 0) {
            return -1;
        }

        for (int i = 0; i < source.size(); i++) {
            double doubleValue = source.get(source.keyAt(i));
            sum += doubleValue;
        }

        return sum / source.size();
    }

    /**
     * Population standard deviation around the given center, which onResume passes as the median,
     * dividing by the count: 10 and 30 around 20 give 10.
     */
    private double stdDeviation(SparseArray<Double> source, double average) {
        double variance = 0;

        int counter = 0;
        for (int i = 0; i < source.size(); i++) {
            double doubleValue = source.get(source.keyAt(i));
            variance += (average - doubleValue) * (average - doubleValue);
            counter++;
        }

        variance /= counter;
        return Math.sqrt(variance);
    }

    /**
     * Turns an arithmetic mean m and deviation s into log-normal parameters, scale ln(m / √(1 +
     * s²/m²)) and shape √ln(1 + s²/m²). It then returns the cumulative probability at threshold as
     * a percentage.
     */
    private double probabilityUnderBudget(double avg, double stdev, double threshold) {
        // convert mean and std deviation into log standard
        double scale = Math.log(avg / Math.sqrt((Math.pow(stdev, 2) / Math.pow(avg, 2)) + 1));
        double shape = Math.sqrt(Math.log((Math.pow(stdev, 2) / Math.pow(avg, 2)) + 1));

        double perc;
        try {
            // Commons Math rejects a non-positive shape, which a zero deviation gives, so days
            // with identical totals end in the catch with -1.
            perc = new LogNormalDistribution(scale, shape).cumulativeProbability(threshold);
            perc = perc * 100;
        } catch (Exception ne) {
            ne.printStackTrace();
            perc = -1;
        }

        return perc;
    }
}
