/*
 * Stands in for MPAndroidChart (v3 API). Written from this project's callers: unit conversion
 * shared by the chart parts.
 */
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public final class Utils {

    private Utils() { }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
