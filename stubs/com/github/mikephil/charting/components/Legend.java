/*
 * Stands in for MPAndroidChart (v3 API). Written from this project's callers: the row of data set
 * colours and labels drawn under the chart.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
