/*
 * Shows how the current account's money for one time slice splits across categories or across
 * accounts, as one bar chart for income, one for expense, or both. onResume reads the dimension
 * and time slice from the arguments, takes amounts from the parent DistributionFragment, and calls
 * loadData. loadData fills a DistributionData per side, and setupChart wires formatting, totals
 * and tap handling before buildBarData turns the data into one single-bar data set per item.
 * Tapping a bar sends its name, share and amount to the parent's header. Tapping a padding bar, or
 * tapping off a bar, restores the parent's current item.
 */
package custom.analytic.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.welrario.dailymoneymanager.R;

import custom.fragments.BaseFragment;
import custom.fragments.DistributionFragment;
import model.Account;
import model.Category;
import app.util.AppConstants;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DistributionChartFragment extends BaseFragment {

    private BarChart incomeChart;
    private BarChart expenseChart;

    private RelativeLayout incomeContainer;
    private RelativeLayout expenseContainer;

    private TextView incomeTotal;
    private TextView expenseTotal;

    private TextView incomeLabel;
    private TextView expenseLabel;

    /**
     * Kept after onResume so that onActivityResult can rebuild exactly the same chart.
     */
    private int chartDimension;
    private String timeNode;

    /**
     * Set in onResume, so it is null until the fragment has resumed once; the builders and the
     * selection listener depend on it.
     */
    private DistributionFragment host;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_distribution_chart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        incomeChart = (BarChart) view.findViewById(R.id.income_distribution_bc);
        expenseChart = (BarChart) view.findViewById(R.id.expense_distribution_bc);
        incomeContainer = (RelativeLayout) view.findViewById(R.id.income_container_rl);
        expenseContainer = (RelativeLayout) view.findViewById(R.id.expense_container_rl);
        incomeTotal = (TextView) view.findViewById(R.id.income_total_tv);
        expenseTotal = (TextView) view.findViewById(R.id.expense_total_tv);
        incomeLabel = (TextView) view.findViewById(R.id.income_label);
        expenseLabel = (TextView) view.findViewById(R.id.expense_label);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing "chart_dimension" argument reads as 0, the first entry of the focus array used
        // in loadData.
        chartDimension = getArguments().getInt("chart_dimension");
        timeNode = getArguments().getString("time_node");
        host = (DistributionFragment) getParentFragment();
        loadData(chartDimension, timeNode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getMainActivity().showDistribution();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1)
            loadData(chartDimension, timeNode);
    }

    /**
     * Lists every category of the given side and pairs it with the parent's amounts for timeNode.
     * Amounts are looked up later by category id, so a category with nothing recorded still gets a
     * bar of height 0.
     */
    private DistributionData buildCategoryData(String timeNode, boolean income) {
        List<Category> categories = dataLoader.queryCategories(String.format("select * from categories where type='%s'", income ? "income" : "expense"));

        DistributionData data = new DistributionData();
        data.income = income;
        // A SparseArray keyed by item id; ids with no entry count as 0 in total() and
        // buildBarDataSet.
        data.amounts = income ? host.getIncomeData(timeNode) : host.getExpenseData(timeNode);
        data.items = new ArrayList<>();

        for (Category item : categories) {
            DistributionItem distributionItem = new DistributionItem();
            distributionItem.id = item.getId();
            distributionItem.name = item.getName();
            distributionItem.color = item.getColor();

            data.items.add(distributionItem);
        }

        data.title = getResources().getString(income ? R.string.label_income_distribution : R.string.label_expense_distribution);

        return data;
    }

    /**
     * Same as buildCategoryData but with accounts, keeping only those whose currency code equals
     * the current account's. Amounts in another currency are never added to this chart's total.
     */
    private DistributionData buildAccountData(String timeNode, boolean income) {
        List<Account> accounts = dataLoader.queryAccounts("select * from accounts order by currency_code asc");

        DistributionData data = new DistributionData();
        data.income = income;
        data.amounts = income ? host.getIncomeData(timeNode) :  host.getExpenseData(timeNode);
        data.items = new ArrayList<>();

        for (Account item : accounts) {
            // Skipping here, rather than in the query, keeps the currency_code ordering of the
            // rest.
            if (!item.getCurrencyCode().equals(currentAccount.getCurrencyCode()))
                continue;

            DistributionItem distributionItem = new DistributionItem();
            distributionItem.id = item.getId();
            distributionItem.name = item.getName();
            distributionItem.color = item.getColor();

            data.items.add(distributionItem);
        }

        data.title = getResources().getString(income ? R.string.label_income_distribution : R.string.label_expense_distribution);

        return data;
    }

    /**
     * Applies fixed styling: no zoom, no drag highlighting, no right axis and no x axis. It then
     * installs the y-axis formatter and the tap listener, both of which capture data. The total
     * label comes from data.total(), so it only counts listed items.
     */
    private void setupChart(BarChart chart, TextView total, final DistributionData data) {
        chart.setDrawBorders(false);

        chart.setNoDataTextDescription(getResources().getString(R.string.description_no_data));

        chart.setDrawValueAboveBar(false);

        chart.setDescription("");

        chart.setDrawGridBackground(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDrawBarShadow(false);
        chart.setHighlightPerTapEnabled(true);
        chart.setHighlightPerDragEnabled(false);
        chart.setTouchEnabled(true);
        chart.setScaleEnabled(false);
        chart.getAxisRight().setEnabled(false);

        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisLeft().setDrawAxisLine(false);
        chart.getAxisLeft().setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                // The float is turned into text by concatenation, so 1500 arrives as "1500.0" and
                // the current account's currency formatting does the rest.
                return AppUtils.formatAmount("" + value, currentAccount.getCurrency());
            }
        });

        chart.getXAxis().setEnabled(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setDrawAxisLine(false);
        chart.getXAxis().setDrawLabels(false);

        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
                // bar chart has a transparent data set, which is contains 0 at the index greater than data set's size. If selected 0, recover the view.
                if (dataSetIndex >= data.items.size()) {
                    host.showCurrentItem();
                    return;
                }

                String description;
                // The percentage is value / total * 100 with two decimals. Locale.US keeps the
                // decimal point a '.'. Example: 30 of a total of 120 gives "25.00%", and a zero
                // total gives "0.00%".
                if (entry instanceof CandleEntry) {
                    // Some entries report their value through getHigh rather than getVal, and both
                    // branches give the same percentage and amount text.
                    CandleEntry candleEntry = (CandleEntry) entry;
                    description = String.format(Locale.US, "%.2f", (data.total() == 0 ? 0 : candleEntry.getHigh() / data.total() * 100)) + "%" + " - " + AppUtils.formatAmount("" + candleEntry.getHigh(), currentAccount.getCurrency(), true);
                } else
                    description = String.format(Locale.US, "%.2f", (data.total() == 0 ? 0 : entry.getVal() / data.total() * 100)) + "%" + " - " + AppUtils.formatAmount("" + entry.getVal(), currentAccount.getCurrency(), true);

                ((DistributionFragment) getParentFragment()).showRecordHeader(data.items.get(dataSetIndex).name, description, data.income);
            }

            @Override
            public void onNothingSelected() {
                host.showCurrentItem();
            }
        });

        // Example: amounts of 30 and 90 give the label text followed by ": " and 120 formatted in
        // the account currency, green for income and dark red for expense.
        total.setText(getActivity().getString(R.string.label_total) + ": " + AppUtils.formatAmount("" + data.total(), currentAccount.getCurrency()));
        total.setTextColor(data.income ? AppConstants.colorGreen : AppConstants.colorDarkRed);

        setMarker(chart);
    }

    /**
     * Used from outside to drop any selected bar on both charts; either chart may still be null
     * before onViewCreated.
     */
    public void clearHighlights() {
        clearHighlight(expenseChart);
        clearHighlight(incomeChart);
    }

    /**
     * refreshContent is left empty, so the marker shows its layout unchanged for every bar.
     */
    public void setMarker(BarChart chart) {
        MarkerView marker = new MarkerView(getActivity(), R.layout.layout_chart_marker) {
            @Override
            public void refreshContent(Entry e, Highlight highlight) {

            }

            @Override
            public int getXOffset(float xpos) {
                // Half the measured width to the left and the full height up centre the marker
                // horizontally on the touch point, just above it.
                return -getMeasuredWidth() / 2;
            }

            @Override
            public int getYOffset(float ypos) {
                return -getMeasuredHeight();
            }
        };
        chart.setMarkerView(marker);
    }

    public void clearHighlight(BarChart chart) {
        // Highlighting null clears the selection on that chart.
        if (chart != null) chart.highlightValue(null);
    }

    /**
     * chartDimension indexes the focus string array, and that entry is matched against the account
     * and category labels. If it matches neither, both sides stay empty: no items, null amounts
     * and title. total() then returns 0 without reading amounts.
     */
    private void loadData(int chartDimension, String timeNode) {
        String[] focuses = getResources().getStringArray(R.array.array_chart_focuses);
        String focus = Arrays.asList(focuses).get(chartDimension);

        DistributionData expenseData = new DistributionData();
        DistributionData incomeData = new DistributionData();

        if (focus.equals(getResources().getString(R.string.label_account))) {
            incomeData = buildAccountData(timeNode, true);
            expenseData = buildAccountData(timeNode, false);
        } else if (focus.equals(getResources().getString(R.string.label_category))) {
            incomeData = buildCategoryData(timeNode, true);
            expenseData = buildCategoryData(timeNode, false);
        }

        // managementFocus, from BaseFragment, picks the layout: only expense, only income, or any
        // other value for both charts. The hidden container is set to GONE.
        if (managementFocus.equals("Expense")) {
            incomeContainer.setVisibility(View.GONE);

            expenseLabel.setText(expenseData.title);
            setupChart(expenseChart, expenseTotal, expenseData);

            expenseChart.setData(buildBarData(expenseData));

            expenseChart.getLegend().setEnabled(false);
        } else if (managementFocus.equals("Income")) {
            expenseContainer.setVisibility(View.GONE);

            incomeLabel.setText(incomeData.title);
            setupChart(incomeChart, incomeTotal, incomeData);

            incomeChart.setData(buildBarData(incomeData));

            incomeChart.getLegend().setEnabled(false);
        } else {
            incomeLabel.setText(incomeData.title);
            setupChart(incomeChart, incomeTotal, incomeData);

            incomeChart.setData(buildBarData(incomeData));

            expenseLabel.setText(expenseData.title);
            setupChart(expenseChart, expenseTotal, expenseData);

            expenseChart.setData(buildBarData(expenseData));

            incomeChart.getLegend().setEnabled(false);
            expenseChart.getLegend().setEnabled(false);
        }
    }

    /**
     * Builds one data set per item, each holding a single entry at x index 0, so the bars stand
     * side by side as separate sets. The set index equals the item index, which the selection
     * listener relies on.
     */
    private BarData buildBarData(DistributionData data) {
        ArrayList<String> xVals = new ArrayList<>();
        xVals.add("0");

        ArrayList<IBarDataSet> dataSet = new ArrayList<>();

        // Pads to at least five sets. Example: 3 items give sets 0 to 2 from data and 3 to 4 as
        // zero padding. 7 items give 7 sets and no padding.
        int max = 5;

        if (data.items.size() >= 5)
            max = data.items.size();

        // pad with empty data sets so that at least five bars are laid out
        for (int i = 0; i < max; i++) {
            BarDataSet set;

            if (i < data.items.size())
                set = buildBarDataSet(data, i);
            else {
                // A padding set is one zero entry with an empty label and no color set, so its
                // index is at least items.size() and selecting it restores the parent's view.
                ArrayList<BarEntry> transparentEntry = new ArrayList<>();
                transparentEntry.add(new BarEntry(0, 0));
                set = new BarDataSet(transparentEntry, "");
            }

            dataSet.add(set);
        }

        BarData barData =  new BarData(xVals, dataSet);
        barData.setDrawValues(false);

        return barData;
    }

    private BarDataSet buildBarDataSet(DistributionData data, int index) {
        ArrayList<BarEntry> entries = new ArrayList<>();
        // A missing amount for the item id becomes 0, and the double is narrowed to the float the
        // chart stores.
        entries.add(new BarEntry((float) (data.amounts.get(data.items.get(index).id) == null ? 0 : data.amounts.get(data.items.get(index).id)), 0));

        BarDataSet set = new BarDataSet(entries, data.items.get(index).name);
        // The item's stored color string must parse with Color.parseColor, which throws
        // IllegalArgumentException on an unknown format.
        set.setColor(Color.parseColor(data.items.get(index).color));
        set.setBarSpacePercent(5f);

        return set;
    }

    /**
     * The model behind one chart: the items in bar order, the amounts by item id, the chart title
     * and whether it is the income side.
     */
    private class DistributionData {
        public List<DistributionItem> items;
        public SparseArray<Double> amounts;
        public String title;
        public boolean income;

        public DistributionData() {
            items = new ArrayList<>();
        }

        /**
         * Only items in the list are summed. Example: ids 1 and 2 with amounts {1: 30, 2: 90, 5:
         * 50} give 120, and id 5 is ignored.
         */
        public double total() {
            double total = 0;
            for (int i = 0; i < items.size(); i++)
                total += amounts.get(items.get(i).id) == null ? 0: amounts.get(items.get(i).id);
            return total;
        }
    }

    private class DistributionItem {
        public int id;
        public String name;
        public String color;
    }
}
