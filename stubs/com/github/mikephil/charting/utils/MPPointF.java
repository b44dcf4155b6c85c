/*
 * Stands in for MPAndroidChart (v3 API). Written from this project's callers: a pixel or value
 * point.
 */
package com.github.mikephil.charting.utils;

public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
