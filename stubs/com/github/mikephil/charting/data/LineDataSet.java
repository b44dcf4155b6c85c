/*
 * Stands in for MPAndroidChart (v3 API). Written from this project's callers: the entries of one
 * line and how the line, its circles and its highlight are drawn (sizes in dp).
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

/**
 * Holds one line's entries and style; unlike the library, the axis dependency is always LEFT with
 * no setter, and line width and circle radius stay in dp instead of being converted to pixels by
 * their setters.
 */
public class LineDataSet {

    public enum Mode {
        LINEAR
    }

    private final List<Entry> mEntries;
    private final String mLabel;
    private int mColor = Color.rgb(140, 234, 255);
    private int mCircleColor = Color.rgb(140, 234, 255);
    private int mCircleColorHole = Color.WHITE;
    private float mCircleRadius = 8f;
    private float mLineWidth = 1f;
    private int mHighLightColor = Color.rgb(255, 187, 115);
    private boolean mDrawFilled = false;
    private boolean mDrawValues = true;

    public LineDataSet(List<Entry> entries, String label) {
        mEntries = entries;
        mLabel = label;
    }

    public List<Entry> getEntries() { return mEntries; }
    public String getLabel() { return mLabel; }
    public YAxis.AxisDependency getAxisDependency() { return YAxis.AxisDependency.LEFT; }
    public void setColor(int color) { mColor = color; }
    public int getColor() { return mColor; }
    public void setCircleColor(int color) { mCircleColor = color; }
    public int getCircleColor() { return mCircleColor; }
    public void setCircleColorHole(int color) { mCircleColorHole = color; }
    public int getCircleColorHole() { return mCircleColorHole; }
    public void setCircleRadius(float radius) { mCircleRadius = radius; }
    public float getCircleRadius() { return mCircleRadius; }
    public void setLineWidth(float width) { mLineWidth = width; }
    public float getLineWidth() { return mLineWidth; }
    public void setHighLightColor(int color) { mHighLightColor = color; }
    public int getHighLightColor() { return mHighLightColor; }
    public void setDrawFilled(boolean filled) { mDrawFilled = filled; }
    public boolean isDrawFilledEnabled() { return mDrawFilled; }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    public boolean isDrawValuesEnabled() { return mDrawValues; }
    /**
     * Lines are always drawn straight, so the mode has nothing to switch.
     */
    public void setMode(Mode mode) { }
}
