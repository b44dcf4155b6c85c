/*
 * Draws one measurement series from a list of weight records as a line chart, with a tab choosing
 * a week, month or year range. Subclasses fill mDataList through refreshDataList, set mKeySet,
 * mKeyIndex and mUserData, and handle the calendar menu item through replaceCalendarFragment.
 * refreshChart takes the key at mKeyIndex and either reuses a cached chart for it or builds one.
 * Building a chart converts each record to display units, sizes the y axis, may add average and
 * target lines, and then caches the chart. The chart is then swapped into the container. init must
 * run before refreshChart, because init creates the cache and reads the selected date and tab
 * position.
 */
package com.bc.conmo.weigh.ui.base.fragment;

import android.graphics.Color;
import android.support.annotation.CallSuper;
import android.support.annotation.Size;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.custom.MyLineChartRenderer;
import com.bc.conmo.weigh.custom.WeightChartAxisValueFormatter;
import com.bc.conmo.weigh.data.FatUserData;
import com.bc.conmo.weigh.data.UserData;
import com.bc.conmo.weigh.data.WeightData;
import com.bc.conmo.weigh.ui.common.RecordActivity;
import com.bc.conmo.weigh.utils.AppUnit;
import com.bc.conmo.weigh.utils.AppUtils;
import com.bc.conmo.weigh.view.MyMarkerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.norrilor.lib.log.Logger;
import com.norrilor.lib.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public abstract class BaseRecordChartFragment<T extends UserData, K extends WeightData> extends BaseFragment<RecordActivity> {
    /**
     * Holds one built chart per measurement key. A cached chart keeps the axis formatter and label
     * count of the indicator it was built with, so the cache is valid only for the current tab and
     * is cleared when the tab changes. It is null until init runs.
     */
    protected Map<String, LineChart> mChartCache;

    /**
     * These values are compared with mIndicator, which is read straight from the tab position, so
     * they must match the order of the tabs in the layout.
     */
    public static final int IndicatorWeek = 0;
    public static final int IndicatorMonth = 1;
    public static final int IndicatorYear = 2;

    protected FrameLayout mChartContainer;
    /**
     * Holds the chart now shown in mChartContainer. refreshChart replaces it, and
     * updateVisibleXRangeMaximum and moveViewToAnimated act on it.
     */
    protected LineChart mChart;
    protected TextView mWeightItemText;

    protected TextView mBarTitle;

    protected T mUserData;
    protected List<K> mDataList;
    protected int mIndicator;

    /**
     * refreshChart and both label builders read mKeySet[mKeyIndex]. Subclasses must set a non-null
     * array with an index in range before these methods are called.
     */
    protected String[] mKeySet;
    protected int mKeyIndex = 0;
    /**
     * Copied from RecordActivity.sSelectedDate in init. The x-axis formatter and the month label
     * count use it, and onDestroyView sets it back to null.
     */
    protected Date mSelectedDate;

    /**
     * These point at the axes of the chart that initChartStyle styled last. Limit lines and the y
     * range are therefore applied to the chart being built, and reusing a cached chart never
     * changes them.
     */
    protected XAxis xAxis;
    protected YAxis yAxis;

    protected MyMarkerView mMarkerView;
    /**
     * Both sets are created lazily by isParamWeightUnit and isParamLength.
     */
    private HashSet<String> paramWeightSet;
    private HashSet<String> paramLengthSet;

    @CallSuper
    @Override
    protected void findViews(View v) {
        // Subclasses must call this through super, as CallSuper marks. It looks up the views that
        // refreshChart and the subclass labels depend on.
        mWeightItemText = (TextView) v.findViewById(R.id.weight_text);
        mChartContainer = (FrameLayout) v.findViewById(R.id.chart_container);
    }

    @CallSuper
    @Override
    protected void initToolbar(View v) {
        // The title is cleared because mBarTitle, looked up below, carries the visible title. The
        // navigation icon passes the click on to the activity's back handling.
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        mBarTitle = (TextView) v.findViewById(R.id.bar_title);
    }

    @Override
    protected void init(View v) {
        super.init(v);

        // The tab position at init time sets the first indicator. Later changes arrive through
        // tabSelectedListener.
        TabLayout tab = (TabLayout) v.findViewById(R.id.tabLayout);
        tab.addOnTabSelectedListener(tabSelectedListener);
        mIndicator = tab.getSelectedTabPosition();

        mSelectedDate = RecordActivity.sSelectedDate;
        mChartCache = new HashMap<>();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The date is read again from RecordActivity on the next init, so a recreated view does
        // not keep an older date.
        mSelectedDate = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu shows a calendar item, and onOptionsItemSelected handles it.
        inflater.inflate(R.menu.menu_calendar, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_calendar:
                replaceCalendarFragment();
                break;
            default:
                break;
        }
        // The result of super is returned even after the calendar item has been handled here.
        return super.onOptionsItemSelected(item);
    }

    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The cache is cleared before the data is reloaded and the chart rebuilt. Without this
            // step, refreshChart would reuse charts whose axis settings belong to the old range.
            mIndicator = tab.getPosition();
            mChartCache.clear();

            refreshDataList();
            refreshChart();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * Subclasses reload mDataList for the current mIndicator and mSelectedDate. refreshChart then
     * draws it.
     */
    protected abstract void refreshDataList();

    protected abstract void replaceCalendarFragment();

    /**
     * Builds the axis label for a body-composition key as its name, a colon and its unit. The unit
     * follows the current weight unit for mass-like keys, "%" for ratios and Kcal for bmr. bmi,
     * visceral_fat, obesity_level and body_age show only the name. An unknown key yields an empty
     * string. The result goes through AppUtils.fromHtml, so the string resources may contain
     * markup.
     */
    protected CharSequence switchFatUnitText() {
        String key = mKeySet[mKeyIndex];
        String text = "";
        switch (key) {
            case "weight":
                text = getString(R.string.weight);
                text += getString(R.string.colon);
                text += AppUnit.getWeightUnitText(AppUnit.Weight);
                break;
            case "fat":
                text = getString(R.string.fat);
                text += getString(R.string.colon);
                text += "%";
                break;
            case "muscle":
                text = getString(R.string.muscle);
                text += getString(R.string.colon);
                text += "%";
                break;
            case "moisture":
                text = getString(R.string.moisture);
                text += getString(R.string.colon);
                text += "%";
                break;
            case "bmr":
                text = getString(R.string.bmr);
                text += getString(R.string.colon);
                text += "Kcal";
                break;
            case "bmi":
                text = getString(R.string.bmi);
                break;
            case "bone":
                text = getString(R.string.bone);
                text += getString(R.string.colon);
                text += AppUnit.getWeightUnitText(AppUnit.Weight);
                break;
            case "protein":
                text = getString(R.string.protein);
                text += getString(R.string.colon);
                text += AppUnit.getWeightUnitText(AppUnit.Weight);
                break;
            case "skeletal_muscle":
                text = getString(R.string.skeletal_muscle);
                text += getString(R.string.colon);
                text += AppUnit.getWeightUnitText(AppUnit.Weight);
                break;
            case "muscle_control":
                text = getString(R.string.muscle_control);
                text += getString(R.string.colon);
                text += AppUnit.getWeightUnitText(AppUnit.Weight);
                break;
            case "weight_control":
                text = getString(R.string.weight_control);
                text += getString(R.string.colon);
                text += AppUnit.getWeightUnitText(AppUnit.Weight);
                break;
            case "standard_weight":
                text = getString(R.string.standard_weight);
                text += getString(R.string.colon);
                text += AppUnit.getWeightUnitText(AppUnit.Weight);
                break;
            case "fat_mass":
                text = getString(R.string.fat_mass);
                text += getString(R.string.colon);
                text += AppUnit.getWeightUnitText(AppUnit.Weight);
                break;
            case "fat_free_mass":
                text = getString(R.string.fat_free_mass);
                text += getString(R.string.colon);
                text += AppUnit.getWeightUnitText(AppUnit.Weight);
                break;
            case "visceral_fat":
                text = getString(R.string.visceral_fat);
                break;
            case "obesity_level":
                text = getString(R.string.obesity_level);
                break;
            case "body_age":
                text = getString(R.string.body_age);
                break;
        }
        return AppUtils.fromHtml(text);
    }

    /**
     * Works like switchFatUnitText for baby records. Weight uses the current weight unit, while
     * body length and head circumference use the current length unit.
     */
    protected CharSequence switchBabyUnitText() {
        String key = mKeySet[mKeyIndex];
        String text = "";
        switch (key) {
            case "weight":
                text = getString(R.string.baby_weight);
                text += getString(R.string.colon);
                text += AppUnit.getWeightUnitText(AppUnit.Weight);
                break;
            case "body_length":
                text = getString(R.string.baby_height);
                text += getString(R.string.colon);
                text += AppUnit.getLengthUnitText(AppUnit.Length);
                break;
            case "head_circumference":
                text = getString(R.string.baby_head_length);
                text += getString(R.string.colon);
                text += AppUnit.getLengthUnitText(AppUnit.Length);
                break;
        }
        return AppUtils.fromHtml(text);
    }

    /**
     * A chart is built only once per key until the cache is cleared. Later calls for the same key
     * reattach the same LineChart with its data and limit lines unchanged.
     */
    protected void refreshChart() {
        final String key = mKeySet[mKeyIndex];
        if (mChartCache.containsKey(key)) {
            mChart = mChartCache.get(key);
        } else {
            mChart = new LineChart(getContext());
            initChartStyle(mChart);

            mMarkerView = new MyMarkerView(getContext(), R.layout.view_marker);
            mMarkerView.setChartView(mChart);
            mChart.setMarker(mMarkerView);

            ArrayList<Entry> entries = new ArrayList<>();

            // The x values start at 1 and follow list order, one per record. A null record still
            // adds an entry with y 0 and no Calendar, so it keeps its slot. For example, records
            // [a, null, c] give x values 1, 2 and 3 with y values a, 0 and c.
            int index = 1;
            for (K weight : mDataList) {
                float value = 0.0f;
                Calendar ca = null;
                if (weight != null) {
                    // Values are stored in kg or cm and converted here to the unit the user chose,
                    // so the min/max and average below are in display units.
                    value = weight.getWeightValue(key);
                    if (isParamWeightUnit(key)) {
                        value = AppUnit.applyConvertWeightFromKg(value, AppUnit.Weight);
                    }
                    if (isParamLength(key)) {
                        value = AppUnit.applyConvertLengthFromCm(value, AppUnit.Length);
                    }

                    ca = Calendar.getInstance();
                    // The measured time is in seconds and is scaled to milliseconds. The long
                    // literal keeps the product in long arithmetic.
                    ca.setTimeInMillis(weight.getMeasuredTime() * 1000L);
                }
                entries.add(new Entry(index++, value, ca));
            }

            // The y range must be set before the limit lines are added. refreshChartMinMax writes
            // through yAxis, which now belongs to this new chart.
            float[] mm = calcEntryYMinMax(entries, key);
            refreshChartMinMax(mm[0], mm[1], key);

            // calcEntryAve returns 0 when fewer than two non-zero points exist, and that value
            // hides the average line. The line is drawn only for the weight key.
            float ave = calcEntryAve(entries);
            if (ave != 0f && key.equals("weight")) {
                String label = getString(R.string.ave_limit);
                label += getString(R.string.colon);
                label += AppUnit.getWeightTextWithUnit(1, AppUnit.applyConvertWeightToKg(ave, AppUnit.Weight));
                LimitLine limitLine = new LimitLine(ave, label);
                limitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
                limitLine.setLineWidth(1f);
                limitLine.enableDashedLine(dp2px(3), dp2px(3), 0f);
                limitLine.setLineColor(Color.parseColor("#2667e1"));
                limitLine.setTextColor(Color.parseColor("#999999"));
                limitLine.setTextSize(10f);
                yAxis.addLimitLine(limitLine);
            }

            // The target is 0 for users who are not FatUserData or who have no target, and then no
            // target line is drawn. The line stands in the display unit, as the plotted values do.
            float limit = AppUnit.applyConvertWeightFromKg(getTargetLimitLine(), AppUnit.Weight);
            if (limit != 0f && key.equals("weight")) {
                String label = getString(R.string.target_weight);
                label += getString(R.string.colon);
                label += AppUnit.getWeightTextWithUnit(1, getTargetLimitLine());
                LimitLine limitLine = new LimitLine(limit, label);
                limitLine.setLineWidth(1f);
                limitLine.enableDashedLine(dp2px(3), dp2px(3), 0f);
                limitLine.setLineColor(Color.parseColor("#f97d84"));
                limitLine.setTextColor(Color.parseColor("#999999"));
                limitLine.setTextSize(10f);
                yAxis.addLimitLine(limitLine);
            }

            LineDataSet dataSet = new LineDataSet(entries, "Weight-" + key);
            dataSet.setCircleColor(getColorPrimary());
            dataSet.setCircleColorHole(getColorPrimary());
            // Week charts hold few points, so they get larger circles than month and year charts.
            if (mIndicator == IndicatorWeek) {
                dataSet.setCircleRadius(3f);
                dataSet.setLineWidth(2f);
            } else {
                dataSet.setCircleRadius(1.5f);
                dataSet.setLineWidth(2f);
            }

            dataSet.setColor(getColorPrimary());
            dataSet.setHighLightColor(Color.TRANSPARENT);
            dataSet.setDrawFilled(false);
            dataSet.setMode(LineDataSet.Mode.LINEAR);

            LineData data = new LineData(dataSet);
            data.setDrawValues(false);
            mChart.setData(data);
            mChart.invalidate();
            // The chart is cached only after its data is set, so a reused chart never needs
            // building again.
            mChartCache.put(key, mChart);
        }

        // The container holds only the current chart. A chart taken from the cache is removed from
        // its old place here before it is added again, filling the container in both directions.
        mChartContainer.removeAllViews();
        mChart.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mChartContainer.addView(mChart);
    }

    /**
     * Besides styling the chart, this replaces the xAxis and yAxis fields with the axes of the
     * given chart. Any later axis change therefore applies to this chart.
     */
    protected void initChartStyle(LineChart chart) {
        Description description = chart.getDescription();
        description.setEnabled(false);

        final Legend l = chart.getLegend();
        l.setEnabled(false);

        chart.setExtraOffsets(12f, 0f, 16f, 12f);

        chart.setTouchEnabled(true);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);

        chart.setDragDecelerationEnabled(true);
        chart.setDragDecelerationFrictionCoef(0.89f);

        xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setYOffset(12f);
        xAxis.setTextColor(Color.parseColor("#535252"));
        // The formatter receives mIndicator and mSelectedDate when the chart is built, so they
        // must be set before this call.
        xAxis.setValueFormatter(new WeightChartAxisValueFormatter(getString(R.string.pattern_calendar), mIndicator, mSelectedDate));
        xAxis.setGranularity(1f);
        if (mIndicator == IndicatorWeek) {
            xAxis.setLabelCount(7);
        } else if (mIndicator == IndicatorMonth) {
            // A month shows about half its days as forced labels, rounded up. For example, 31 days
            // give (31 + 1) / 2 = 16 labels, and 30 days give 15.
            int count = DateUtils.getMonthDays(mSelectedDate);
            count = (count + 1) / 2;
            xAxis.setLabelCount(count, true);
        } else {
            xAxis.setLabelCount(8, true);
        }

        yAxis = chart.getAxisLeft();
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawGridLines(true);
        yAxis.setLabelCount(7);
        yAxis.setGridColor(Color.parseColor("#b9b9b9"));
        yAxis.enableGridDashedLine(dp2px(3), dp2px(3), 0f);
        yAxis.setTextColor(Color.parseColor("#535252"));
        yAxis.setGridLineWidth(1f);
        yAxis.setSpaceMax(12f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        // The default line renderer is replaced with the app's own renderer for this chart.
        MyLineChartRenderer renderer = new MyLineChartRenderer(chart, chart.getAnimator(), chart.getViewPortHandler());
        chart.setRenderer(renderer);
    }

    /**
     * Limits how much of the x range shows at once: 7 points for week and month, 10 for year.
     * mChart must already be set, so this is called after refreshChart.
     */
    protected void updateVisibleXRangeMaximum() {
        if (mIndicator != IndicatorYear) {
            mChart.setVisibleXRangeMaximum(7f);
        } else {
            mChart.setVisibleXRangeMaximum(10f);
        }
    }

    /**
     * The list is reversed in place, so the caller's list changes order. The first non-zero entry
     * after the reversal is the last measured point, and the last entry serves as a fallback. Week
     * charts never scroll. A month chart scrolls only past x 7, to x − 3. For example, a last
     * reading at x 20 moves the view to 17. A year chart scrolls only past x 10, to x − 4.
     */
    protected void moveViewToAnimated(List<Entry> entries) {
        if (!entries.isEmpty()) {
            Collections.reverse(entries);

            float x = entries.get(0).getX();
            for (int i = 0; i < entries.size(); i++) {
                float y = entries.get(i).getY();
                if (Math.abs(y) > 0f) {
                    x = entries.get(i).getX();
                    break;
                }
            }
            Logger.d("Move View To X - " + x);
            if (mIndicator == IndicatorMonth && x > 7) {
                mChart.moveViewToAnimated(x - 3f, 0f, YAxis.AxisDependency.LEFT, getResources().getInteger(android.R.integer.config_mediumAnimTime));
            } else if (mIndicator == IndicatorYear && x > 10) {
                mChart.moveViewToAnimated(x - 4f, 0f, YAxis.AxisDependency.LEFT, getResources().getInteger(android.R.integer.config_mediumAnimTime));
            }
        }
    }

    protected void refreshChartMinMax(float minV, float maxV, String key) {
        // The y axis spans center ± 3·sh, which is six steps of sh. The starting step is one sixth
        // of the data span with the fraction dropped. For example, a weight range of 60–75 gives
        // (int) 2.5 = 2, then 2 + 2 = 4, so the axis covers the rounded midpoint of 67.5 ± 12.
        float sh = (int) ((maxV - minV) / 6f);
        float center = 0f;
        if (mUserData instanceof FatUserData) {
            switch (key) {
                case "weight":
                    // A flat series, where the span is under six, still gets a positive step. This
                    // keeps the axis from collapsing to a single value.
                    if (sh == 0f) {
                        sh = 2f;
                    } else {
                        sh += 2f;
                    }
                    center = Math.round((maxV + minV) / 2f);
                    break;
                case "fat":
                case "fat_free_mass":
                case "fat_mass":
                case "standard_weight":
                case "visceral_fat":
                case "skeletal_muscle":
                case "protein":
                case "bmi":
                case "muscle":
                case "moisture":
                case "body_age":
                case "obesity_level":
                    if (sh == 0f) {
                        sh = 1f;
                    } else {
                        sh += 1f;
                    }
                    center = Math.round((maxV + minV) / 2f);
                    break;
                case "bone":
                    // Bone uses a fixed step of 0.1 around a midpoint with one decimal, so the
                    // axis spans ±0.3.
                    sh = 0.1f;
                    center = Math.round((maxV + minV) / 2f * 10) / 10f;
                    break;
                case "bmr":
                    if (sh == 0f) {
                        sh = 1f;
                    } else {
                        sh += 4f;
                    }
                    center = Math.round((maxV + minV) / 2f * 10) / 10f;
                    break;
                case "weight_control":
                case "muscle_control":
                    if (sh == 0f) {
                        sh = 1f;
                    } else {
                        sh += 4f;
                    }
                    center = Math.round((maxV + minV) / 2f);
                    break;
            }
        } else {
            // Records of users who are not FatUserData always get one step more than the truncated
            // span, around a whole-number midpoint.
            sh += 1f;
            center = Math.round((maxV + minV) / 2f);
        }

        // The bounds are rounded to one decimal. Granularity sh then keeps the labels on steps
        // of sh from the minimum.
        float min = Math.round((center - 3f * sh) * 10) / 10f;
        float max = Math.round((center + 3f * sh) * 10) / 10f;

        Logger.d("Value min, max: [" + minV + ", " + maxV + "], center " + center + ", Chart Min, Max: [" +
                min + ", " + max + "], sh " + sh);

        yAxis.setAxisMinimum(min);
        yAxis.setAxisMaximum(max);
        yAxis.setGranularity(sh);
    }

    /**
     * Zero values count as missing when finding the minimum but still count toward the maximum. If
     * every value is zero, min ends above max and is set equal to it, which gives [0, 0]. For
     * weight with a FatUserData user, a non-zero target below the data lowers min, and a target
     * above the data raises max, so the target line stays in view.
     */
    protected float[] calcEntryYMinMax(ArrayList<Entry> entries, String key) {
        float max = -Float.MAX_VALUE;
        float min = Float.MAX_VALUE;
        for (Entry e : entries) {
            float y = e.getY();
            max = Math.max(max, y);
            if (y != 0f) {
                min = Math.min(min, y);
            }
        }
        if (min > max) {
            min = max;
        }

        if (mUserData instanceof FatUserData && key.equals("weight")) {
            FatUserData user = (FatUserData) mUserData;
            float target = AppUnit.applyConvertWeightFromKg(user.getTargetWeight(), AppUnit.Weight);
            if (target != 0f) {
                if (target < min) {
                    min = target;
                }
            }
            if (target > max) {
                max = target;
            }
        }
        return new float[]{min, max};
    }

    /**
     * Averages only the non-zero values. For example, y values [0, 60, 62] give 61. A result of 0
     * means fewer than two readings, and refreshChart then skips the line.
     */
    private float calcEntryAve(ArrayList<Entry> entries) {
        float sum = 0f;
        int size = 0;
        for (Entry e : entries) {
            if (e.getY() != 0f) {
                sum += e.getY();
                size++;
            }
        }
        return size >= 2 ? sum / size : 0f;
    }

    private float calcEntryAveAndExtreme(ArrayList<Entry> entries, @Size(2) float[] extreme, String key) {
        float max = -Float.MAX_VALUE;
        float min = Float.MAX_VALUE;
        float sum = 0f;
        int size = 0;
        for (Entry e : entries) {
            max = Math.max(max, e.getY());
            if (e.getY() != 0f) {
                min = Math.min(min, e.getY());
                sum += e.getY();
                size++;
            }
        }
        if (min > max) {
            min = max;
        }

        if (mUserData instanceof FatUserData && key.equals("weight")) {
            FatUserData user = (FatUserData) mUserData;
            float target = AppUnit.applyConvertWeightFromKg(user.getTargetWeight(), AppUnit.Weight);
            if (target != 0f) {
                if (target < min) {
                    min = target;
                }
            }
            if (target > max) {
                max = target;
            }
        } else {
            sum = 0f;
        }

        extreme[0] = min;
        extreme[1] = max;
        return size != 1 ? (int) ((sum / size) * 10) / 10f : 0f;
    }

    /**
     * Returns the user's target weight, or 0 for user data that is not FatUserData.
     */
    private float getTargetLimitLine() {
        float targetWeight = 0f;
        if (mUserData instanceof FatUserData) {
            FatUserData user = (FatUserData) mUserData;
            targetWeight = user.getTargetWeight();
        }
        return targetWeight;
    }

    /**
     * Keys whose stored values are in kg and must be converted to the chosen weight unit. The keys
     * are added again on each call, which leaves the set unchanged after the first time.
     */
    private boolean isParamWeightUnit(String key) {
        if (paramWeightSet == null) {
            paramWeightSet = new HashSet<>();
        }
        paramWeightSet.add("weight");
        paramWeightSet.add("bone");
        paramWeightSet.add("protein");
        paramWeightSet.add("skeletal_muscle");

        paramWeightSet.add("muscle_control");
        paramWeightSet.add("weight_control");

        paramWeightSet.add("standard_weight");
        paramWeightSet.add("fat_mass");
        paramWeightSet.add("fat_free_mass");
        return paramWeightSet.contains(key);
    }

    /**
     * Keys whose stored values are in cm and are converted to the chosen length unit. Only baby
     * measurements use these keys.
     */
    private boolean isParamLength(String key) {
        if (paramLengthSet == null) {
            paramLengthSet = new HashSet<>();
        }
        paramLengthSet.add("body_length");
        paramLengthSet.add("head_circumference");

        return paramLengthSet.contains(key);
    }

}
