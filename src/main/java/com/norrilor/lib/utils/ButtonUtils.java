/*
 * Rejects a second press of the same button within a time window, using one static last-click
 * record shared by all buttons.
 */
package com.norrilor.lib.utils;

/**
 * 防止按钮快速连续点击
 */

public class ButtonUtils {
    private static final long DIFF = 1000;
    private static long lastClickTime = 0;
    private static int lastButtonId = -1;

    public static boolean isFastDoubleClick(int buttonId, long diff) {
        long time = System.currentTimeMillis();
        long elapsed = time - lastClickTime;
        // A rejected press leaves the record unchanged, so the window keeps running from the last
        // accepted press.
        if (lastButtonId == buttonId && lastClickTime > 0 && elapsed < diff) {
            return true;
        }
        lastClickTime = time;
        lastButtonId = buttonId;
        return false;
    }


    public static boolean isFastDoubleClick(int buttonId) {
        return isFastDoubleClick(buttonId, DIFF);
    }
}
