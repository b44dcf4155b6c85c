/*
 * Text helpers for capitalizing, locale-aware number formatting, HTML parsing chosen by API level,
 * and collapsing spaces.
 */
package com.norrilor.lib.utils;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 字符串实用类
 */
public class StringUtils {

    // 将字符串的首字母大写
    public static String capitalize(String string) {
        if (!TextUtils.isEmpty(string)) {
            // The whole string is lowercased first, so "hELLO" becomes "Hello"; subtracting 32
            // turns an ASCII lowercase letter into uppercase.
            char[] cs = string.toLowerCase().toCharArray();
            if (cs[0] >= 'a' && cs[0] <= 'z') {
                cs[0] -= 32;
            }
            string = String.valueOf(cs);
        }
        return string;
    }

    /**
     * 获取本地化的格式化字符串
     */
    public static String getFormatString(String format, Object... args) {
        // Uses the device locale, so the decimal separator may be a comma.
        return String.format(Locale.getDefault(), format, args);
    }

    public static String formatInt(int integer) {
        String format = "%d";
        return getFormatString(format, integer);
    }

    /**
     * [数字，精确到小数点第几位]
     *
     * @param precision 小数位数
     * @param number    值
     */
    public static String formatFloat(int precision, float number) {
        // Zero prints as "0" with no decimals; otherwise precision 2 turns 3.14159 into "3.14".
        if (number == 0) { // 值为0时不保留小数
            precision = 0;
        }
        String format = "%." + precision + "f";
        return getFormatString(format, number);
    }

    public static String formatFloatWithUnit(int precision, float number, String unit) {
        // Prints the number and then the unit with no space between them, so precision 1, 3.14159
        // and "kg" give "3.1kg".
        String format = "%1$." + precision + "f%2$s";
        return getFormatString(format, number, unit);
    }

    /**
     * Html to Str
     */
    public static CharSequence fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * 去除字符串首尾以及中间多余的空格
     */
    public static String trimExtraSpaces(String original) {
        // Only runs of plain spaces are merged, so " a   b " gives "a b" while inner tabs stay.
        return original.trim().replaceAll("[ ]+", " ");
    }
}
