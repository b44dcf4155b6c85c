/*
 * Stands in for AndroidPicker (cn.qqtheme.framework), written from this project's callers: a
 * year, month and day picker within a range (months 1 to 12). The month and day wheels offer only
 * what the chosen year and month allow. The picked month and day are zero-padded ("03").
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DatePicker extends WheelPicker {

    private int[] rangeStart = {2010, 1, 1};
    private int[] rangeEnd = {2020, 12, 31};
    private int[] selected;
    private String[] labels = {"", "", ""};
    private OnYearMonthDayPickListener onDatePickListener;
    private android.widget.NumberPicker yearWheel;
    private android.widget.NumberPicker monthWheel;
    private android.widget.NumberPicker dayWheel;

    public DatePicker(Activity activity) { super(activity); }
    public void setRangeStart(int year, int month, int day) { rangeStart = new int[]{year, month, day}; }
    public void setRangeEnd(int year, int month, int day) { rangeEnd = new int[]{year, month, day}; }
    public void setSelectedItem(int year, int month, int day) { selected = new int[]{year, month, day}; }
    public void setLabel(String year, String month, String day) { labels = new String[]{year, month, day}; }
    public void setOnDatePickListener(OnYearMonthDayPickListener listener) { onDatePickListener = listener; }

    @Override
    protected View makeCenterView() {
        int[] date = selected != null ? selected : rangeStart;
        LinearLayout row = makeRow();
        yearWheel = addWheel(row, numbers(rangeStart[0], rangeEnd[0], false), date[0] - rangeStart[0], labels[0]);
        monthWheel = addWheel(row, new String[]{""}, 0, labels[1]);
        dayWheel = addWheel(row, new String[]{""}, 0, labels[2]);
        update(date[0], date[1], date[2]);
        android.widget.NumberPicker.OnValueChangeListener listener =
                new android.widget.NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                        int[] now = current();
                        update(now[0], now[1], now[2]);
                    }
                };
        yearWheel.setOnValueChangedListener(listener);
        monthWheel.setOnValueChangedListener(listener);
        return row;
    }

    /**
     * Refills the month and day wheels for the given year and month, keeping month and day as
     * near to the given ones as the range allows.
     */
    private void update(int year, int month, int day) {
        year = Math.max(rangeStart[0], Math.min(year, rangeEnd[0]));
        int firstMonth = year == rangeStart[0] ? rangeStart[1] : 1;
        int lastMonth = year == rangeEnd[0] ? rangeEnd[1] : 12;
        month = Math.max(firstMonth, Math.min(month, lastMonth));
        int firstDay = year == rangeStart[0] && month == rangeStart[1] ? rangeStart[2] : 1;
        int lastDay = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == rangeEnd[0] && month == rangeEnd[1]) {
            lastDay = Math.min(lastDay, rangeEnd[2]);
        }
        day = Math.max(firstDay, Math.min(day, lastDay));
        yearWheel.setValue(year - rangeStart[0]);
        fill(monthWheel, numbers(firstMonth, lastMonth, true), month - firstMonth);
        fill(dayWheel, numbers(firstDay, lastDay, true), day - firstDay);
    }

    private int[] current() {
        return new int[]{
                Integer.parseInt(yearWheel.getDisplayedValues()[yearWheel.getValue()]),
                Integer.parseInt(monthWheel.getDisplayedValues()[monthWheel.getValue()]),
                Integer.parseInt(dayWheel.getDisplayedValues()[dayWheel.getValue()])};
    }

    private static String[] numbers(int from, int to, boolean pad) {
        String[] texts = new String[Math.max(1, to - from + 1)];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.format(Locale.US, pad ? "%02d" : "%d", from + i);
        }
        return texts;
    }

    @Override
    protected void onSubmit() {
        if (onDatePickListener != null) {
            int[] now = current();
            onDatePickListener.onDatePicked(String.valueOf(now[0]), String.format(Locale.US, "%02d", now[1]),
                    String.format(Locale.US, "%02d", now[2]));
        }
    }

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }
}
