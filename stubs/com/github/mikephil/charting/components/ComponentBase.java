// Stand-in for MPAndroidChart 2.2's ComponentBase (not served here): on/off and text size of a
// chart part.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    private boolean enabled = true;
    private float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Text size in dp. */
    public void setTextSize(float size) {
        // Stored as given; MPAndroidChart clamps the size to 6–24 dp.
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }
}
