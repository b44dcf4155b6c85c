/*
 * Shows a baby's weight, body length and head circumference records as a chart, with three
 * segmented buttons choosing which series is drawn. The base class supplies the chart, the range
 * indicator, the selected date and the shared fields. This subclass fills mUserData, mKeySet and
 * mKeyIndex in init, loads mDataList for the current week or month, and then refreshes the chart.
 * A button click changes mKeyIndex and the unit label, then calls only refreshChart, not
 * refreshDataList. The button backgrounds and text colors are built in code as state lists, so a
 * pressed or selected button shows filled with the primary color and white text.
 */
package com.bc.conmo.weigh.ui.baby;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.data.BabyUserData;
import com.bc.conmo.weigh.data.BabyWeightData;
import com.bc.conmo.weigh.ui.base.fragment.BaseRecordChartFragment;
import com.norrilor.lib.utils.ButtonUtils;

import java.util.ArrayList;

/**
 * 宝宝数据图表界面
 */
public class BabyRecordChartFragment extends BaseRecordChartFragment<BabyUserData, BabyWeightData>
        implements View.OnClickListener {

    /**
     * The three segment buttons: button1, button2 and button3 map to mKeySet indices 0, 1 and 2.
     */
    private TextView mButton1;
    private TextView mButton2;
    private TextView mButton3;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_record_chart_baby;
    }

    @Override
    protected void findViews(View view) {
        super.findViews(view);

        mButton1 = (TextView) view.findViewById(R.id.button1);
        mButton2 = (TextView) view.findViewById(R.id.button2);
        mButton3 = (TextView) view.findViewById(R.id.button3);
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);

        mBarTitle.setText(R.string.baby_record);
    }

    @Override
    protected void init(View view) {
        super.init(view);

        // mUserData must be set before refreshDataList runs, because the queries read its account
        // and user ids.
        mUserData = mActivity.getAppManager().getBabyUser();
        // The key order must match the mKeyIndex values set in onClick: 0 is weight, 1 is body
        // length and 2 is head circumference.
        mKeySet = new String[]{
                "weight",
                "body_length",
                "head_circumference"
        };

        // The corner radii join the three buttons into one bar: the first button has rounded outer
        // left corners, the middle one is square, and the last has rounded outer right corners.
        mButton1.setBackground(getStateListDrawable(getLeftRadii(), GradientDrawable.LINEAR_GRADIENT));
        mButton2.setBackground(getStateListDrawable(getCenterRadii(), GradientDrawable.LINEAR_GRADIENT));
        mButton3.setBackground(getStateListDrawable(getRightRadii(), GradientDrawable.SWEEP_GRADIENT));

        mButton1.setTextColor(getColorStateList());
        mButton2.setTextColor(getColorStateList());
        mButton3.setTextColor(getColorStateList());

        mButton1.setOnClickListener(this);
        mButton2.setOnClickListener(this);
        mButton3.setOnClickListener(this);

        // The selected state drives both the filled background and the white text from the state
        // lists built below.
        mButton1.setSelected(true);
        //设置默认选中体重
        mKeyIndex = 0;

        //初始化界面文字
        mWeightItemText.setText(switchBabyUnitText());

        // mDataList is loaded for the current indicator and date before the chart is refreshed.
        refreshDataList();
        refreshChart();
    }

    @Override
    public void onClick(View view) {
        // When ButtonUtils reports a fast double click for this view id, the tap is ignored and
        // the selection stays as it was.
        if (ButtonUtils.isFastDoubleClick(view.getId())) {
            return;
        }

        // All three are cleared first so that exactly one is selected after the switch; an unknown
        // id would leave none selected while mKeyIndex keeps its old value.
        mButton1.setSelected(false);
        mButton2.setSelected(false);
        mButton3.setSelected(false);

        switch (view.getId()) {
            case R.id.button1: {
                mButton1.setSelected(true);
                //设置选中体重
                mKeyIndex = 0;
            }
            break;
            case R.id.button2: {
                mButton2.setSelected(true);
                //设置选中体长
                mKeyIndex = 1;
            }
            break;
            case R.id.button3: {
                mButton3.setSelected(true);
                //设置选中头围
                mKeyIndex = 2;
            }
            break;
            default:
                break;
        }

        //更新界面体重单位
        mWeightItemText.setText(switchBabyUnitText());

        //重新加载图表数据并刷新
        refreshChart();
    }

    @Override
    protected void refreshDataList() {
        // IndicatorWeek queries a week and IndicatorMonth a month. Any other value gives an empty
        // list, so mDataList is never null.
        switch (mIndicator) {
            case IndicatorWeek: {
                // Both queries are keyed by the current baby's account and user ids and anchored
                // on mSelectedDate.
                mDataList = mActivity.getDatabaseManager()
                        .queryBabyWeightInWeek(mUserData.getAccountId(), mUserData.getUserId(), mSelectedDate);
            }
            break;
            case IndicatorMonth: {
                mDataList = mActivity.getDatabaseManager()
                        .queryBabyWeightInMonth(mUserData.getAccountId(), mUserData.getUserId(), mSelectedDate);
            }
            break;
            default:
                mDataList = new ArrayList<>();
                break;
        }
    }

    @Override
    protected void replaceCalendarFragment() {
        // Switches to the calendar view through the activity, tagged with the class name.
        mActivity.replaceNewFragment(new BabyRecordCalendarFragment(), "BabyRecordCalendarFragment");
    }


    /**
     * A StateListDrawable uses the first entry whose states match, so pressed is checked before
     * selected, and the empty-state default must stay last. Each entry gets its own
     * GradientDrawable.
     */
    private Drawable getStateListDrawable(float[] radii, int gradient) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, getSelectedDrawable(radii, gradient));
        drawable.addState(new int[]{android.R.attr.state_selected}, getSelectedDrawable(radii, gradient));
        drawable.addState(new int[]{}, getDefaultDrawable(radii, gradient));

        return drawable;
    }

    /**
     * The two arrays are parallel: colors[i] applies to states[i], giving white for pressed or
     * selected and gray otherwise. As with the drawables, the empty state must stay last.
     */
    private ColorStateList getColorStateList() {
        int[] colors = new int[]{
                Color.WHITE,
                Color.WHITE,
                Color.parseColor("#535252"),
        };
        int[][] states = new int[3][];
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[]{android.R.attr.state_selected};
        states[2] = new int[]{};

        return new ColorStateList(states, colors);
    }

    /**
     * Filled with the primary color and outlined by a 1 dp stroke of the same color.
     */
    private Drawable getSelectedDrawable(float[] radii, int gradient) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(getColorPrimary());
        drawable.setStroke(dp2px(1), getColorPrimary());
        drawable.setCornerRadii(radii);
        drawable.setGradientType(gradient);

        return drawable;
    }

    /**
     * Same shape as the selected drawable, but no fill color is set, so only the 1 dp
     * primary-colored outline is drawn.
     */
    private Drawable getDefaultDrawable(float[] radii, int gradient) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(dp2px(1), getColorPrimary());
        drawable.setCornerRadii(radii);
        drawable.setGradientType(gradient);

        return drawable;
    }

    /**
     * setCornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
     * bottom-left; here only the two left corners get a 6 dp radius.
     */
    private float[] getLeftRadii() {
        return new float[]{
                dp2px(6), dp2px(6),
                0, 0,
                0, 0,
                dp2px(6), dp2px(6)};
    }

    /**
     * All radii are zero, which gives square corners for the middle segment.
     */
    private float[] getCenterRadii() {
        return new float[]{
                0, 0,
                0, 0,
                0, 0,
                0, 0};
    }

    /**
     * Only the top-right and bottom-right pairs get 6 dp, mirroring getLeftRadii.
     */
    private float[] getRightRadii() {
        return new float[]{
                0, 0,
                dp2px(6), dp2px(6),
                dp2px(6), dp2px(6),
                0, 0};
    }
}
