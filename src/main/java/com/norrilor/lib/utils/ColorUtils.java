/*
 * Replaces the alpha byte of an ARGB int while keeping its red, green and blue bytes, taking alpha
 * either as 1–255 or as a 0–1 fraction.
 */
package com.norrilor.lib.utils;

import android.support.annotation.ColorInt;
import android.support.annotation.Size;

/**
 * 颜色工具类
 */
public class ColorUtils {

    /**
     * 重新设置颜色的[透明度]，取值范围为[1, 255]
     */
    public static int resetAlpha(@ColorInt int color, @Size(min = 1, max = 255) int alpha) {
        alpha = Math.max(1, Math.min(255, alpha));
        return (alpha << 24) + (color & 0x00FFFFFF);
    }

    /**
     * 重新设置颜色的[透明度]，取值范围为[0.0, 1.0]
     */
    public static int resetAlpha(@ColorInt int color, @Size(min = 0, max = 1) float alpha) {
        alpha = Math.max(0f, Math.min(1f, alpha));
        // The fraction is truncated, so 0.5 gives alpha 127.
        return ((int) (alpha * 255) << 24) + (color & 0x00FFFFFF);
    }
}
