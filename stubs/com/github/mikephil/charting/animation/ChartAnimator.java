/*
 * Stands in for MPAndroidChart (v3 API). Written from this project's callers: the animation phases.
 * A phase of 1 draws all entries at full height; the renderer scales by these phases.
 */
package com.github.mikephil.charting.animation;

public class ChartAnimator {

    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public float getPhaseX() { return mPhaseX; }
    public float getPhaseY() { return mPhaseY; }
}
