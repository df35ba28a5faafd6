// Stand-in for MPAndroidChart 2.2's BarLineChartBase (not served here): the y range, the limit
// lines of both y axes and the settings shared by bar and line charts.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint limitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean doubleTapToZoom = true;
    private boolean drawBorders;
    private boolean drawGridBackground = true;
    private boolean highlightPerDrag = true;
    private boolean scaleEnabled = true;

    /** The y range drawn, worked out from the data on each draw; it always holds 0. */
    private float yMin;
    private float yMax = 1f;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * In this stub this setting, setHighlightPerDragEnabled and setScaleEnabled are only stored.
     * There are no zoom or drag gestures, unlike the library, which zooms on double tap and pinch
     * and moves the highlight while dragging.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDrag = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    @Override
    protected void prepare() {
        super.prepare();
        calcYRange();
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF content = getContentRect();
        if (drawGridBackground) {
            framePaint.setStyle(Paint.Style.FILL);
            framePaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, framePaint);
        }
        drawDataSets(canvas);
        drawLimitLines(canvas, axisLeft);
        drawLimitLines(canvas, axisRight);
        if (drawBorders) {
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(dp(1f));
            framePaint.setColor(Color.BLACK);
            canvas.drawRect(content, framePaint);
        }
    }

    /**
     * The range is fitted exactly to the values and 0. Unlike the library, this stub ignores the
     * axes' own minimum, maximum and top and bottom spacing.
     */
    private void calcYRange() {
        float min = 0f;
        float max = 0f;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry entry : set.getYVals()) {
                min = Math.min(min, entry.getVal());
                max = Math.max(max, entry.getVal());
            }
        }
        if (max - min <= 0f)
            max = min + 1f;
        yMin = min;
        yMax = max;
    }

    private void drawLimitLines(Canvas canvas, YAxis axis) {
        RectF content = getContentRect();
        for (LimitLine line : axis.getLimitLines()) {
            float y = getPixelY(line.getLimit());
            if (y < content.top || y > content.bottom)
                continue;
            limitPaint.setStyle(Paint.Style.STROKE);
            limitPaint.setColor(line.getLineColor());
            limitPaint.setStrokeWidth(dp(line.getLineWidth()));
            canvas.drawLine(content.left, y, content.right, y, limitPaint);
            if (line.getLabel() != null && line.getLabel().length() > 0) {
                limitPaint.setStyle(Paint.Style.FILL);
                limitPaint.setTextSize(dp(line.getTextSize()));
                limitPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(line.getLabel(), content.right, y - dp(3f), limitPaint);
            }
        }
    }

    /** The pixel row of a y value inside the content area. */
    protected float getPixelY(float value) {
        RectF content = getContentRect();
        return content.bottom - (value - yMin) / (yMax - yMin) * content.height();
    }

    /** The number of x positions: the x labels, at least one. */
    protected int getXCount() {
        return Math.max(1, mData.getXVals().size());
    }

    protected abstract void drawDataSets(Canvas canvas);
}
