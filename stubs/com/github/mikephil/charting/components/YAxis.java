// Stand-in for MPAndroidChart 2.2's YAxis (not served here).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {
    /**
     * This formatter is only stored; MPAndroidChart formats the axis labels with it.
     */
    private YAxisValueFormatter valueFormatter;

    public void setValueFormatter(YAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
