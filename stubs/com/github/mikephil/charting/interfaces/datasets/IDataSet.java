// Stand-in for MPAndroidChart 2.2's data set interface (not served here): what the charts read
// from a data set to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import java.util.List;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {

    List<T> getYVals();

    /** The entry at this x index, or null if the set has none there. */
    T getEntryForXIndex(int xIndex);

    String getLabel();

    /** The colour of the entry at this position; the colours repeat when there are fewer. */
    int getColor(int index);

    void setDrawValues(boolean enabled);

    boolean isDrawValuesEnabled();

    int getHighLightColor();
}
