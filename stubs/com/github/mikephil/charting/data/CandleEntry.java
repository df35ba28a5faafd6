// Stand-in for MPAndroidChart 2.2's CandleEntry (not served here). The app only tests for this
// type and reads its high; no candle chart is built.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {
    private final float high;

    /** The entry's value is the middle of high and low. */
    public CandleEntry(int xIndex, float high, float low) {
        // There are no open and close values, unlike MPAndroidChart's CandleEntry.
        super((high + low) / 2f, xIndex);
        this.high = high;
    }

    public float getHigh() {
        return high;
    }
}
