// Stand-in for MPAndroidChart 2.2's PieChart (not served here): one slice per entry of the single
// data set, a hole with centre text, values written on the slices; a tap on a slice selects it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.List;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

public class PieChart extends PieRadarChartBase<PieData> {
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence centerText = "";
    private float centerTextSize = 12f;
    private boolean drawCenterText = true;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private boolean usePercentValues;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    /** Text size in dp. */
    public void setCenterTextSize(float size) {
        centerTextSize = size;
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setHoleColor(int color) {
        holeColor = color;
        invalidate();
    }

    /** Hole radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    /** Values are written as their percentage of the whole pie. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    @Override
    protected void drawData(Canvas canvas) {
        IPieDataSet set = getDataSet();
        RectF content = getContentRect();
        float radius = getRadius();
        RectF oval = getOval(radius);
        float holeR = drawHole ? radius * holeRadius / 100f : 0f;
        float total = getTotal();
        if (set != null && total > 0f) {
            List<Entry> entries = set.getYVals();
            float gap = radius > 0f ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0f;
            float start = mRotationAngle;
            for (int i = 0; i < entries.size(); i++) {
                float sweep = Math.abs(entries.get(i).getVal()) / total * 360f;
                slicePaint.setColor(set.getColor(i));
                canvas.drawArc(oval, start + gap / 2f, Math.max(0f, sweep - gap), true, slicePaint);
                start += sweep;
            }
        }
        // Only the plain hole is drawn; MPAndroidChart also draws a translucent circle around the
        // hole by default.
        if (drawHole) {
            slicePaint.setColor(holeColor);
            canvas.drawCircle(content.centerX(), content.centerY(), holeR, slicePaint);
        }
        if (set != null && total > 0f && set.isDrawValuesEnabled()) {
            ValueFormatter formatter = getValueFormatterToUse();
            List<Entry> entries = set.getYVals();
            float textRadius = drawHole ? (radius + holeR) / 2f : radius * 0.65f;
            float start = mRotationAngle;
            for (int i = 0; i < entries.size(); i++) {
                Entry entry = entries.get(i);
                float sweep = Math.abs(entry.getVal()) / total * 360f;
                double middle = Math.toRadians(start + sweep / 2f);
                float value = usePercentValues ? entry.getVal() / total * 100f : entry.getVal();
                drawValueText(canvas, formatter.getFormattedValue(value, entry, 0, mViewPortHandler),
                        content.centerX() + textRadius * (float) Math.cos(middle),
                        content.centerY() + textRadius * (float) Math.sin(middle) + getValueTextHeight() / 3f);
                start += sweep;
            }
        }
        if (drawCenterText && centerText.length() > 0) {
            centerTextPaint.setColor(Color.BLACK);
            centerTextPaint.setTextAlign(Paint.Align.CENTER);
            centerTextPaint.setTextSize(dp(centerTextSize));
            // This draws one line of plain text, so line breaks and spans in the centre text are
            // not laid out; MPAndroidChart lays the centre text out over several lines inside the
            // hole.
            canvas.drawText(centerText.toString(), content.centerX(),
                    content.centerY() + centerTextPaint.getTextSize() / 3f, centerTextPaint);
        }
    }

    /** The selected slice gets a band in its colour just outside the pie. */
    @Override
    protected void drawHighlight(Canvas canvas, Highlight highlight, Entry entry) {
        IPieDataSet set = getDataSet();
        int index = set.getYVals().indexOf(entry);
        float total = getTotal();
        if (index < 0 || total <= 0f)
            return;
        float start = mRotationAngle;
        for (int i = 0; i < index; i++)
            start += Math.abs(set.getYVals().get(i).getVal()) / total * 360f;
        float sweep = Math.abs(entry.getVal()) / total * 360f;
        slicePaint.setColor(set.getColor(index));
        slicePaint.setStyle(Paint.Style.STROKE);
        slicePaint.setStrokeWidth(dp(4f));
        // The selection here is a separate band outside the pie; MPAndroidChart instead redraws
        // the selected slice itself, pushed out beyond the pie's radius.
        canvas.drawArc(getOval(getRadius() + dp(4f)), start, sweep, false, slicePaint);
        slicePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        IPieDataSet set = getDataSet();
        float total = getTotal();
        if (set == null || total <= 0f)
            return null;
        RectF content = getContentRect();
        float dx = x - content.centerX();
        float dy = y - content.centerY();
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        float radius = getRadius();
        if (distance > radius || (drawHole && distance < radius * holeRadius / 100f))
            return null;
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - mRotationAngle;
        angle = ((angle % 360f) + 360f) % 360f;
        float start = 0f;
        List<Entry> entries = set.getYVals();
        for (int i = 0; i < entries.size(); i++) {
            start += Math.abs(entries.get(i).getVal()) / total * 360f;
            if (angle < start)
                return new Highlight(entries.get(i).getXIndex(), 0);
        }
        return null;
    }

    @Override
    protected float[] getMarkerPosition(Highlight highlight, Entry entry) {
        IPieDataSet set = getDataSet();
        int index = set.getYVals().indexOf(entry);
        float total = getTotal();
        float start = mRotationAngle;
        for (int i = 0; i < index; i++)
            start += Math.abs(set.getYVals().get(i).getVal()) / total * 360f;
        double middle = Math.toRadians(start + Math.abs(entry.getVal()) / total * 180f);
        RectF content = getContentRect();
        float r = getRadius() * 0.75f;
        return new float[] {content.centerX() + r * (float) Math.cos(middle),
                content.centerY() + r * (float) Math.sin(middle)};
    }

    private IPieDataSet getDataSet() {
        List<IPieDataSet> sets = mData.getDataSets();
        return sets.isEmpty() ? null : sets.get(0);
    }

    private float getTotal() {
        IPieDataSet set = getDataSet();
        float total = 0f;
        if (set != null) {
            for (Entry entry : set.getYVals())
                total += Math.abs(entry.getVal());
        }
        return total;
    }

    /** The pie's radius: half the content's shorter side, less room for the selection band. */
    private float getRadius() {
        RectF content = getContentRect();
        return Math.max(0f, Math.min(content.width(), content.height()) / 2f - dp(8f));
    }

    private RectF getOval(float radius) {
        RectF content = getContentRect();
        return new RectF(content.centerX() - radius, content.centerY() - radius,
                content.centerX() + radius, content.centerY() + radius);
    }
}
