// Stand-in for MPAndroidChart 2.2's Legend (not served here): keeps its settings; the stand-in
// charts draw no legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    /**
     * This enum has only LINE; MPAndroidChart's also has SQUARE and CIRCLE.
     */
    public enum LegendForm {
        LINE
    }

    public enum LegendPosition {
        BELOW_CHART_RIGHT
    }

    private LegendForm form = LegendForm.LINE;
    private LegendPosition position = LegendPosition.BELOW_CHART_RIGHT;
    private float formToTextSpace = 5f;
    private float xEntrySpace = 6f;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setFormToTextSpace(float space) {
        formToTextSpace = space;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }
}
