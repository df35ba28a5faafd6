// Stand-in for MPAndroidChart 2.2's IPieDataSet (not served here).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IPieDataSet extends IDataSet<Entry> {

    /** Gap between slices in dp. */
    float getSliceSpace();
}
