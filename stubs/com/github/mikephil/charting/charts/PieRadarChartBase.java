// Stand-in for MPAndroidChart 2.2's PieRadarChartBase (not served here): the angle the first
// slice starts at. No rotation by touch here; the flag is kept.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;

public abstract class PieRadarChartBase<T extends ChartData<?>> extends Chart<T> {

    /** Degrees clockwise from three o'clock. */
    protected float mRotationAngle = 270f;

    private boolean rotationEnabled = true;

    public PieRadarChartBase(Context context) {
        super(context);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieRadarChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        // This flag is only stored and nothing turns the pie by touch; in MPAndroidChart, dragging
        // rotates the pie.
        rotationEnabled = enabled;
    }
}
