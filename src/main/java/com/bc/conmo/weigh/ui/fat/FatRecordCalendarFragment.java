/*
 * Shows the fat-scale records of one selected day and marks the days that have records, by filling
 * the hooks that BaseRecordCalendarFragment calls. refreshData loads mDataCache for mSelectedDate,
 * either from RecordDataTest or from the database for the fat user. getOptionItems turns that
 * cache into formatted rows, one per record and in the same order. Because of this, an adapter
 * position is also an index into mDataCache, and the swipe-delete and click handlers rely on that.
 * Back navigation returns to the chart screen.
 */
package com.bc.conmo.weigh.ui.fat;

import android.view.View;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.adapter.FatRecordCalendarAdapter;
import com.bc.conmo.weigh.adapter.RecyclerItemSwipeAdapter;
import com.bc.conmo.weigh.data.FatUserData;
import com.bc.conmo.weigh.data.FatWeightData;
import com.bc.conmo.weigh.ui.base.fragment.BaseRecordCalendarFragment;
import com.bc.conmo.weigh.utils.AppUnit;
import com.bc.conmo.weigh.utils.RecordDataTest;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FatRecordCalendarFragment
        extends BaseRecordCalendarFragment<FatUserData, FatWeightData> {

    /**
     * Its rows are built from mDataCache in cache order, so row position N is mDataCache.get(N).
     */
    private FatRecordCalendarAdapter mAdapter;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_record_calendar_fat;
    }

    @Override
    protected void findViews(View v) {
        super.findViews(v);
    }

    @Override
    protected void initToolbar(View v) {
        super.initToolbar(v);
        mBarTitle.setText(R.string.fat_record);
    }

    @Override
    protected void initUser() {
        super.initUser();
        // Assigned after super.initUser(), so this fat user is the account and user id that
        // refreshData and getRecordDays query.
        mUserData = mActivity.getAppManager().getFatUser();
    }

    @Override
    protected void initAdapter() {
        mAdapter = new FatRecordCalendarAdapter(getContext());
        // On a swipe removal, the record at that position is taken from the cache, removed from
        // the cache, and then deleted from the database. Removing it from the cache keeps the
        // later positions aligned with the remaining rows.
        mAdapter.setOnItemRemovedListener(new RecyclerItemSwipeAdapter.OnItemRemovedListener() {
            @Override
            public void removed(int position) {
                FatWeightData data = mDataCache.get(position);
                mDataCache.remove(data);
                deleteDataLocal(data);
            }
        });
        mAdapter.setOnItemContentClickListener(
                new RecyclerItemSwipeAdapter.OnItemContentClickListener() {
            @Override
            public void itemContentClick(View v, int position) {
                // Opens the report through the one-argument newInstance, which leaves its flag at
                // 0, so back from the report comes back to this calendar.
                FatWeightData data = mDataCache.get(position);
                mActivity.replaceNewFragment(
                        FatRecordParamFragment.newInstance(data),
                        "TagFatRecordParam");
            }
        });
        // Builds the first set of rows from whatever mDataCache holds when the adapter is created.
        mAdapter.addItems(getOptionItems());
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    protected void refreshData() {
        // In test mode the day's records come from RecordDataTest instead of the database; the
        // same switch appears in getRecordDays.
        if (RecordDataTest.isTest) {
            mDataCache = RecordDataTest.getDataInDay(mSelectedDate);
        }
        else {
            mDataCache = mActivity.getDatabaseManager().queryFatWeightInDay(
                    mUserData.getAccountId(), mUserData.getUserId(), mSelectedDate);
        }
    }

    @Override
    protected void notifyAdapter() {
        // Rebuilds the rows from the cache as it stands after refreshData, then redraws the whole
        // list.
        mAdapter.addItems(getOptionItems());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void deleteDataLocal(FatWeightData data) {
        mActivity.getDatabaseManager().deleteFatDataByOnce(data);
    }

    @Override
    protected Set<CalendarDay> getRecordDays() {
        Set<Calendar> set;

        if (RecordDataTest.isTest) {
            set = RecordDataTest.getRecordDays();
        }
        else {
            set = mActivity.getDatabaseManager()
                    .queryFatRecordDays(mUserData.getAccountId(), mUserData.getUserId());
        }

        // Converts each Calendar into the calendar widget's CalendarDay; the HashSet keeps one
        // entry per equal CalendarDay.
        HashSet<CalendarDay> days = new HashSet<>();
        for (Calendar ca : set) {
            days.add(CalendarDay.from(ca));
        }

        return days;
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press (returns true) and swaps in the chart screen instead of leaving
        // the activity.
        mActivity.replaceNewFragment(new FatRecordChartFragment(), "FatRecordChartFragment");
        return true;
    }

    private List<FatRecordCalendarAdapter.FatRecordItem> getOptionItems() {
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.pattern_time), Locale.getDefault());

        List<FatRecordCalendarAdapter.FatRecordItem> items = new ArrayList<>();

        for (FatWeightData weightData : mDataCache) {

            // Measured time is in seconds, while Date expects milliseconds. The 1000L literal
            // makes the product a long, e.g. 1,600,000,000 × 1000 = 1.6×10^12, which would not fit
            // in an int.
            String time = sdf.format(new Date(weightData.getMeasuredTime() * 1000L));
            String weight = AppUnit.getWeightTextWithUnit(1, weightData.getWeight());
            // Format "%1$.1f%2$s" with "%" as the second argument gives one decimal and a percent
            // sign, e.g. 23.46 becomes 23.5%. Locale.getDefault() decides the decimal separator.
            String fat = String.format(Locale.getDefault(), "%1$.1f%2$s", weightData.getFat(), "%");
            String moisture = String.format(Locale.getDefault(), "%1$.1f%2$s", weightData.getMoisture(), "%");
            String muscle = String.format(Locale.getDefault(), "%1$.1f%2$s", weightData.getMuscle(), "%");

            items.add(new FatRecordCalendarAdapter.FatRecordItem(time, weight, fat, moisture, muscle));
        }

        return items;
    }

}
