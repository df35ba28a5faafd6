// Stand-in for MPAndroidChart 2.2's PieData (not served here): a pie has one data set.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

public class PieData extends ChartData<IPieDataSet> {

    public PieData(List<String> xVals, IPieDataSet dataSet) {
        super(xVals, single(dataSet));
    }

    private static List<IPieDataSet> single(IPieDataSet dataSet) {
        List<IPieDataSet> sets = new ArrayList<>();
        if (dataSet != null)
            sets.add(dataSet);
        return sets;
    }
}
