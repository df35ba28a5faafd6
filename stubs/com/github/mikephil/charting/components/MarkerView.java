// Stand-in for MPAndroidChart 2.2's MarkerView (not served here): a view built from a layout that
// the chart draws at the selected value, moved by the offsets the subclass gives.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this, true);
    }

    /** Called before the marker is drawn for the selected entry. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /** Horizontal shift from the selected point, in pixels. */
    public abstract int getXOffset(float xpos);

    /** Vertical shift from the selected point, in pixels. */
    public abstract int getYOffset(float ypos);
}
