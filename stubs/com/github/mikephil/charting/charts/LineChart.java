// Stand-in for MPAndroidChart 2.2's LineChart (not served here): each data set is drawn as
// straight segments through its entries; a tap selects the nearest entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.List;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends BarLineChartBase<LineData> {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawDataSets(Canvas canvas) {
        List<ILineDataSet> sets = mData.getDataSets();
        ValueFormatter formatter = getValueFormatterToUse();
        RectF content = getContentRect();
        float baseline = Math.min(getPixelY(0f), content.bottom);
        for (int s = 0; s < sets.size(); s++) {
            ILineDataSet set = sets.get(s);
            List<Entry> entries = set.getYVals();
            if (entries.isEmpty())
                continue;
            Path line = new Path();
            for (int i = 0; i < entries.size(); i++) {
                float x = getPixelX(entries.get(i).getXIndex());
                float y = getPixelY(entries.get(i).getVal());
                // Only straight segments are built here, whatever the set's settings;
                // MPAndroidChart's LineChart draws a smooth cubic curve instead when cubic drawing
                // is turned on for the set.
                if (i == 0)
                    line.moveTo(x, y);
                else
                    line.lineTo(x, y);
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(getPixelX(entries.get(entries.size() - 1).getXIndex()), baseline);
                fill.lineTo(getPixelX(entries.get(0).getXIndex()), baseline);
                fill.close();
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setColor(set.getFillColor());
                linePaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, linePaint);
            }
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(dp(set.getLineWidth()));
            // The whole line takes the set's first colour; MPAndroidChart colours each segment
            // with the set's colour for that entry's index.
            linePaint.setColor(set.getColor(0));
            canvas.drawPath(line, linePaint);
            for (int i = 0; i < entries.size(); i++) {
                Entry entry = entries.get(i);
                float x = getPixelX(entry.getXIndex());
                float y = getPixelY(entry.getVal());
                if (set.isDrawCirclesEnabled()) {
                    linePaint.setStyle(Paint.Style.FILL);
                    linePaint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, dp(set.getCircleRadius()), linePaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        linePaint.setColor(set.getCircleColorHole());
                        canvas.drawCircle(x, y, dp(set.getCircleRadius()) / 2f, linePaint);
                    }
                }
                if (set.isDrawValuesEnabled())
                    drawValueText(canvas, formatter.getFormattedValue(entry.getVal(), entry, s, mViewPortHandler),
                            x, y - dp(set.getCircleRadius()) - dp(3f));
            }
        }
    }

    @Override
    protected void drawHighlight(Canvas canvas, Highlight highlight, Entry entry) {
        ILineDataSet set = mData.getDataSets().get(highlight.getDataSetIndex());
        if (!set.isDrawHighlightIndicatorsEnabled())
            return;
        RectF content = getContentRect();
        float x = getPixelX(entry.getXIndex());
        float y = getPixelY(entry.getVal());
        linePaint.setStyle(Paint.Style.STROKE);
        // The crosshair is always 1dp wide in this stub; MPAndroidChart uses the set's highlight
        // line width, 0.5dp by default.
        linePaint.setStrokeWidth(dp(1f));
        linePaint.setColor(set.getHighLightColor());
        canvas.drawLine(x, content.top, x, content.bottom, linePaint);
        canvas.drawLine(content.left, y, content.right, y, linePaint);
    }

    /** The entry closest to the touch along x; among equals, the closest along y. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        List<ILineDataSet> sets = mData.getDataSets();
        Highlight best = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int s = 0; s < sets.size(); s++) {
            for (Entry entry : sets.get(s).getYVals()) {
                float dx = Math.abs(getPixelX(entry.getXIndex()) - x);
                float dy = Math.abs(getPixelY(entry.getVal()) - y);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    best = new Highlight(entry.getXIndex(), s);
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        return best;
    }

    @Override
    protected float[] getMarkerPosition(Highlight highlight, Entry entry) {
        return new float[] {getPixelX(entry.getXIndex()), getPixelY(entry.getVal())};
    }

    /** The pixel column of an x index; the x labels are spread over the content width. */
    private float getPixelX(int xIndex) {
        RectF content = getContentRect();
        int count = getXCount();
        if (count == 1)
            return content.centerX();
        return content.left + xIndex * content.width() / (count - 1);
    }
}
