/*
 * Stands in for MPAndroidChart (v3 API). Written from this project's callers: the data sets of a
 * line chart and their value bounds.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {

    private final List<LineDataSet> mDataSets;

    public LineData(LineDataSet... dataSets) {
        mDataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public List<LineDataSet> getDataSets() { return mDataSets; }

    public void setDrawValues(boolean enabled) {
        for (LineDataSet set : mDataSets) {
            set.setDrawValues(enabled);
        }
    }

    public float getXMin() { return bound(true, false); }
    public float getXMax() { return bound(true, true); }
    public float getYMin() { return bound(false, false); }
    public float getYMax() { return bound(false, true); }

    /**
     * Smallest or largest x or y over all entries, or 0 when there is none.
     */
    private float bound(boolean x, boolean max) {
        float r = max ? -Float.MAX_VALUE : Float.MAX_VALUE;
        boolean any = false;
        for (LineDataSet set : mDataSets) {
            for (Entry e : set.getEntries()) {
                float v = x ? e.getX() : e.getY();
                r = max ? Math.max(r, v) : Math.min(r, v);
                any = true;
            }
        }
        return any ? r : 0f;
    }
}
