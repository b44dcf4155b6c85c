/*
 * Stands in for MPAndroidChart (v3 API). Written from this project's callers: what every chart part
 * shares: whether it is shown, its text colour and size and its offsets (sizes in dp).
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected float mXOffset = 5f;
    protected float mYOffset = 5f;
    protected float mTextSize = 10f;
    protected int mTextColor = Color.BLACK;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    public boolean isEnabled() { return mEnabled; }
    public void setTextColor(int color) { mTextColor = color; }
    public int getTextColor() { return mTextColor; }
    public void setTextSize(float size) { mTextSize = size; }
    public float getTextSize() { return mTextSize; }
    public void setYOffset(float offset) { mYOffset = offset; }
    public float getYOffset() { return mYOffset; }
    public float getXOffset() { return mXOffset; }
}
