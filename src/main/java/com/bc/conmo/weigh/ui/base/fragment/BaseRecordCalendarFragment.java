/*
 * Shows records on a calendar above a list, with subclasses supplying the days that have records
 * and the data for the chosen day. Setup runs in init: the selected date is read from
 * RecordActivity's static field, the calendar is decorated and its range limited, the recycler is
 * configured, then refreshData runs before initAdapter. Picking a date writes it back to that
 * static field and to mSelectedDate, then reloads and notifies the adapter. The week or month
 * display choice lives in isOnlyWeek and is persisted under the "OnlyShowWeek" preference.
 */
package com.bc.conmo.weigh.ui.base.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.custom.EventDecorator;
import com.bc.conmo.weigh.custom.OneDayDecorator;
import com.bc.conmo.weigh.data.UserData;
import com.bc.conmo.weigh.data.WeightData;
import com.bc.conmo.weigh.ui.common.RecordActivity;
import com.norrilor.lib.utils.DateUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Base fragment for showing records on a calendar
 */

public abstract class BaseRecordCalendarFragment<T extends UserData, K extends WeightData> extends BaseFragment<RecordActivity> implements OnDateSelectedListener {

    /** Custom calendar view */
    protected MaterialCalendarView mWidget;
    /** Data source */
    protected List<K> mDataCache;
    /** Bar title */
    protected TextView mBarTitle;
    /** Custom date decorator */
    protected EventDecorator eventDecorator;
    /** Default user */
    protected T mUserData;
    /** Record recycler view */
    protected RecyclerView mRecycler;
    /** Calendar view selected date*/
    protected Date mSelectedDate;

    /** Display type, week or month */
    private boolean isOnlyWeek;

    /**
     * Subclasses overriding this must call super, since mWidget and mRecycler are used by every
     * later setup step.
     */
    @CallSuper
    @Override
    protected void findViews(View v) {
        mWidget = (MaterialCalendarView) v.findViewById(R.id.calendarView);
        mRecycler = (RecyclerView) v.findViewById(R.id.recyclerView);
    }

    @CallSuper
    @Override
    protected void initToolbar(View v) {
        // The toolbar's own title is blanked, and the separate bar_title view is kept in mBarTitle
        // for subclasses to fill.
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon behaves like the system back button.
                getActivity().onBackPressed();
            }
        });
        mBarTitle = (TextView) v.findViewById(R.id.bar_title);
    }

    @Override
    protected void init(View v) {
        super.init(v);
        // Order matters: mSelectedDate must be set before initCalendarView uses it for the maximum
        // date, and data is refreshed before the adapter is built so it starts with the selected
        // day's records.
        initUser();
        initCalendarView();
        initRecycler();
        refreshData();
        initAdapter();
        mWidget.setSelectedDate(mSelectedDate);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_only_week, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The check state mirrors isOnlyWeek, which initCalendarView loaded from preferences
        // before the menu is prepared.
        menu.findItem(R.id.menu_week).setChecked(isOnlyWeek);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_week:
                // The new mode is applied to the calendar at once and saved with apply(), so the
                // next instance of this fragment starts in the same mode.
                isOnlyWeek = !isOnlyWeek;
                mWidget.state().edit().setCalendarDisplayMode(isOnlyWeek ? CalendarMode.WEEKS : CalendarMode.MONTHS).commit();
                mAppSharedPref.edit().putBoolean("OnlyShowWeek", isOnlyWeek).apply();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Data initialize.
     * Get current date
     */
    protected void initUser() {
        // The date is kept in a static field on RecordActivity, so other fragments of that
        // activity see the same day; onDateSelected writes it back.
        mSelectedDate = RecordActivity.sSelectedDate;
    }

    /**
     * Initialize custom Calendar view
     */
    protected void initCalendarView() {
        VectorDrawableCompat left = VectorDrawableCompat.create(getResources(), R.drawable.vector_left_24dp, getActivity().getTheme());
        VectorDrawableCompat right = VectorDrawableCompat.create(getResources(), R.drawable.vector_right_24dp, getActivity().getTheme());
        mWidget.setLeftArrowMask(left);
        mWidget.setRightArrowMask(right);
        mWidget.setOnDateChangedListener(this);

        // The same set of record days feeds both the event decorator and the range calculation
        // below.
        Set<CalendarDay> daySet = getRecordDays();

        eventDecorator = new EventDecorator(getColorPrimary(), daySet);
        mWidget.addDecorator(new OneDayDecorator());
        mWidget.addDecorator(eventDecorator);

        /** Limit the calendar range from the month of the earliest record to the month of the selected date */
        ArrayList<CalendarDay> dayList = new ArrayList<>(daySet);
        // Sorting by Calendar puts the earliest record day first, so records in two different
        // months give a minimum date on the first day of the earlier month.
        Collections.sort(dayList, new Comparator<CalendarDay>() {
            @Override
            public int compare(CalendarDay o1, CalendarDay o2) {
                return o1.getCalendar().compareTo(o2.getCalendar());
            }
        });
        isOnlyWeek = mAppSharedPref.getBoolean("OnlyShowWeek", false);
        // With no records, no minimum or maximum is set and the calendar stays unbounded; only the
        // display mode is applied.
        if(!dayList.isEmpty()) {
            mWidget.state().edit()
                    .setMinimumDate(DateUtils.getFirstDayOfMonth(dayList.get(0).getDate()))
                    .setMaximumDate(DateUtils.getLastDayOfMonth(mSelectedDate))
                    .setCalendarDisplayMode(isOnlyWeek ? CalendarMode.WEEKS : CalendarMode.MONTHS)
                    .commit();
        } else {
            mWidget.state().edit()
                    .setCalendarDisplayMode(isOnlyWeek ? CalendarMode.WEEKS : CalendarMode.MONTHS)
                    .commit();
        }
    }

    /**
     * Initialize record recycler view
     */
    private void initRecycler(){
        // A vertical list with a custom drawable as the divider between rows.
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.divider_line));
        mRecycler.addItemDecoration(decoration);
    }

    /**
     * Initialize adapter
     */
    protected void initAdapter(){}

    /**
     * Refresh the data for the selected date.
     */
    protected void refreshData(){}

    /**
     * Notify adapter to update the displayed data
     */
    protected void notifyAdapter(){}

    /**
     * Delete a record locally.
     */
    protected void deleteDataLocal(K data){}

    /**
     * Get the records date
     * @return the days that have records
     */
    protected abstract Set<CalendarDay> getRecordDays();

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // Both the shared static field and the local field take the new date, so the subclass's
        // refreshData loads records for it before the adapter is told to redraw.
        RecordActivity.sSelectedDate = date.getDate();
        mSelectedDate = date.getDate();
        refreshData();
        notifyAdapter();
    }
}
