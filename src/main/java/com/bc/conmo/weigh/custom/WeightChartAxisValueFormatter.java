/*
 * Turns a chart's x-axis index into a date label. Index 1 is the anchor date, which the
 * constructor moves to the start of its week, month or year for those indicators, and each further
 * index adds one day. Year view uses the given pattern and week view shows the weekday
 * abbreviation. Other views show the day number, except at the first point and at each month
 * start, which use the given pattern.
 */
package com.bc.conmo.weigh.custom;

import com.bc.conmo.weigh.ui.base.fragment.BaseRecordChartFragment;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.norrilor.lib.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 折线图带日期X轴的值格式化
 */

public class WeightChartAxisValueFormatter implements IAxisValueFormatter {

    private String pattern;
    private int indicator;
    private Date first;

    public WeightChartAxisValueFormatter(String pattern, int indicator, Date firstDate) {
        this.pattern = pattern;
        this.indicator = indicator;

        if (indicator == BaseRecordChartFragment.IndicatorWeek) {
            first = DateUtils.getFirstDayOfWeek(firstDate);
        } else if (indicator == BaseRecordChartFragment.IndicatorMonth) {
            first = DateUtils.getFirstDayOfMonth(firstDate);
        } else if (indicator == BaseRecordChartFragment.IndicatorYear) {
            first = DateUtils.getFirstDayOfYear(firstDate);
        } else {
            first = firstDate;
        }
    }


    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The cast truncates, so 2.7 labels the same day as 2.0; index 1 maps to first itself and
        // index 3 to two days later.
        int v = (int) value;
        String text = "";
        Calendar ca = Calendar.getInstance();
        ca.setTime(first);
        ca.add(Calendar.DATE, v - 1);


        if(indicator == BaseRecordChartFragment.IndicatorYear){
            //年视图：按给定格式显示
            text = new SimpleDateFormat(pattern, Locale.getDefault()).format(ca.getTime());
        }else if (indicator == BaseRecordChartFragment.IndicatorWeek) {
            //周视图：显示星期
            text = new SimpleDateFormat("E", Locale.getDefault()).format(ca.getTime());
        } else {
            //其他视图显示日，第一个点和每月第一天按给定格式显示
            String p = pattern;
            // For example, in a month view starting on the 1st, index 1 uses pattern and index 5
            // falls on the 5th, so it shows just "5".
            if (!(v == 1 || ca.getTime().compareTo(DateUtils.getFirstDayOfMonth(ca.getTime())) == 0)) {
                //不是第一个点也不是月初时只显示日
                p = "d";
            }
            text = new SimpleDateFormat(p, Locale.getDefault()).format(ca.getTime());
        }

        return text;
    }
}
