/*
 * Draws a small line chart of the last seven days of totals for one account. newInstance packs the
 * account id, focus and enable flag into arguments and stores the listener. onCreate loads the
 * account and fills seven slots from the 30-day totals. onViewCreated then styles the chart and
 * binds a single data set. When enabled, tapping a point reports its slot and value to the
 * listener; when disabled, the chart is dimmed and ignores touch.
 */
package custom.chart.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import model.view.AccountOption;

import app.db.DatabaseHelper;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.welrario.dailymoneymanager.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class MiniStatisticFragment extends Fragment {

    public interface DailyChartListener {
        void onDayValueSelected(int dayIndex, double value);
        void onDaySelectionCleared();
    }

    /**
     * The listener is kept only in a field, not in the arguments bundle.
     */
    public static MiniStatisticFragment newInstance(int organizerId, String managementFocus, boolean enable, DailyChartListener listener) {

        MiniStatisticFragment fragment = new MiniStatisticFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("organizer_id", organizerId);
        arguments.putString("management_focus", managementFocus);
        arguments.putBoolean("enable", enable);
        fragment.setArguments(arguments);

        fragment.setListener(listener);

        return fragment;
    }

    private DatabaseHelper repository;

    private AccountOption organizer;

    private DailyChartListener listener;

    private LineChart chart;

    private String focus;

    /**
     * Seven entries keyed 0 to 6, where 6 is today and 0 is six days ago; days with no total hold
     * 0.
     */
    private SparseArray<Double> dailyTotals;

    private boolean enabled;

    public void setListener(DailyChartListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repository = new DatabaseHelper(getActivity().getApplicationContext());

        focus = getArguments().getString("management_focus");
        int organizerId = getArguments().getInt("organizer_id");
        enabled = getArguments().getBoolean("enable", false);

        // The account's id feeds the 30-day query below, which asks for income totals only when
        // focus is "Income" and expense totals otherwise.
        organizer = repository.getAccountOption(organizerId);

        // get daily data
        Map<String, Double> totals = repository.getLast30DayAmounts(focus.equals("Income"), organizer.getId());
        dailyTotals = new SparseArray<>();
        // Walks back from today: i = 0 fills key 6 and i = 6 fills key 0, so the chart reads left
        // to right in time order.
        for (int i = 0; i < 7 ; i++) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, - i);
            // The label must match the key format of getLast30DayAmounts, or every day reads as 0.
            String label = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
            Double value = totals.get(label);
            dailyTotals.put(7 - i - 1, value == null ? 0 : value);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
    {
        return inflater.inflate(R.layout.fragment_mini_statistic, container, false);
    }

    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);

        chart = (LineChart) view.findViewById(R.id.daily_lc);

        // set alpha
        chart.setAlpha(enabled ? 1.0f : 0.25f);

        updateChart();
    }

    /**
     * Styling runs before the data is bound, and the legend is hidden after setData.
     */
    private void updateChart() {
        // layout settings
        styleChart(chart);

        // data
        LineData data = buildLineData();

        chart.setData(data);
        chart.getLegend().setEnabled(false);
    }

    /**
     * Removes borders, grid, description and both axes so only the line shows. Tap highlight,
     * marker views and touch follow enabled, while drag highlight, scaling and double-tap zoom
     * stay off.
     */
    private void styleChart(LineChart chart) {

        // spaces between the border of the chart and the drawn area.
        chart.setExtraOffsets(0.0f, 0.0f, 0.0f, 0.0f);

        // no border around the chart
        chart.setDrawBorders(false);

        chart.setNoDataTextDescription("");

        // set text value
        chart.setDescription("");

        chart.setHighlightPerTapEnabled(enabled);
        chart.setHighlightPerDragEnabled(false);
        chart.setDrawMarkerViews(enabled);
        chart.setTouchEnabled(enabled);
        chart.setScaleEnabled(false);

        // no zoom when double taping
        chart.setDoubleTapToZoomEnabled(false);

        // background colors
        chart.setDrawGridBackground(false);

        // y-axis settings
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisLeft().setDrawAxisLine(false);
        // The dimension comes in pixels; dividing by scaledDensity gives the size in the scaled
        // units the chart's text size takes.
        chart.getAxisLeft().setTextSize(getResources().getDimension(R.dimen.font10) / getActivity().getResources().getDisplayMetrics().scaledDensity);

        // x-axis settings
        chart.getXAxis().setEnabled(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setDrawAxisLine(false);
        chart.getXAxis().setTextSize(getResources().getDimension(R.dimen.font10) / getActivity().getResources().getDisplayMetrics().scaledDensity);
        chart.setEnabled(enabled);

        // Tapping a point reports its x index (0 to 6, 6 being today) and its value; clearing the
        // highlight reports onDaySelectionCleared. Both skip the call when no listener is set.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int i, Highlight highlight) {
                if (listener != null) {
                    listener.onDayValueSelected(entry.getXIndex(), entry.getVal());
                }
            }

            @Override
            public void onNothingSelected() {
                if (listener != null) {
                    listener.onDaySelectionCleared();
                }
            }
        });
    }

    /**
     * One empty label per slot, since the x axis is hidden but the data needs a label for each x
     * index.
     */
    private LineData buildLineData() {

        // x-axis labels
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < dailyTotals.size(); i++) {
            labels.add("");
        }

        // data sets
        ArrayList<ILineDataSet> lines = new ArrayList<>();

        // Every branch builds the same single set, so the focus does not change how the line
        // looks.
        if (focus.equals("Expense")) {
            lines.add(buildDataSet());
        } else if (focus.equals("Income")) {
            lines.add(buildDataSet());
        } else {
            lines.add(buildDataSet());
        }

        return new LineData(labels, lines);
    }

    /**
     * One entry per slot, with the day's total as the y value and the slot index as x.
     */
    private LineDataSet buildDataSet() {

        LineDataSet dataSet;

        ArrayList<Entry> entries = new ArrayList<>();

        for (int i = 0; i < dailyTotals.size(); i++) {
            if (dailyTotals.get(i) != null) {
                Entry entry = new Entry((float) (double) dailyTotals.get(i), i);
                entries.add(entry);
            }
        }

        dataSet = new LineDataSet(entries, "");

        if (entries.size() < 2) {
            dataSet.setDrawCircles(true);
        } else {
            dataSet.setDrawCircles(false);
        }

        dataSet.setDrawValues(false);

        dataSet.setColor(0xffffffff);
        // This unconditional call overrides the size check above, so circles are drawn for any
        // number of entries.
        dataSet.setDrawCircles(true);
        dataSet.setDrawCircleHole(true);
        dataSet.setCircleColor(0xffffffff);
        dataSet.setCircleRadius(6f);
        dataSet.setCircleColorHole(0xffffffff);

        dataSet.setLineWidth(2f);

        // Highlight lines show only when the chart is enabled.
        dataSet.setDrawHighlightIndicators(enabled);
        dataSet.setHighLightColor(0xffffffff);

        dataSet.setDrawCubic(false);
        dataSet.setCubicIntensity(0.15f);

        dataSet.setDrawFilled(false);

        return dataSet;
    }
}
