/*
 * Charts one body-composition parameter of the fat user over a week, month or year, through the
 * hooks of BaseRecordChartFragment. init sets the user and the key set AppKeys.Keys, then builds a
 * horizontal list of parameter keys whose selected position becomes mKeyIndex. It then loads
 * mDataList with refreshDataList before drawing with refreshChart. Picking another key only
 * changes mKeyIndex and redraws the chart, without reloading data.
 */
package com.bc.conmo.weigh.ui.fat;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.adapter.FatWeightChartAdapter;
import com.bc.conmo.weigh.adapter.RecyclerAdapter;
import com.bc.conmo.weigh.data.FatUserData;
import com.bc.conmo.weigh.data.FatWeightData;
import com.bc.conmo.weigh.ui.base.fragment.BaseRecordChartFragment;
import com.bc.conmo.weigh.utils.AppKeys;
import com.bc.conmo.weigh.utils.RecordDataTest;

import java.util.ArrayList;

public class FatRecordChartFragment
        extends BaseRecordChartFragment<FatUserData, FatWeightData>
        implements RecyclerAdapter.OnItemRecyclerClickListener {

    private FatWeightChartAdapter mAdapter;
    /**
     * The horizontal strip of parameter keys that selects which value is charted.
     */
    private RecyclerView mRecyclerItems;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_record_chart_fat;
    }

    @Override
    protected void findViews(View v) {
        super.findViews(v);
        mRecyclerItems = v.findViewById(R.id.recyclerView);
    }

    @Override
    protected void initToolbar(View v) {
        super.initToolbar(v);
        mBarTitle.setText(R.string.fat_record);
    }

    @Override
    protected void init(View v) {
        super.init(v);

        // The user and mKeySet must be set before the adapter is built, because the adapter takes
        // mKeySet and the queries use the user's ids.
        mUserData = mActivity.getAppManager().getFatUser();

        mKeySet = AppKeys.Keys;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerItems.setLayoutManager(layoutManager);
        mRecyclerItems.setItemAnimator(new DefaultItemAnimator());
        mRecyclerItems.addItemDecoration(new DividerItemDecoration(getContext(),
                LinearLayoutManager.HORIZONTAL));
        // This fragment is passed as the click listener, so taps on keys arrive in onItemClick.
        mAdapter = new FatWeightChartAdapter(getContext(), this, mKeySet);
        mRecyclerItems.setAdapter(mAdapter);

        // The adapter highlight and mKeyIndex start together at the first key, so the label, the
        // highlight and the chart agree.
        mAdapter.setItemSelected(0);
        mKeyIndex = 0;
        mWeightItemText.setText(switchFatUnitText());

        // Data is loaded before the first draw so refreshChart has mDataList for the current
        // period.
        refreshDataList();
        refreshChart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The tapped position is used directly as mKeyIndex into mKeySet. Only the chart and label are
     * refreshed, because the period and date, and so mDataList, are unchanged.
     */
    @Override
    public void onItemClick(RecyclerAdapter adapter, View itemView, int position) {
        mAdapter.setItemSelected(position);
        mKeyIndex = position;
        mWeightItemText.setText(switchFatUnitText());
        refreshChart();
    }

    @Override
    protected void refreshDataList() {
        // Test mode reinitialises the test user and generates a fresh random cache on every
        // refresh, then takes the slice for mIndicator and mSelectedDate.
        if (RecordDataTest.isTest) {
            RecordDataTest.initFatUserData(mUserData);
            RecordDataTest.randomBuildDataCache();
            mDataList = RecordDataTest.getDataList(mIndicator, mSelectedDate);
        }
        else {
            // mIndicator picks the period: week, month or year around mSelectedDate; any other
            // value yields an empty list.
            switch (mIndicator) {
                case IndicatorWeek:
                    mDataList = mActivity.getDatabaseManager().queryFatWeightInWeek(
                            mUserData.getAccountId(), mUserData.getUserId(), mSelectedDate);
                    break;

                case IndicatorMonth:
                    mDataList = mActivity.getDatabaseManager().queryFatWeightInMonth(
                            mUserData.getAccountId(), mUserData.getUserId(), mSelectedDate);
                    break;

                case IndicatorYear:
                    mDataList = mActivity.getDatabaseManager().queryFatWeightInYear(
                            mUserData.getAccountId(), mUserData.getUserId(), mSelectedDate);
                    break;

                default:
                    mDataList = new ArrayList<>();
                    break;
            }
        }
    }

    @Override
    protected void replaceCalendarFragment() {
        // Hook for switching from the chart to the calendar view of the same records.
        mActivity.replaceNewFragment(new FatRecordCalendarFragment(), "FatRecordCalendarFragment");
    }
}
