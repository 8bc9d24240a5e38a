// Stand-in for MPAndroidChart (not served here): data classes hold their data, charts keep what they are given and draw nothing. See README.
package com.github.mikephil.charting.components;

/** Drawing settings are taken and not kept: nothing is drawn. */
public abstract class ComponentBase {

    public void setEnabled(boolean enabled) {
    }

    public void setXOffset(float xOffset) {
    }
}
