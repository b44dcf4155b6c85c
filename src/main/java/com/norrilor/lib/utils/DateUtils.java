/*
 * Finds calendar boundaries of a date in the default time zone and locale: the start and end of
 * its day, week, month and year, plus day arithmetic and same-day comparison. Most methods first
 * pass the date through zeroOf, which truncates a new Calendar to midnight, then move or set one
 * field and return the resulting Date. The Date passed in is never changed.
 */
package com.norrilor.lib.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期计算类。返回的某一天均为当天 00:00:00.000，getLastOfDate 除外。
 */
public class DateUtils {

    /**
     * 当天 00:00:00.000
     */
    public static Date getFirstZeroOfDate(Date date) {
        return zeroOf(date).getTime();
    }

    /**
     * 当天 23:59:59.999
     */
    public static Date getLastOfDate(Date date) {
        // Going to the next midnight and stepping back one millisecond gives the last instant of
        // the day; for example, day 5 at 10:30 becomes day 6 at 00:00 and then day 5 at
        // 23:59:59.999.
        Calendar ca = zeroOf(date);
        ca.add(Calendar.DATE, 1);
        ca.add(Calendar.MILLISECOND, -1);
        return ca.getTime();
    }

    /**
     * 所在周的第一天，周的起始日取默认语言环境的设置(如周日或周一)
     */
    public static Date getFirstDayOfWeek(Date date) {
        Calendar ca = zeroOf(date);
        // Counts the days since the week start, and the +7 keeps the count from going negative: a
        // Wednesday (4) with Monday first (2) gives 2, and a Sunday (1) with Monday first gives (1
        // - 2 + 7) % 7 = 6.
        int offset = (ca.get(Calendar.DAY_OF_WEEK) - ca.getFirstDayOfWeek() + 7) % 7;
        ca.add(Calendar.DATE, -offset);
        return ca.getTime();
    }

    /**
     * 所在周的最后一天，即第一天之后的第6天
     */
    public static Date getLastDayOfWeek(Date date) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(getFirstDayOfWeek(date));
        ca.add(Calendar.DATE, 6);
        return ca.getTime();
    }

    public static Date getFirstDayOfMonth(Date date) {
        Calendar ca = zeroOf(date);
        ca.set(Calendar.DAY_OF_MONTH, 1);
        return ca.getTime();
    }

    public static Date getLastDayOfMonth(Date date) {
        Calendar ca = zeroOf(date);
        // getActualMaximum follows the month length and leap years, so a leap-year February gives
        // 29.
        ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH));
        return ca.getTime();
    }

    public static Date getFirstDayOfYear(Date date) {
        Calendar ca = zeroOf(date);
        ca.set(Calendar.DAY_OF_YEAR, 1);
        return ca.getTime();
    }

    public static Date getLastDayOfYear(Date date) {
        Calendar ca = zeroOf(date);
        ca.set(Calendar.DAY_OF_YEAR, ca.getActualMaximum(Calendar.DAY_OF_YEAR));
        return ca.getTime();
    }

    /**
     * 加一天(日历日)，返回新对象，时刻不变
     */
    public static Date addOneDay(Date date) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        ca.add(Calendar.DATE, 1);
        return ca.getTime();
    }

    /**
     * 年月日相同即为同一天，忽略时刻
     */
    public static boolean isSameDay(Date date1, Date date2) {
        Calendar ca1 = Calendar.getInstance();
        ca1.setTime(date1);
        Calendar ca2 = Calendar.getInstance();
        ca2.setTime(date2);
        return ca1.get(Calendar.YEAR) == ca2.get(Calendar.YEAR)
                && ca1.get(Calendar.DAY_OF_YEAR) == ca2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 所在月的天数(28-31)
     */
    public static int getMonthDays(Date date) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        return ca.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Each call returns a new Calendar, so callers may add to it or set its fields freely.
     */
    private static Calendar zeroOf(Date date) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        ca.set(Calendar.HOUR_OF_DAY, 0);
        ca.set(Calendar.MINUTE, 0);
        ca.set(Calendar.SECOND, 0);
        ca.set(Calendar.MILLISECOND, 0);
        return ca;
    }
}
