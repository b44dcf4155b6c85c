package com.norrilor.lib.utils;

/**
 * 小数处理
 */
public class DecimalUtils {

    /**
     * 小数去位，需要进位
     *
     * @param decimal   保留的小数位数
     * @param value     原始数字
     * @param isRoundUp 是否需要四舍五入
     */
    public static float decimalRoundUp(int decimal, float value, boolean isRoundUp) {
        // Truncation toward zero when not rounding: 1.239 with 2 decimals gives 1.23, and -1.239
        // gives -1.23.
        if (!isRoundUp) {
            // 舍去
            value = (float) ((int) (value * Math.pow(10, decimal)) / Math.pow(10, decimal));
        }
        // The format step always rounds, so with isRoundUp false it only trims the already cut
        // value.
        String formatValue = StringUtils.formatFloat(decimal, value);
        return Float.parseFloat(formatValue);
    }

}
