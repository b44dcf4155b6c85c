/*
 * Stands in for MPAndroidChart (v3 API). Written from this project's callers: one point with
 * optional attached data.
 */
package com.github.mikephil.charting.data;

public class Entry {

    private final float mX;
    private final float mY;
    private final Object mData;

    public Entry(float x, float y, Object data) {
        mX = x;
        mY = y;
        mData = data;
    }

    public float getX() { return mX; }
    public float getY() { return mY; }
    public Object getData() { return mData; }
}
