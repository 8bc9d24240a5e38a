// Stand-in for MPAndroidChart (not served here): data classes hold their data, charts keep what they are given and draw nothing. See README.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/** Holds its entries; the label and colours are for drawing, which nothing does here. */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private final List<T> values;

    public DataSet(List<T> values, String label) {
        this.values = values;
    }

    public List<T> getValues() {
        return values;
    }

    public void setColors(List<Integer> colors) {
    }

    public void setColors(int... colors) {
    }
}
