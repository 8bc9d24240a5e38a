// Stand-in for MPAndroidChart (not served here): data classes hold their data, charts keep what they are given and draw nothing. See README.
package com.github.mikephil.charting.data;

public class Entry {
    private final float x;

    public Entry(float x) {
        this.x = x;
    }

    public float getX() {
        return x;
    }
}
