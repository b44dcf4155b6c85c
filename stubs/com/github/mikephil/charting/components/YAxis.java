/*
 * Stands in for MPAndroidChart (v3 API). Written from this project's callers: a vertical axis.
 * Without a set minimum or maximum it leaves 10% of the data span free above and below.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mDependency;

    public YAxis(AxisDependency dependency) { mDependency = dependency; }
    public AxisDependency getAxisDependency() { return mDependency; }

    @Override
    public void calculate(float dataMin, float dataMax) {
        float space = Math.abs(dataMax - dataMin) * 0.1f;
        super.calculate(dataMin - space, dataMax + space);
    }
}
