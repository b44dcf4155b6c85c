/*
 * Shows the selected baby user's latest weighing next to age- and gender-based reference ranges
 * for weight, body length and head circumference. It also offers user switching, drawer navigation
 * and number pickers for entering length and head size. onResume and a user-item click run the
 * same fixed sequence: load the user and list, compute the ranges, configure the three
 * FatParamEstimateView panels with placeholder values, load the last record, then draw length,
 * head and the summary text. The order matters because the panels and summary read rangeWeight,
 * rangeHeight and rangeHeadLength, and the length and head lines read mHeight and mHeadLength.
 * Those fields are only settled by displayLastWeightData, by its cache fallback, or by the
 * pickers.
 */
package com.bc.conmo.weigh.ui.baby;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.NumberPicker;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.adapter.UserRecyclerAdapter;
import com.bc.conmo.weigh.data.BabyUserData;
import com.bc.conmo.weigh.data.BabyWeightData;
import com.bc.conmo.weigh.standard.ValueLevel;
import com.bc.conmo.weigh.standard.ValueRange;
import com.bc.conmo.weigh.ui.base.fragment.BaseScaleFragment;
import com.bc.conmo.weigh.utils.AppUnit;
import com.bc.conmo.weigh.utils.AppUtils;
import com.bc.conmo.weigh.view.FatParamEstimateView;
import com.norrilor.lib.utils.ButtonUtils;
import com.norrilor.lib.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Locale;

public class BabyScaleFragment extends BaseScaleFragment<BabyUserData, BabyWeightData>
        implements View.OnClickListener{

    // 动画时长
    private static final int Duration = 400;

    /**
     * Parallel to navTitles, so index i supplies the icon and title of drawer item i, and
     * mDrawerClick dispatches positions 0 to 3 in this same order; reordering one array without
     * the other and the switch mismatches the menu.
     */
    private int[] navIcons = {R.drawable.ic_user_manager, R.drawable.ic_device_manager,
            R.drawable.ic_record, R.drawable.ic_setting};
    private int[] navTitles = {R.string.user_manager, R.string.device_manager,
            R.string.baby_record, R.string.system_setting};

    /**
     * Hidden when the user has no stored weighing and shown with the record's time otherwise.
     */
    private TextView mTextMeasureTime;

    /**
     * Text lines filled on each refresh; the length and head lines are also click targets that
     * open the pickers.
     */
    private TextView mTextAge;
    private TextView mTextWeight;
    private TextView mTextHeight;
    private TextView mTextHeadCircumference;
    private TextView mTextDescribe;

    // Fpe1
    private RelativeLayout relative1;
    /**
     * Arrow icon for the first panel; it is rotated to -180 degrees when its panel opens and back
     * to 0 when it closes.
     */
    private ImageView help1;
    private FatParamEstimateView fpe1;

    // Fpe2
    private RelativeLayout relative2;
    /**
     * Same role as help1 for the length panel.
     */
    private ImageView help2;
    private FatParamEstimateView fpe2;

    // Fpe3
    private RelativeLayout relative3;
    /**
     * Same role as help1 for the head-circumference panel.
     */
    private ImageView help3;
    private FatParamEstimateView fpe3;

    // 不同数据对应的范围值
    private float[] rangeWeight;
    /**
     * Like rangeWeight, these arrays come from ValueRange in updateRange and are read as [min,
     * max] at indices 0 and 1, in kg for weight and cm for lengths; they are null until
     * updateRange has run once.
     */
    private float[] rangeHeight;
    private float[] rangeHeadLength;
    // 身长/头长，用于估算
    private float mHeight = 0;
    /**
     * Stored in cm; 0 means unknown, which makes the length or head line show a grey prompt and
     * suppresses the summary text.
     */
    private float mHeadLength = 0;


    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_scale_baby;
    }

    /**
     * The base class binds its own views first; the ids here must exist in fragment_scale_baby.
     */
    @Override
    protected void findViews(View view) {
        super.findViews(view);
        mTextMeasureTime = view.findViewById(R.id.last_measure_time);

        mTextAge = view.findViewById(R.id.baby_age);
        mTextWeight = view.findViewById(R.id.baby_weight);
        mTextHeight = view.findViewById(R.id.baby_height);
        mTextHeadCircumference = view.findViewById(R.id.baby_head_length);
        mTextDescribe = view.findViewById(R.id.data_describe);

        relative1 = view.findViewById(R.id.relative1);
        relative2 = view.findViewById(R.id.relative2);
        relative3 = view.findViewById(R.id.relative3);

        help1 = view.findViewById(R.id.help1);
        help2 = view.findViewById(R.id.help2);
        help3 = view.findViewById(R.id.help3);

        fpe1 = view.findViewById(R.id.fpe_weight);
        fpe2 = view.findViewById(R.id.fpe_height);
        fpe3 = view.findViewById(R.id.fpe_head_length);
    }

    /**
     * Runs the base setup before the drawer and widget setup, which rely on base-class helpers
     * such as refreshNavigationItem and the user list.
     */
    @Override
    protected void init(View view) {
        super.init(view);
        initDrawer();
        initOthers();
    }

    /**
     * Loads the four drawer entries from the parallel arrays and routes their clicks to
     * mDrawerClick.
     */
    private void initDrawer() {
        refreshNavigationItem(navIcons, navTitles);
        setOnDrawerClickListener(mDrawerClick);
    }

    /**
     * Wires click handling, the scale background, help layout and the three collapsible panels,
     * then opens all panels once.
     */
    private void initOthers() {
        switchScaleBackByAppTheme("Baby" + "AppTheme", R.style.AppGreenTheme);

        mTextHeight.setOnClickListener(this);
        mTextHeadCircumference.setOnClickListener(this);

        setOnUserItemClickListener(mUserItemClick);

        refreshWeightViewRange(25);
        refreshHelpView(R.layout.layout_scale_help_fat);

        // Toggles the weight panel: a visible panel rotates its arrow back and slides out,
        // becoming GONE only when the animation ends; a GONE panel is made visible first so the
        // slide-in can be seen. A panel left INVISIBLE matches neither branch and ignores the
        // click.
        relative1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fpe1.getVisibility() == View.VISIBLE) {
                    antiClockwiseAnimator(help1);
                    hideAnimator(fpe1);
                }else if (fpe1.getVisibility() == View.GONE){
                    fpe1.setVisibility(View.VISIBLE);
                    clockwiseAnimator(help1);
                    showAnimator(fpe1);
                }
            }
        });

        // Same toggle logic for the length panel and its arrow.
        relative2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fpe2.getVisibility() == View.VISIBLE) {
                    antiClockwiseAnimator(help2);
                    hideAnimator(fpe2);
                }else if (fpe2.getVisibility() == View.GONE){
                    fpe2.setVisibility(View.VISIBLE);
                    clockwiseAnimator(help2);
                    showAnimator(fpe2);
                }
            }
        });

        // Same toggle logic for the head-circumference panel and its arrow.
        relative3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fpe3.getVisibility() == View.VISIBLE) {
                    antiClockwiseAnimator(help3);
                    hideAnimator(fpe3);
                }else if (fpe3.getVisibility() == View.GONE){
                    fpe3.setVisibility(View.VISIBLE);
                    clockwiseAnimator(help3);
                    showAnimator(fpe3);
                }
            }
        });

        // Every panel starts expanded with its arrow turned; if the panel has not been measured
        // yet, getMeasuredWidth returns 0, so only the fade has any visible effect.
        fpe1.setVisibility(View.VISIBLE);
        clockwiseAnimator(help1);
        showAnimator(fpe1);

        fpe2.setVisibility(View.VISIBLE);
        clockwiseAnimator(help2);
        showAnimator(fpe2);

        fpe3.setVisibility(View.VISIBLE);
        clockwiseAnimator(help3);
        showAnimator(fpe3);
    }

    /**
     * Everything is reloaded on each resume so edits made in other screens, such as user or record
     * changes, appear here; the step order follows the dependency chain described for the class.
     */
    @Override
    public void onResume() {
        super.onResume();
        initUser();
        refreshNickname();
        refreshIcon();
        refreshAgeText();
        updateRange();
        refreshFpe();
        displayLastWeightData();
        refreshHeightAndHead();
        refreshDescribe();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reads the current baby user from the app manager, then the user list for its account, and
     * rebuilds the adapter items. Real users keep the same index as in mUserList, and the "add
     * user" entry, which has no user id, is appended last.
     */
    private void initUser() {
        mUserData = mActivity.getAppManager().getBabyUser();

        mUserList = mActivity.getDatabaseManager().queryBabyUsers(
                mUserData.getAccountId(), mUserData.getUserId());

        final ArrayList<UserRecyclerAdapter.UserItem> datas = new ArrayList<>();
        UserRecyclerAdapter.UserItem item;
        for (BabyUserData userData : mUserList) {
            item = new UserRecyclerAdapter.UserItem(userData.getIconUri(),
                    userData.getNickname(), userData.getUserId());
            datas.add(item);
        }
        // add "add user"
        datas.add(new UserRecyclerAdapter.UserItem("", getString(R.string.add_user)));

        // refresh recycler
        refreshUserAdapter(datas);
    }

    /**
     * The two getMonthAge entries fill the age pattern in order; updateRange multiplies the first
     * by 12 and adds the second, so they act as years and months.
     */
    private void refreshAgeText() {
        String ageStr = String.format(Locale.getDefault(),
                getString(R.string.baby_age_pattern),
                mUserData.getMonthAge()[0], mUserData.getMonthAge()[1]);
        mTextAge.setText(ageStr);
    }

    private void refreshHeightAndHead() {
        refreshHeight();
        refreshHeadLength();
    }

    /**
     * A zero length shows the grey edit prompt and leaves the length panel at the 0 placeholder
     * set by refreshFpe. Otherwise the text is formatted in the current length unit, and the panel
     * gets the value and the face icon for its range level.
     */
    private void refreshHeight() {
        boolean isWarning = mHeight == 0;
        String heightText;
        if (isWarning) {
            heightText = "<font color=\"#999999\">"
                    + getString(R.string.please_edit_height) + "</font>";
        }else {
            heightText = AppUnit.getLengthTextWithUnit(getString(R.string.baby_height)
                            + getString(R.string.colon),
                    1, mHeight);
        }
        mTextHeight.setText(AppUtils.fromHtml(heightText));

        if (!isWarning) {
            fpe2.setRange(rangeHeight, mHeight);

            int level = ValueLevel.getRangeLevel(mHeight, rangeHeight);
            int icon;
            // This maps the range level to a face icon. Below range (0) gives FaceNo, within range
            // (1) FaceSmile, above range (2) FaceSad, and any other level falls back to FaceSmile.
            switch (level) {
                case 0:
                    icon = FatParamEstimateView.FaceNo;
                    break;
                case 1:
                    icon = FatParamEstimateView.FaceSmile;
                    break;
                case 2:
                    icon = FatParamEstimateView.FaceSad;
                    break;
                default:
                    icon = FatParamEstimateView.FaceSmile;
                    break;
            }
            fpe2.setFaceIcon(icon);
            fpe2.invalidate();
        }
    }

    /**
     * Mirrors refreshHeight for head circumference: a zero value shows a prompt, otherwise the
     * value, panel position and face icon are set; the level-to-face mapping is the same as for
     * length.
     */
    private void refreshHeadLength() {
        boolean isWarning = mHeadLength == 0;
        String headText;
        if (isWarning) {
            headText = "<font color=\"#999999\">"
                    + getString(R.string.please_edit_head_length) + "</font>";
        }else {
            headText = AppUnit.getLengthTextWithUnit(getString(R.string.baby_head_length)
                            + getString(R.string.colon),
                    1, mHeadLength);
        }
        mTextHeadCircumference.setText(AppUtils.fromHtml(headText));

        if (!isWarning) {
            fpe3.setRange(rangeHeadLength, mHeadLength);

            // Level 0 gives FaceNo, 1 gives FaceSmile, 2 gives FaceSad, and any other level falls
            // back to FaceSmile.
            int level = ValueLevel.getRangeLevel(mHeadLength, rangeHeadLength);
            int icon;
            switch (level) {
                case 0:
                    icon = FatParamEstimateView.FaceNo;
                    break;
                case 1:
                    icon = FatParamEstimateView.FaceSmile;
                    break;
                case 2:
                    icon = FatParamEstimateView.FaceSad;
                    break;
                default:
                    icon = FatParamEstimateView.FaceSmile;
                    break;
            }
            fpe3.setFaceIcon(icon);
            fpe3.invalidate();
        }

    }

    /**
     * Converts the age to total months for the range lookups; for example, an age of {1, 3} gives
     * 1 × 12 + 3 = 15 months, looked up together with the user's gender.
     */
    private void updateRange() {
        int months = mUserData.getMonthAge()[0] * 12 + mUserData.getMonthAge()[1];
        rangeWeight = ValueRange.getBabyWeightRange(months, mUserData.getGender());
        rangeHeight = ValueRange.getBabyHeightRange(months, mUserData.getGender());
        rangeHeadLength = ValueRange.getBabyHeadCircleRange(months, mUserData.getGender());
    }

    /**
     * Applies the same labels, segment weights and colors to all three panels. The three arrays
     * are index-aligned: weight 0.25 goes with near_standard, 0.5 with standard and 0.25 with
     * vigilant. Each panel's value is set to 0 here; the real values arrive later from
     * displayLastWeightData and refreshHeightAndHead.
     */
    private void refreshFpe() {
        final String[] estimates = ValueLevel.getWeightLevelStrArr(getContext());
        final float[] weights = new float[]{0.25f, 0.5f, 0.25f};
        final int[] colors = new int[]{
                getContext().getResources().getColor(R.color.near_standard),
                getContext().getResources().getColor(R.color.standard),
                getContext().getResources().getColor(R.color.vigilant)};
        final int valuePattern = FatParamEstimateView.ShowFloat;

        // 体重
        final String weightUnit = "Kg";
        // 身高/头围
        final String lengthUnit = "cm";

        fpe1.setRange(rangeWeight, 0);
        fpe1.setEstimates(estimates);
        fpe1.setWeights(weights);
        fpe1.setColors(colors);
        fpe1.setValuePattern(valuePattern);
        fpe1.setValueUnit(weightUnit);

        fpe2.setRange(rangeHeight, 0);
        fpe2.setEstimates(estimates);
        fpe2.setWeights(weights);
        fpe2.setColors(colors);
        fpe2.setValuePattern(valuePattern);
        fpe2.setValueUnit(lengthUnit);

        fpe3.setRange(rangeHeadLength, 0);
        fpe3.setEstimates(estimates);
        fpe3.setWeights(weights);
        fpe3.setColors(colors);
        fpe3.setValuePattern(valuePattern);
        fpe3.setValueUnit(lengthUnit);
    }

    /**
     * Loads the most recent stored weighing for the current user into mWeightData, which
     * refreshDescribe also reads.
     */
    private void displayLastWeightData() {
        mWeightData = mActivity.getDatabaseManager().queryLastBabyWeight(
                mUserData.getAccountId(), mUserData.getUserId());

        // With no record, length and head are cleared, the weight line shows a grey "not measured"
        // text and the big weight view shows "0"; the weight panel keeps its 0 placeholder.
        if (mWeightData == null) {
            mHeight = 0;
            mHeadLength = 0;

            mTextMeasureTime.setVisibility(View.GONE);
            String weightStr = "<font color=\"#999999\">"
                    + getString(R.string.have_not_measured) + "</font>";
            mTextWeight.setText(AppUtils.fromHtml(weightStr));

            refreshWeightView("0", AppUnit.getWeightUnitText(AppUnit.Weight));

        }else {
            // Length and head come from the record itself; either may be 0 and is then filled from
            // the cache below.
            mHeight = mWeightData.getBodyLength();
            mHeadLength = mWeightData.getHeadCircumference();

            mTextMeasureTime.setVisibility(View.VISIBLE);
            // The stored time is in seconds, so it is multiplied by 1000 for the millisecond-based
            // formatter; 1000L keeps the product in long arithmetic.
            mTextMeasureTime.setText(TimeUtils.patternTimeStr(getString(R.string.measure_time_pattern),
                    mWeightData.getMeasuredTime() * 1000L));

            String weightStr = AppUnit.getWeightTextWithUnit(getString(R.string.baby_weight)
                            + getString(R.string.colon),
                    3, mWeightData.getWeight(), false);
            mTextWeight.setText(AppUtils.fromHtml(weightStr));

            fpe1.setRange(rangeWeight, mWeightData.getWeight());

            // Same level-to-face mapping as for length and head.
            int level = ValueLevel.getRangeLevel(mWeightData.getWeight(), rangeWeight);
            int icon;
            switch (level) {
                case 0:
                    icon = FatParamEstimateView.FaceNo;
                    break;
                case 1:
                    icon = FatParamEstimateView.FaceSmile;
                    break;
                case 2:
                    icon = FatParamEstimateView.FaceSad;
                    break;
                default:
                    icon = FatParamEstimateView.FaceSmile;
                    break;
            }
            fpe1.setFaceIcon(icon);
            fpe1.invalidate();

            refreshWeightView(AppUnit.getWeightText(3, mWeightData.getWeight()),
                    AppUnit.getWeightUnitText(AppUnit.Weight));
        }

        // The user id makes the cache keys per user, so switching babies never shows another
        // baby's cached values.
        final String uid = String.valueOf(mUserData.getUserId());

        // 当身长/头围等未测量时，通过缓存显示
        mHeight = mHeight == 0 ? mAppSharedPref.getFloat("LastBabyHeight" + uid, 0) : mHeight;
        mHeadLength = mHeadLength == 0 ? mAppSharedPref.getFloat("LastBabyHeadLength" + uid, 0) : mHeadLength;
    }

    /**
     * Builds the summary only when weight, length and head are all known. It starts with a
     * sentence chosen by the weight level and then adds the three reference ranges, converted into
     * the user's current units.
     */
    private void refreshDescribe() {
        // 体重预览，体重未测量则肯定不显示
        float weight = mWeightData == null ? 0 : mWeightData.getWeight();
        // 有一个值为0，则什么都不显示
        if (mHeight == 0 || mHeadLength == 0 || weight == 0) {
            mTextDescribe.setVisibility(View.INVISIBLE);
            return;
        }

        StringBuilder descBuilder = new StringBuilder();
        // 体重
        final int weightLevel = ValueLevel.getRangeLevel(weight, rangeWeight);
        // Level 0 selects the first weight sentence, level 1 the second, and any other level the
        // third.
        if (weightLevel == 0) {
            descBuilder.append(getString(R.string.baby_describe_weight1));
        }else if(weightLevel == 1){
            descBuilder.append(getString(R.string.baby_describe_weight2));
        }else {
            descBuilder.append(getString(R.string.baby_describe_weight3));
        }
        descBuilder.append(getString(R.string.baby_describe_other1));
        final String format1 = getString(R.string.baby_describe_format1);
        // [min, max]，单位Kg
        float weightMin = rangeWeight[0];
        float weightMax = rangeWeight[1];
        // min/max转成当前体重单位
        weightMin = AppUnit.applyConvertWeightFromKg(weightMin, AppUnit.Weight);
        weightMax = AppUnit.applyConvertWeightFromKg(weightMax, AppUnit.Weight);
        // 拼接
        descBuilder.append(AppUtils.formatString(
                format1, weightMin, AppUnit.getWeightUnitText(AppUnit.Weight),
                weightMax, AppUnit.getWeightUnitText(AppUnit.Weight)));

        // 身长
        final String format2 = getString(R.string.baby_describe_format2);
        // [min, max]，单位cm
        float lengthMin = rangeHeight[0];
        float lengthMax = rangeHeight[1];
        // min/max转成对应的英寸或厘米
        lengthMin = AppUnit.applyConvertLengthFromCm(lengthMin, AppUnit.Length);
        lengthMax = AppUnit.applyConvertLengthFromCm(lengthMax, AppUnit.Length);
        // 拼接
        descBuilder.append(AppUtils.formatString(
                format2, lengthMin, AppUnit.getLengthUnitText(AppUnit.Length),
                lengthMax, AppUnit.getLengthUnitText(AppUnit.Length)));

        // 头围
        final String format3 = getString(R.string.baby_describe_format3);
        // [min, max]，单位cm
        float headMin = rangeHeadLength[0];
        float headMax = rangeHeadLength[1];
        // min/max转成对应的英寸或厘米
        headMin = AppUnit.applyConvertLengthFromCm(headMin, AppUnit.Length);
        headMax = AppUnit.applyConvertLengthFromCm(headMax, AppUnit.Length);
        // 拼接
        descBuilder.append(AppUtils.formatString(
                format3, headMin, AppUnit.getLengthUnitText(AppUnit.Length),
                headMax, AppUnit.getLengthUnitText(AppUnit.Length)));

        mTextDescribe.setVisibility(View.VISIBLE);
        mTextDescribe.setText(descBuilder.toString());
    }

    /**
     * Positions 0 to 3 are the navTitles entries in order.
     */
    private OnDrawerClickListener mDrawerClick = new OnDrawerClickListener() {
        @Override
        public void onClick(View view, int position) {
            switch (position) {
                // Negative positions are not menu items. DRAWER_SIGN_IN and DRAWER_SIGN_EXIT switch
                // the drawer sign on and off.
                case DRAWER_SIGN_IN:
                    refreshDrawerSign(true);
                    break;
                case DRAWER_SIGN_EXIT:
                    refreshDrawerSign(false);
                    break;
                case 0:// 用户管理
                    startUserManager();
                    break;
                case 1:// 秤管理
                    startDeviceManager();
                    break;
                case 2:// 记录
                    startRecord();
                    break;
                case 3:// 设置
                    startSystemSetting();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Switching users stores the chosen baby in the app manager and remembers its id under a key
     * prefixed with the scale name, then repeats the onResume refresh sequence so every dependent
     * value is recomputed for the new user.
     */
    private OnUserItemClickListener mUserItemClick = new OnUserItemClickListener() {
        @Override
        public void onItemClick(UserRecyclerAdapter.UserItem item, int position) {
            // The position indexes mUserList directly, which relies on initUser keeping real users
            // at the same indices in the adapter.
            mActivity.getAppManager().setBabyUser(mUserList.get(position));
            mAppSharedPref.edit().putInt(mActivity.getScale().concat("LastUser"), mUserList.get(position).getUserId()).apply();

            initUser();
            refreshNickname();
            refreshIcon();
            refreshAgeText();
            updateRange();
            refreshFpe();
            displayLastWeightData();
            refreshHeightAndHead();
            refreshDescribe();
        }

        @Override
        public void addNewUser() {
            startPersonalSet();
        }
    };

    /**
     * Clicks repeated too quickly on the same id are dropped, so a double tap cannot open two
     * pickers.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (ButtonUtils.isFastDoubleClick(id)) {
            return;
        }
        switch (id) {
            case R.id.baby_height:// 身长
                showHeightPicker();
                break;
            case R.id.baby_head_length:// 头围
                showHeadLengthPicker();
                break;
            default:
                break;
        }
    }

    /**
     * 选择身长
     */
    protected void showHeightPicker() {
        // The picker spans 40 to 150 cm, expressed in the current unit and truncated to whole
        // numbers, with a step of 0.1. With no known length it preselects the midpoint of the
        // reference range. The selection is rounded to one decimal; for example, 65.27 becomes
        // Math.round(652.7) = 653, then 65.3.
        AppUnit.LengthUnit unit = AppUnit.Length;
        int start = (int) AppUnit.applyConvertLengthFromCm(40, unit);
        int end = (int) AppUnit.applyConvertLengthFromCm(150, unit);
        float def = AppUnit.applyConvertLengthFromCm((rangeHeight[0]+rangeHeight[1])/2, unit);
        float currSelect = mHeight == 0 ? def : AppUnit.applyConvertLengthFromCm(mHeight, unit);
        float selected = Math.round(currSelect * 10) / 10f;

        NumberPicker picker = new NumberPicker(getActivity());
        picker.setOffset(3);
        picker.setRange(start, end, 0.1);
        picker.setLabel(AppUnit.getLengthUnitText(unit));
        picker.setSelectedItem(selected);
        picker.setOnNumberPickListener(new NumberPicker.OnNumberPickListener() {
            @Override
            public void onNumberPicked(int index, Number item) {
                // The picked number is in the display unit and is converted back to cm before it
                // is stored. It is cached per user under the key displayLastWeightData reads, and
                // only the length line and panel are redrawn.
                float cm = item.floatValue();
                mHeight = AppUnit.applyConvertLengthToCm(cm, AppUnit.Length);

                mAppSharedPref.edit().putFloat("LastBabyHeight"
                        + mUserData.getUserId(), mHeight).apply();
                refreshHeight();
            }
        });
        picker.setSubmitText(R.string.confirm);
        picker.setSubmitTextColor(getResources().getColor(R.color.colorText));
        picker.setCancelTextColor(getResources().getColor(R.color.colorText));
        picker.setTopLineColor(getColorPrimary());
        picker.setTopLineHeight(dp2px(1));
        picker.setPressedTextColor(getColorPrimary());
        picker.setDividerColor(getColorPrimary());
        picker.setTextColor(getColorPrimary());
        picker.setAnimationStyle(R.style.WindowAnimation_BottomSlide);
        picker.show();
    }

    /**
     * 选择头围
     */
    private void showHeadLengthPicker() {
        // Same scheme as the length picker over a 20 to 70 cm span, preselecting the midpoint of
        // the head-circumference reference range when no value is known.
        AppUnit.LengthUnit unit = AppUnit.Length;
        int start = (int) AppUnit.applyConvertLengthFromCm(20, unit);
        int end = (int) AppUnit.applyConvertLengthFromCm(70, unit);
        float def = AppUnit.applyConvertLengthFromCm((rangeHeadLength[0]+rangeHeadLength[1])/2, unit);
        float currSelect = mHeadLength == 0 ? def : AppUnit.applyConvertLengthFromCm(mHeadLength, unit);
        float selected = Math.round(currSelect * 10) / 10f;

        NumberPicker picker = new NumberPicker(getActivity());
        picker.setOffset(3);
        picker.setRange(start, end, 0.1);
        picker.setLabel(AppUnit.getLengthUnitText(unit));
        picker.setSelectedItem(selected);
        picker.setOnNumberPickListener(new NumberPicker.OnNumberPickListener() {
            @Override
            public void onNumberPicked(int index, Number item) {
                // Parsed from the item's text, converted to cm and cached under the per-user head
                // key, after which only the head line and panel are redrawn.
                float cm = Float.parseFloat(item.toString());
                mHeadLength = AppUnit.applyConvertLengthToCm(cm, AppUnit.Length);

                mAppSharedPref.edit().putFloat("LastBabyHeadLength"
                        + mUserData.getUserId(), mHeadLength).apply();
                refreshHeadLength();
            }
        });
        picker.setSubmitText(R.string.confirm);
        picker.setSubmitTextColor(getResources().getColor(R.color.colorText));
        picker.setCancelTextColor(getResources().getColor(R.color.colorText));
        picker.setTopLineColor(getColorPrimary());
        picker.setTopLineHeight(dp2px(1));
        picker.setPressedTextColor(getColorPrimary());
        picker.setDividerColor(getColorPrimary());
        picker.setTextColor(getColorPrimary());
        picker.setAnimationStyle(R.style.WindowAnimation_BottomSlide);
        picker.show();
    }

    /**
     * 顺时针旋转动画
     */
    private void clockwiseAnimator(final View target) {
        // Turns the arrow from 0 to -180 degrees over Duration milliseconds; it always starts from
        // 0, whatever the current angle.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(target, "rotation", 0, -180);
        AnimatorSet set = new AnimatorSet();
        set.play(rotation);
        set.setDuration(Duration);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();
    }

    /**
     * 逆时针旋转动画
     */
    private void antiClockwiseAnimator(final View target) {
        // The reverse of clockwiseAnimator, from -180 back to 0 degrees.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(target, "rotation", -180, 0);
        AnimatorSet set = new AnimatorSet();
        set.play(rotation);
        set.setDuration(Duration);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();
    }

    /**
     * Fades the view in while sliding it from one measured width to the right back to its place;
     * callers must make it VISIBLE first, because an alpha animation alone does not show a GONE
     * view.
     */
    private void showAnimator(final View target) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, "alpha", 0, 1);
        ObjectAnimator trans = ObjectAnimator.ofFloat(target, "translationX",
                target.getMeasuredWidth(), 0);

        AnimatorSet set = new AnimatorSet();
        set.play(alpha).with(trans);
        set.setDuration(Duration);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();
    }

    /**
     * Fades out and slides right, then sets GONE at the end so the layout closes the gap. The end
     * callback does the hiding, so the panel is only gone after the full Duration and not while
     * the slide is still running.
     */
    private void hideAnimator(final View target) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, "alpha", 1, 0);
        ObjectAnimator trans = ObjectAnimator.ofFloat(target, "translationX",
                0, target.getMeasuredWidth());

        AnimatorSet set = new AnimatorSet();
        set.play(alpha).with(trans);
        set.setDuration(Duration);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                target.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        set.start();
    }
}
