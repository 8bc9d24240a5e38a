// Stand-in for MPAndroidChart (not served here): data classes hold their data, charts keep what they are given and draw nothing. See README.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    public void setGranularity(float granularity) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setAxisMinimum(float min) {
    }
}
