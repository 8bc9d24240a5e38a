// Stand-in for MPAndroidChart (not served here): data classes hold their data, charts keep what they are given and draw nothing. See README.
package com.github.mikephil.charting.data;

/** A stacked bar: its stack values at x. */
public class BarEntry extends Entry {
    private final float[] yVals;

    public BarEntry(float x, float[] vals) {
        super(x);
        this.yVals = vals;
    }

    public float[] getYVals() {
        return yVals;
    }
}
