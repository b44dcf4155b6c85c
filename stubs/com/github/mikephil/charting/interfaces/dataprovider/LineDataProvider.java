/*
 * Stands in for MPAndroidChart (v3 API). Written from this project's callers: what a line renderer
 * reads from its chart: the data and the pixel position of a value.
 */
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.MPPointF;

public interface LineDataProvider {

    LineData getLineData();

    MPPointF getPixelForValues(float x, float y, YAxis.AxisDependency axis);
}
