/*
 * Draws a cumulative line chart of expense and/or income for one period, taking the time frame,
 * time group and time node from the fragment arguments and the daily sums from the parent
 * StatisticFragment. onResume reads the arguments, keeps the parent as callback, then calls
 * drawChart. drawChart styles the chart and builds LineData: the x labels come from getDayCount,
 * and one or two datasets are chosen by managementFocus. Tapping a point passes a label, a
 * formatted amount and an income flag to the parent's showRecordHeader, and clearing the selection
 * calls showCurrentItem. For the current month in daily grouping, a limit line marks the budget
 * prorated to today.
 */
package custom.analytic.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.welrario.dailymoneymanager.R;

import custom.fragments.BaseFragment;
import custom.fragments.StatisticFragment;
import model.Budget;
import app.util.AppConstants;
import app.util.AppUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

public class StatisticGraphFragment extends BaseFragment {
    private LineChart chart;
    private int timeFrame;
    private int timeGroup;
    private String timeNode;
    private StatisticFragment callback;


    public StatisticGraphFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_statistic_graph, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chart = (LineChart) view.findViewById(R.id.daily_lc);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The arguments must be present, and the parent must be a StatisticFragment or the cast
        // throws. The time node is split on "-" as year, 1-based month, then day.
        timeFrame = getArguments().getInt("time_frame");
        timeGroup = getArguments().getInt("time_group");
        timeNode = getArguments().getString("time_node");
        callback = (StatisticFragment) getParentFragment();

        drawChart(timeFrame, timeGroup, timeNode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                drawChart(timeFrame, timeGroup, timeNode);
            }
        }
    }

    @Override
    public void onValueChanged(int value) {
        super.onValueChanged(value);
        // Calls onResume directly, including super.onResume, so the arguments are read again and
        // the chart is rebuilt.
        onResume();
    }

    private void drawChart(int timeFrame, int timeGroup, String timeNode) {
        // Styling comes first because it clears the old limit lines and sets the listener that
        // uses callback, which onResume has already set.
        styleChart(chart);
        LineData data = buildChartData(timeFrame, timeGroup, timeNode);
        chart.setData(data);
        chart.getLegend().setForm(Legend.LegendForm.LINE);
        chart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
        // Each legend size is divided by scaledDensity because these setters take
        // density-independent values. For example, 30 px at scaledDensity 3 gives 10.
        chart.getLegend().setFormToTextSpace(getResources().getDimension(R.dimen.size3)/getActivity().getResources().getDisplayMetrics().scaledDensity);
        chart.getLegend().setXEntrySpace(getResources().getDimension(R.dimen.size18)/getActivity().getResources().getDisplayMetrics().scaledDensity);
        chart.getLegend().setTextSize(getResources().getDimension(R.dimen.font10)/getActivity().getResources().getDisplayMetrics().scaledDensity);
    }

    private LineData buildChartData(int timeFrame, int timeGroup, String timeNode) {
        ArrayList<String> xDatas = new ArrayList<String>();

        // The year is always the first field of the time node.
        int year = Integer.parseInt(timeNode.split("-")[0]);
        Calendar calendar = Calendar.getInstance();

        // The year frame sets the calendar to the node's year. The month frame sets it to day 1 of
        // the node's month, which is shifted to 0-based, so a second field of 3 becomes Calendar
        // month 2. Any other frame keeps the current date.
        if (timeFrame == 3)
            calendar.set(year, 1, 1);
        else if (timeFrame == 2)
            calendar.set(year, Integer.parseInt(timeNode.split("-")[1])-1, 1);

        ///////////////////////////////////////////////////////////////// days
        int dayCount = getDayCount(timeFrame, timeGroup, calendar);
        // Year frame with group 2 labels the points with localized month names by index. Every
        // other case uses 1-based numbers, for example "1" to "31" for a 31-day month.
        for (int i = 0; i < dayCount; i++) {
            if (timeFrame == 3 && timeGroup == 2)
                xDatas.add((new DateFormatSymbols().getMonths())[i]);
            else
                xDatas.add((i+1)+"");
        }

        ArrayList<ILineDataSet> sets = new ArrayList<>();

        // "Expense" gives only the expense set and "Income" gives only the income set. Any other
        // focus gives expense at index 0 and income at index 1, and onValueSelected relies on that
        // order through dataSetIndex.
        if (managementFocus.equals("Expense"))
            sets.add(buildExpenseSet(timeFrame, timeGroup, calendar));
        else if (managementFocus.equals("Income"))
            sets.add(buildIncomeSet(timeFrame, timeGroup, calendar));
        else {
            sets.add(buildExpenseSet(timeFrame, timeGroup, calendar));
            sets.add(buildIncomeSet(timeFrame, timeGroup, calendar));
        }

        return new LineData(xDatas, sets);
    }

    private void styleChart(LineChart lineChart) {
        // Runs on every draw, so the listener and the limit lines are reset each time.
        lineChart.setDrawBorders(false);
        lineChart.setNoDataTextDescription(getResources().getString(R.string.description_no_data));
        lineChart.setDescription("");

        lineChart.setHighlightPerTapEnabled(true);
        lineChart.setHighlightPerDragEnabled(false);
        lineChart.setDrawMarkerViews(false);

        lineChart.setTouchEnabled(true);
        lineChart.setScaleEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);

        lineChart.setDrawGridBackground(false);
        lineChart.getAxisRight().setEnabled(false);

        /**
         * y label
         * */
        lineChart.getAxisLeft().setDrawGridLines(false);
        lineChart.getAxisLeft().setDrawAxisLine(false);
        lineChart.getAxisLeft().setTextSize(getResources().getDimension(R.dimen.font10)/getActivity().getResources().getDisplayMetrics().scaledDensity);
        lineChart.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, YAxis yAxis) {
                // Y-axis labels are formatted in the current account's currency.
                return AppUtils.formatAmount(""+v, currentAccount.getCurrency());
            }
        });

        /**
         * x label
         * */
        lineChart.getXAxis().setDrawGridLines(false);
        lineChart.getXAxis().setDrawAxisLine(false);
        lineChart.getXAxis().setTextSize(getResources().getDimension(R.dimen.font10)/getActivity().getResources().getDisplayMetrics().scaledDensity);

        /**
         * click
         * */
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
                String amountFormated = "";

                // A CandleEntry reports its high value. Any other entry reports getVal, which here
                // is the running total.
                if (entry instanceof CandleEntry)
                    amountFormated = AppUtils.formatAmount(""+((CandleEntry) entry).getHigh() , currentAccount.getCurrency(), true);
                else
                    amountFormated = AppUtils.formatAmount(""+entry.getVal() , currentAccount.getCurrency(), true);

                // The flag works out as follows. "Expense" is always false and "Income" is always
                // true. Any other focus is false for set 0 (expense) and true for set 1 (income).
                boolean isIncome = false;

                if (!managementFocus.equals("Expense"))
                    isIncome = true;
                if (managementFocus.equals("Income"))
                    isIncome = true;
                if (dataSetIndex == 0 && !managementFocus.equals("Income"))
                    isIncome = false;

                ((StatisticFragment) getParentFragment()).showRecordHeader(getXLabel(entry.getXIndex()), amountFormated, isIncome);
            }

            @Override
            public void onNothingSelected() {
                // Uses the callback stored in onResume, so this depends on onResume having run
                // first.
                callback.showCurrentItem();
            }
        });

        /**
         * add limit if today
         * */
        lineChart.getAxisLeft().getLimitLines().clear();
        // The line is added only for month frame with group 0 when the node's month and year match
        // today's, and not when the focus is "Income".
        if (timeFrame == 2 && timeGroup == 0) {
            Calendar calendar = Calendar.getInstance();
            int y = Integer.parseInt(timeNode.split("-")[0]);
            int m = Integer.parseInt(timeNode.split("-")[1])-1;

            if (m == calendar.get(Calendar.MONTH) && y == calendar.get(Calendar.YEAR)) {
                if (!managementFocus.equals("Income")) {
                    lineChart.getAxisLeft().addLimitLine(createTodayLimitLine(calendar));
                }
            }
        }
    }

    private LineDataSet buildIncomeSet(int timeFrame, int timeGroup, Calendar calendar) {
        // The SparseArray is keyed by 1-based day. Days with no value get no point, and every
        // point carries the running total. For example, {1:10, 3:5} gives 10 at x0 and 15 at x2.
        SparseArray<Double> dailyTransactions = callback.getIncomeData(timeNode);
        int dayCount = getDayCount(timeFrame, timeGroup, calendar);
        double runningTotal = 0;

        ArrayList<Entry> incomes = new ArrayList<>();
        for (int i = 0; i < dayCount; i++) {
            if (dailyTransactions.get(i+1) != null) {
                runningTotal = runningTotal + dailyTransactions.get(i+1);
                incomes.add(new Entry((float)runningTotal , i));
            }
        }
        LineDataSet set = new LineDataSet(incomes, getResources().getString(R.string.label_income));

        // Circles are drawn only when there are fewer than two points, since a single point draws
        // no visible line.
        if (incomes.size() < 2) {
            set.setDrawCircles(true);
        }
        else
            set.setDrawCircles(false);
        set.setDrawValues(false);
        set.setColor(AppConstants.colorGreen);
        set.setCircleColor(AppConstants.colorGreen);
        set.setLineWidth(2f);
        set.setDrawCubic(true);
        set.setCubicIntensity(0.15f);
        set.setCircleRadius(6f);
        set.setFillAlpha(65);
        set.setFillColor(AppConstants.colorGreen);
        set.setHighLightColor(Color.DKGRAY);

        return set;
    }

    private LineDataSet buildExpenseSet(int timeFrame, int timeGroup, Calendar calendar) {
        // Mirrors buildIncomeSet, but uses the parent's expense data and dark red.
        SparseArray<Double> dailyTransactions = callback.getExpenseData(timeNode);
        int dayCount = getDayCount(timeFrame, timeGroup, calendar);
        double runningTotal = 0;

        ArrayList<Entry> daily = new ArrayList<>();
        for (int i = 0; i < dayCount; i++) {
            if (dailyTransactions.get(i+1) != null) {
                runningTotal = runningTotal + dailyTransactions.get(i+1);
                daily.add(new Entry((float)runningTotal , i));
            }
        }
        LineDataSet set = new LineDataSet(daily, getResources().getString(R.string.label_expense));

        if (daily.size() < 2) {
            set.setDrawCircles(true);
        }
        else
            set.setDrawCircles(false);
        set.setDrawValues(false);
        set.setColor(AppConstants.colorDarkRed);
        set.setCircleColor(AppConstants.colorDarkRed);
        set.setLineWidth(2f);
        set.setDrawCubic(true);
        set.setCubicIntensity(0.15f);
        set.setCircleRadius(6f);
        set.setFillAlpha(65);
        set.setFillColor(AppConstants.colorDarkRed);
        set.setHighLightColor(Color.DKGRAY);

        return set;
    }

    private int getDayCount(int timeFrame, int timeGroup, Calendar calendar) {
        // The default is the number of days in the calendar's month. Year frame with group 0 gives
        // the days in that year. Year frame with group 2 gives the highest month index plus one,
        // which is 12 for the Gregorian calendar. Month frame with group 0 gives the days in that
        // month. Any other combination keeps the default.
        int count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        if (timeFrame == 3) {
            if (timeGroup == 0)
                count = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
            else if (timeGroup == 2)
                count = calendar.getActualMaximum(Calendar.MONTH) + 1;
        }
        else if (timeFrame == 2) {
            if (timeGroup == 0)
                count = calendar.getActualMaximum(Calendar.DATE);
        }

        return count;
    }

    private LimitLine createTodayLimitLine(Calendar calendar) {
        // With no stored budget, a budget of 0 is used, so the line sits at 0.
        Budget budget = dataLoader.getBudget(currentAccount.getId());
        if (budget == null) {
            budget = new Budget();
            budget.setBudget(0.0);
        }

        int monthMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int todayDate = Calendar.getInstance().get(Calendar.DATE);
        // Prorates the monthly budget to today's date. For example, a budget of 3000 in a 30-day
        // month on day 10 gives a limit of 1000.
        float limitY = (float) ((budget.getBudget() / monthMax) * todayDate);
        LimitLine limitLine = new LimitLine(limitY);
        limitLine.setLineWidth(1f);
        limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        limitLine.setLineColor(AppConstants.colorDarkRed);
        limitLine.setTextSize(getResources().getDimension(R.dimen.font10)/getActivity().getResources().getDisplayMetrics().scaledDensity);

        // The label shows the prorated amount in the account's currency.
        String label = getResources().getString(R.string.label_today_limit)+" = "+AppUtils.formatAmount(""+limitY, currentAccount.getCurrency());
        limitLine.setLabel(label);

        return limitLine;
    }

    /**
     * Turns an x index into a label for the record header. Year with group 0 gives the year, "Day"
     * and i+1. Year with group 2 gives the month name and the year. Month with group 0 gives i+1,
     * the month name and the year. Any other case returns an empty string. Because days without
     * data get no point, x index i still means day i+1.
     */
    private String getXLabel(int i) {
        String label = "";
        String date = getPeriodLabel();

        if (timeFrame == 3) {
            if (timeGroup == 0)
                label = date+" "+AppUtils.toTitleCase(getActivity().getString(R.string.label_day))+" "+(i + 1);
            else if (timeGroup == 2)
                label = (new DateFormatSymbols().getMonths())[i]+" "+date;
        }
        else if (timeFrame == 2) {
            if (timeGroup == 0)
                label = (i + 1) + " " + date;
        }
        return label;
    }

    /**
     * Builds the period text from the time node. Frame 0 gives day, month name and year, and needs
     * all three fields. Frame 2 gives month name and year. Frame 3 gives only the year. Any other
     * frame returns an empty string.
     */
    public String getPeriodLabel() {
        String label = "";

        if (timeFrame == 0) {
            String month = (new DateFormatSymbols().getMonths())[Integer.parseInt(timeNode.split("-")[1])-1];
            label = timeNode.split("-")[2] + " " + month + " " + timeNode.split("-")[0];
        }else if (timeFrame == 2) {
            String month = (new DateFormatSymbols().getMonths())[Integer.parseInt(timeNode.split("-")[1])-1];
            label = month + " " + timeNode.split("-")[0];
        }else if (timeFrame == 3) {
            label = timeNode.split("-")[0];
        }

        return label;
    }

}
