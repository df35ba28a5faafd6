// Stand-in for MPAndroidChart 2.2's IBarDataSet (not served here).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {

    /** Share of a bar's slot left empty, in percent. */
    float getBarSpacePercent();
}
