/*
 * Shows a baby's weight records for one selected calendar day and marks the days that have
 * records. refreshData loads the day's rows into mDataCache, and getOptionItems turns each row
 * into formatted text for the adapter. Swiping an item away removes it from the cache and deletes
 * it from the local database. Pressing back switches to the chart fragment.
 */
package com.bc.conmo.weigh.ui.baby;

import android.view.View;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.adapter.BabyRecordCalendarAdapter;
import com.bc.conmo.weigh.adapter.RecyclerItemSwipeAdapter;
import com.bc.conmo.weigh.data.BabyUserData;
import com.bc.conmo.weigh.data.BabyWeightData;
import com.bc.conmo.weigh.ui.base.fragment.BaseRecordCalendarFragment;
import com.bc.conmo.weigh.utils.AppUnit;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 婴儿历史统计
 */

public class BabyRecordCalendarFragment
        extends BaseRecordCalendarFragment<BabyUserData, BabyWeightData> {

    private BabyRecordCalendarAdapter mAdapter;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_record_calendar_baby;
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        mBarTitle.setText(R.string.baby_record);
    }

    @Override
    protected void initUser() {
        super.initUser();
        // Set after super.initUser, so the baby user replaces whatever the base class assigned.
        mUserData = mActivity.getAppManager().getBabyUser();
    }

    @Override
    protected void initAdapter() {
        mAdapter = new BabyRecordCalendarAdapter(getContext());
        mAdapter.setOnItemRemovedListener(new RecyclerItemSwipeAdapter.OnItemRemovedListener() {
            @Override
            public void removed(int position) {
                // The adapter position is used as a cache index; this works because getOptionItems
                // builds the items from mDataCache in the same order.
                BabyWeightData babyWeightData = mDataCache.get(position);
                mDataCache.remove(babyWeightData);
                deleteDataLocal(babyWeightData);
            }
        });
        mAdapter.addItems(getOptionItems());
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    protected void refreshData() {
        // Loads only the rows for the selected date into the cache that getOptionItems and
        // removed() read.
        mDataCache = mActivity.getDatabaseManager().queryBabyWeightInDay(
                mUserData.getAccountId(),
                mUserData.getUserId(),
                mSelectedDate);
    }

    @Override
    protected void notifyAdapter() {
        mAdapter.addItems(getOptionItems());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void deleteDataLocal(BabyWeightData data) {
        mActivity.getDatabaseManager().deleteBabyDataByOnce(data);
    }

    @Override
    protected Set<CalendarDay> getRecordDays() {
        Set<Calendar> calendars = mActivity.getDatabaseManager().queryBabyRecordDays(
                mUserData.getAccountId(),
                mUserData.getUserId());
        Set<CalendarDay> recordDays = new HashSet<>();
        // Converts each stored Calendar to a CalendarDay; the HashSet keeps one entry per day.
        Iterator<Calendar> iterator = calendars.iterator();
        while (iterator.hasNext()) {
            Calendar calendar = iterator.next();
            recordDays.add(CalendarDay.from(calendar));
        }
        return recordDays;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks back as handled, so the chart fragment replaces this one instead of
        // leaving the screen.
        mActivity.replaceNewFragment(new BabyRecordChartFragment(),
                "BabyRecordChartFragment");
        return true;
    }

    private List<BabyRecordCalendarAdapter.BabyRecordItem> getOptionItems() {
        // The date pattern comes from resources, so the shown time format follows the app's
        // localized strings.
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.pattern_time),
                Locale.getDefault());
        List<BabyRecordCalendarAdapter.BabyRecordItem> items = new ArrayList<>();
        for (BabyWeightData babyWeightData : mDataCache) {
            // The stored time is in seconds; multiplying by 1000L in long arithmetic avoids int
            // overflow, since 1,700,000,000 × 1000 does not fit in an int.
            String date = format.format(new Date(babyWeightData.getMeasuredTime() * 1000L));
            float kgWeight = babyWeightData.getWeight();
            float cmHeight = babyWeightData.getBodyLength();
            float cmHeadLength = babyWeightData.getHeadCircumference();
            // Weight is shown with 3 decimals and lengths with 1, matching the kg and cm values
            // held in the record.
            String weight = AppUnit.getWeightTextWithUnit(3, kgWeight);
            String height = AppUnit.getLengthTextWithUnit(1, cmHeight);
            String headLength = AppUnit.getLengthTextWithUnit(1, cmHeadLength);
            items.add(new BabyRecordCalendarAdapter.BabyRecordItem(date, weight, height, headLength));
        }
        return items;
    }
}
