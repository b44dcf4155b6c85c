/*
 * Stands in for MPAndroidChart (v3 API). Written from this project's callers: the base type of the
 * charts, the view a marker belongs to.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.view.View;

public abstract class Chart extends View {

    public Chart(Context context) { super(context); }
}
