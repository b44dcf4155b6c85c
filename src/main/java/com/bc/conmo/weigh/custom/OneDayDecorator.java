/*
 * Marks one day, fixed at construction, with a bold label at 1.4 times the normal size. The
 * calendar calls shouldDecorate for each day and applies decorate only where it returns true.
 */
package com.bc.conmo.weigh.custom;

import android.graphics.Typeface;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Shows today in bold, larger text. Today is taken when the decorator is created.
 */
public class OneDayDecorator implements DayViewDecorator {

    private CalendarDay date;

    public OneDayDecorator() {
        // Never refreshed, so an instance kept past midnight still marks the earlier day until a
        // new one is made.
        date = CalendarDay.today();
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return date.equals(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        view.addSpan(new RelativeSizeSpan(1.4f));
    }
}
