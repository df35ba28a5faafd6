// Stand-in for MPAndroidChart 2.2's XAxis (not served here).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
