// Stand-in for MPAndroidChart 2.2's Chart (not served here): a view that keeps its data, draws it
// plainly (no axes, no legend, no animation) and reports taps on values to the app's listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.Locale;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<?>> extends View {

    /** Margin around the drawn data, in dp, before the extra offsets. */
    private static final float BASE_OFFSET_DP = 8f;

    protected T mData;

    /** Writes values when the data has no formatter of its own. */
    protected ValueFormatter mDefaultFormatter;

    /** Paint of the text shown when there is no data. */
    protected Paint mInfoPaint;

    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();

    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint descriptionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();

    /**
     * Empty by default in this stub, so no description is drawn. The library draws a default
     * "Description" text until setDescription is called.
     */
    private String description = "";
    /**
     * The library's default text for a chart without data differs slightly from this one.
     */
    private String noDataText = "No chart data";
    private String noDataTextDescription = "";
    private boolean touchEnabled = true;
    private boolean highlightPerTap = true;
    private boolean drawMarkerViews = true;
    private MarkerView markerView;
    private float extraLeft;
    private float extraTop;
    private float extraRight;
    private float extraBottom;
    private OnChartValueSelectedListener listener;
    private Highlight highlighted;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // This stub always writes one decimal. The library's default formatter picks its number of
        // decimals from the range of the data.
        mDefaultFormatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return String.format(Locale.getDefault(), "%.1f", value);
            }
        };
        mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInfoPaint.setColor(Color.DKGRAY);
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(dp(12f));
        descriptionPaint.setColor(Color.BLACK);
        descriptionPaint.setTextAlign(Paint.Align.RIGHT);
        descriptionPaint.setTextSize(dp(9f));
        valuePaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Replaces the data and clears the selection. */
    public void setData(T data) {
        mData = data;
        highlighted = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text == null ? "" : text;
        invalidate();
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text == null ? "" : text;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setDrawMarkerViews(boolean enabled) {
        drawMarkerViews = enabled;
    }

    public void setMarkerView(MarkerView view) {
        markerView = view;
    }

    /** Extra margins around the drawn data, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the entry the highlight points at and reports it to the listener. A null highlight
     * (or one that points at no entry) only clears the selection, without calling the listener:
     * the app clears highlights from inside its own onNothingSelected path.
     */
    public void highlightValue(Highlight highlight) {
        Entry entry = getEntry(highlight);
        if (entry == null) {
            highlighted = null;
            invalidate();
            return;
        }
        highlighted = highlight;
        invalidate();
        if (listener != null)
            listener.onValueSelected(entry, highlight.getDataSetIndex(), highlight);
    }

    /** No animation here: the chart is simply redrawn. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /**
     * A tap on a value selects it; a tap beside the values, or on the value already selected,
     * clears the selection. Both are reported to the listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !isEnabled())
            return false;
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
            if (highlightPerTap && mData != null)
                tapAt(event.getX(), event.getY());
        }
        return true;
    }

    private void tapAt(float x, float y) {
        prepare();
        Highlight touched = getHighlightByTouchPoint(x, y);
        Entry entry = getEntry(touched);
        boolean same = entry != null && highlighted != null
                && highlighted.getXIndex() == touched.getXIndex()
                && highlighted.getDataSetIndex() == touched.getDataSetIndex();
        if (entry == null || same) {
            highlighted = null;
            invalidate();
            if (listener != null)
                listener.onNothingSelected();
        } else {
            highlighted = touched;
            invalidate();
            if (listener != null)
                listener.onValueSelected(entry, touched.getDataSetIndex(), touched);
        }
    }

    /** The entry a highlight points at, or null. */
    protected Entry getEntry(Highlight highlight) {
        if (highlight == null || mData == null)
            return null;
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        if (highlight.getDataSetIndex() < 0 || highlight.getDataSetIndex() >= sets.size())
            return null;
        return sets.get(highlight.getDataSetIndex()).getEntryForXIndex(highlight.getXIndex());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            canvas.drawText(noDataText, cx, cy, mInfoPaint);
            if (noDataTextDescription.length() > 0)
                canvas.drawText(noDataTextDescription, cx, cy + mInfoPaint.getTextSize() * 1.5f, mInfoPaint);
            return;
        }
        prepare();
        drawData(canvas);
        Entry entry = getEntry(highlighted);
        if (entry != null) {
            drawHighlight(canvas, highlighted, entry);
            if (drawMarkerViews && markerView != null)
                drawMarker(canvas, highlighted, entry);
        }
        if (description.length() > 0)
            canvas.drawText(description, getWidth() - getPaddingRight() - dp(4f),
                    getHeight() - getPaddingBottom() - dp(4f), descriptionPaint);
    }

    /** Works out the content area (and, in subclasses, the scale) before drawing or a tap. */
    protected void prepare() {
        // A fixed 8 dp margin plus the extra offsets. The library also makes room for the axis
        // labels and the legend, which this stub never draws.
        float base = dp(BASE_OFFSET_DP);
        mViewPortHandler.setContentRect(
                getPaddingLeft() + base + dp(extraLeft),
                getPaddingTop() + base + dp(extraTop),
                getWidth() - getPaddingRight() - base - dp(extraRight),
                getHeight() - getPaddingBottom() - base - dp(extraBottom));
    }

    private void drawMarker(Canvas canvas, Highlight highlight, Entry entry) {
        markerView.refreshContent(entry, highlight);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        markerView.measure(unspecified, unspecified);
        markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
        float[] pos = getMarkerPosition(highlight, entry);
        canvas.save();
        canvas.translate(pos[0] + markerView.getXOffset(pos[0]), pos[1] + markerView.getYOffset(pos[1]));
        markerView.draw(canvas);
        canvas.restore();
    }

    /** The area the data is drawn in. */
    protected RectF getContentRect() {
        return mViewPortHandler.getContentRect();
    }

    /** The formatter of the data, or the chart's default. */
    protected ValueFormatter getValueFormatterToUse() {
        ValueFormatter formatter = mData.getValueFormatter();
        return formatter != null ? formatter : mDefaultFormatter;
    }

    /** Writes a value label centred on x with its baseline at y, styled as the data says. */
    protected void drawValueText(Canvas canvas, String text, float x, float y) {
        valuePaint.setColor(mData.getValueTextColor());
        valuePaint.setTextSize(dp(mData.getValueTextSize()));
        valuePaint.setTypeface(mData.getValueTypeface());
        canvas.drawText(text, x, y, valuePaint);
    }

    protected float getValueTextHeight() {
        return dp(mData.getValueTextSize());
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Draws the data sets into the content area. */
    protected abstract void drawData(Canvas canvas);

    /** Marks the selected entry. */
    protected abstract void drawHighlight(Canvas canvas, Highlight highlight, Entry entry);

    /** The entry under a touch point, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** Where the marker is anchored for the selected entry: {x, y} in pixels. */
    protected abstract float[] getMarkerPosition(Highlight highlight, Entry entry);
}
