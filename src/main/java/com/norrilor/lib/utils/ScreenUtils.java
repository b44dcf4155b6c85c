/*
 * Reads the screen density from the given context's resource display metrics.
 */
package com.norrilor.lib.utils;

import android.content.Context;

/**
 * 屏幕实用类
 */
public class ScreenUtils {

    /**
     * 屏幕密度，如 xhdpi 为 2.0
     */
    public static float density(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
