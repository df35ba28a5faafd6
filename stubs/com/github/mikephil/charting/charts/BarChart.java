// Stand-in for MPAndroidChart 2.2's BarChart (not served here): each x position holds one bar per
// data set, side by side; a tap on a bar's column selects that bar.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.List;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
        invalidate();
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
        invalidate();
    }

    @Override
    protected void drawDataSets(Canvas canvas) {
        List<IBarDataSet> sets = mData.getDataSets();
        ValueFormatter formatter = getValueFormatterToUse();
        for (int s = 0; s < sets.size(); s++) {
            IBarDataSet set = sets.get(s);
            List<BarEntry> entries = set.getYVals();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry entry = entries.get(i);
                RectF bar = getBarRect(s, set, entry);
                if (drawBarShadow) {
                    barPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(bar.left, getContentRect().top, bar.right, getContentRect().bottom, barPaint);
                }
                barPaint.setColor(set.getColor(i));
                canvas.drawRect(bar, barPaint);
                if (set.isDrawValuesEnabled()) {
                    String text = formatter.getFormattedValue(entry.getVal(), entry, s, mViewPortHandler);
                    float y = drawValueAboveBar ? bar.top - dp(3f) : bar.top + getValueTextHeight() + dp(2f);
                    drawValueText(canvas, text, bar.centerX(), y);
                }
            }
        }
    }

    @Override
    protected void drawHighlight(Canvas canvas, Highlight highlight, Entry entry) {
        IBarDataSet set = mData.getDataSets().get(highlight.getDataSetIndex());
        barPaint.setColor(set.getHighLightColor());
        barPaint.setAlpha(120);
        canvas.drawRect(getBarRect(highlight.getDataSetIndex(), set, entry), barPaint);
        barPaint.setAlpha(255);
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        RectF content = getContentRect();
        int setCount = mData.getDataSets().size();
        if (setCount == 0 || x < content.left || x >= content.right || y < content.top || y > content.bottom)
            return null;
        float slotWidth = content.width() / getXCount();
        int xIndex = (int) ((x - content.left) / slotWidth);
        int setIndex = (int) ((x - content.left - xIndex * slotWidth) / (slotWidth / setCount));
        setIndex = Math.min(setIndex, setCount - 1);
        return new Highlight(xIndex, setIndex);
    }

    @Override
    protected float[] getMarkerPosition(Highlight highlight, Entry entry) {
        IBarDataSet set = mData.getDataSets().get(highlight.getDataSetIndex());
        RectF bar = getBarRect(highlight.getDataSetIndex(), set, entry);
        return new float[] {bar.centerX(), bar.top};
    }

    /** The bar of one entry: its x slot split among the data sets, less the set's bar space. */
    private RectF getBarRect(int setIndex, IBarDataSet set, Entry entry) {
        RectF content = getContentRect();
        float slotWidth = content.width() / getXCount();
        // The slot is split evenly among the data sets with no gap between groups. The library's
        // BarData keeps a group space between x positions, which the stub ignores.
        float barWidth = slotWidth / mData.getDataSets().size();
        float left = content.left + entry.getXIndex() * slotWidth + setIndex * barWidth;
        float inset = barWidth * set.getBarSpacePercent() / 100f / 2f;
        float top = getPixelY(Math.max(entry.getVal(), 0f));
        float bottom = getPixelY(Math.min(entry.getVal(), 0f));
        return new RectF(left + inset, top, left + barWidth - inset, bottom);
    }
}
