/*
 * Stands in for MPAndroidChart (v3 API). Written from this project's callers: the text drawn at the
 * chart's lower right corner.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {

    private String mText = "Description Label";

    public String getText() { return mText; }
}
