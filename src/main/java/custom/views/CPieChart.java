/*
 * A pie chart from the MPAndroidChart library. Every constructor installs a default value
 * formatter that prints each value followed by a percent sign, and a setter changes the colour of
 * the chart's info text.
 */
package custom.views;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CPieChart extends PieChart {
    public CPieChart(Context context) {
        super(context);

        initFormatter();
    }

    public CPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        initFormatter();
    }

    public CPieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initFormatter();
    }

    private void initFormatter() {
        mDefaultFormatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // No rounding is applied: 12.5f is shown as "12.5 %".
                return value + " %";
            }
        };
    }

    public void setInfoColor(int color) {
        mInfoPaint.setColor(color);
    }
}
