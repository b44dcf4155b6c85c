/*
 * Formats dates, calendars and epoch milliseconds through SimpleDateFormat in the device locale,
 * renders second counts as clock-style durations, checks leap years and reads the current time.
 * Every format call builds a new formatter from the given pattern.
 */
package com.norrilor.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间格式化、转换类
 */
public class TimeUtils {

    /**
     * 闰年：一年有366天。平年：一年有365天。
     * 闰年规则：
     * 1）若年份能被4整除，但不能被100整除，则是闰年。
     * 2）若年份能被400整除。则是闰年。
     */
    public static boolean isLeapYear(int year) {
        // Years 8 and 400 are leap years, but year 100 is not.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }


    /**
     * 格式化时间
     */
    public static String patternTimeStr(String pattern, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * 格式化时间
     */
    public static String patternTimeStr(String pattern, Calendar calendar) {
        return patternTimeStr(pattern, calendar.getTime());
    }

    /**
     * 格式化时间
     */
    public static String patternTimeStr(String pattern, long timeStamp) {
        // Epoch milliseconds are shown in the default time zone.
        Date date = new Date(timeStamp);
        return patternTimeStr(pattern, date);
    }

    // 格式化HHmmss
    private static String patternHms(String pattern, int millis) {
        int timeZoneOffset = TimeZone.getDefault().getOffset(millis); // 获取系统时区偏移量
        // Subtracting the zone offset in force at that instant of 1970, which the local-time
        // formatter applies, makes it show the duration itself from midnight: 3661000 ms gives
        // 01:01:01.
        Date date = new Date(millis - timeZoneOffset); // 采用系统时区格式化
        return patternTimeStr(pattern, date);
    }

    /**
     * 日期串
     */
    public static String dateString() {
        // Year, then zero-padded month and day, joined by hyphens.
        return patternTimeStr("yyyy-MM-dd", new Date());
    }

    /**
     * 获取当前时间
     */
    public static String nowTimeString(String pattern) {
        return patternTimeStr(pattern, new Date());
    }

    // 秒转时分秒
    public static String secondHms(int second) {
        String pattern;
        // Under an hour the hours field is left out, so 90 gives "01:30" while 3661 gives
        // "01:01:01".
        if (second < 60 * 60) {
            pattern = "mm:ss";
        } else {
            pattern = "HH:mm:ss";
        }
        return patternHms(pattern, second * 1000);
    }

    /**
     * 返回当前时间的毫秒单位的值
     */
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 返回当前时间的秒单位的值
     */
    public static long getCurrentTimeSec() {
        // Integer division drops the fraction, so 1999 ms counts as 1 second.
        return getCurrentTimeMillis() / 1000;
    }

}
