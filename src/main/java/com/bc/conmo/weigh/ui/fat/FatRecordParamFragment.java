/*
 * Shows a measurement report for one FatWeightData record passed as a Parcelable argument. init
 * reads the record and a flag, writes the measure time, and then adds one row for each key in
 * AppKeys.Keys whose value is nonzero. Each row holds a label and, for keys
 * AppKeys.showParamDialog accepts, an estimate view. The flag decides back navigation: 0 returns
 * to the record calendar, and any other value defers to the base fragment.
 */
package com.bc.conmo.weigh.ui.fat;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.custom.ParamEstimateBuilder;
import com.bc.conmo.weigh.data.AppManager;
import com.bc.conmo.weigh.data.FatWeightData;
import com.bc.conmo.weigh.standard.ValueRange;
import com.bc.conmo.weigh.ui.base.fragment.BaseFragment;
import com.bc.conmo.weigh.ui.common.RecordActivity;
import com.bc.conmo.weigh.utils.AppKeys;
import com.bc.conmo.weigh.utils.AppLanguage;
import com.bc.conmo.weigh.utils.AppUnit;
import com.bc.conmo.weigh.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FatRecordParamFragment extends BaseFragment<RecordActivity> {

    /**
     * Argument keys written by the two factories and read in init.
     */
    private static final String ExtraData = "ExtraData";
    private static final String ExtraFlag = "ExtraFlag";

    /**
     * 0 when created by the one-argument factory, because init reads ExtraFlag with a default of
     * 0.
     */
    private int mFlag;
    private TextView timeText;
    private LinearLayout mLinear;
    private FatWeightData mWeightData;

    /**
     * Sets no flag, so back navigation from this instance goes to FatRecordCalendarFragment.
     */
    public static FatRecordParamFragment newInstance(FatWeightData weightData) {
        FatRecordParamFragment fragment = new FatRecordParamFragment();
        Bundle args = new Bundle();
        args.putParcelable(ExtraData, weightData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A nonzero flag makes back defer to BaseFragment.onBackPressed; passing 0 behaves like the
     * one-argument factory.
     */
    public static FatRecordParamFragment newInstance(FatWeightData weightData, int flag) {
        FatRecordParamFragment fragment = new FatRecordParamFragment();
        Bundle args = new Bundle();
        args.putParcelable(ExtraData, weightData);
        args.putInt(ExtraFlag, flag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_record_param_fat;
    }

    @Override
    protected void findViews(View v) {
        timeText = v.findViewById(R.id.measure_time);
        mLinear = v.findViewById(R.id.linear);
    }

    @Override
    protected void initToolbar(View v) {
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        // The toolbar's own title is cleared so only bar_title's text is shown.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon delegates to the activity's back handling rather than
                // closing the fragment directly.
                getActivity().onBackPressed();
            }
        });
        TextView barTitle = v.findViewById(R.id.bar_title);
        barTitle.setText(R.string.measured_report);
    }

    @Override
    protected void init(View v) {
        super.init(v);
        // The record must be read before refreshMeasureTime and refreshParams, which both read
        // mWeightData.
        mWeightData = getArguments().getParcelable(ExtraData);
        mFlag = getArguments().getInt(ExtraFlag, 0);

        refreshMeasureTime();
        refreshParams();
    }

    private void refreshMeasureTime() {
        // Formats with the locale from the app's configuration, whereas the calendar list formats
        // its times with Locale.getDefault().
        Locale locale = AppLanguage.getCurrentLocale(getResources().getConfiguration());
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.measure_time_pattern),
                locale);
        // Seconds become milliseconds; the long literal keeps the multiplication in long range.
        String text = sdf.format(new Date(mWeightData.getMeasuredTime() * 1000L));
        timeText.setText(text);
    }

    /**
     * Rows follow AppKeys.Keys order, and a key whose value is exactly 0 gets no row. Rows are
     * appended to mLinear without clearing it first, so each call adds a further set.
     */
    public void refreshParams() {
        int length = AppKeys.Keys.length;
        for (int i = 0; i < length; i++) {
            String key = AppKeys.Keys[i];
            if (mWeightData.getWeightValue(key) != 0) {
                View view = getParamView(key, mWeightData.getWeightValue(key));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Leaves a 4dp gap below each row.
                params.setMargins(0, 0, 0, dp2px(4));
                view.setLayoutParams(params);
                mLinear.addView(view);
            }
        }
    }

    private View getParamView(String key, float value) {
        // Inflated with a null parent, so the layout's root parameters are not applied;
        // refreshParams sets LayoutParams on the returned view instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_record_param, null);
        TextView tv = view.findViewById(R.id.text);
        // The label text is passed through AppUtils.fromHtml, so any markup in the string
        // resources is rendered rather than shown literally.
        tv.setText(AppUtils.fromHtml(switchParamText(key, value)));
        FrameLayout frame = view.findViewById(R.id.param_estimate);
        // Keys that showParamDialog rejects get GONE, so the empty frame takes no space in the
        // row.
        if (AppKeys.showParamDialog(key)) {
            frame.setVisibility(View.VISIBLE);
            // Uses the record's own weight and company rather than current values; unlike the
            // dialog it sets no corners and sets a grey estimate colour.
            ParamEstimateBuilder builder = new ParamEstimateBuilder(getContext(),
                    AppManager.getInstance().getFatUser(),
                    key,
                    value,
                    mWeightData.getWeight(),
                    ValueRange.isOtherRange(mWeightData.getCompany()));
            builder.setEstimateColor(Color.parseColor("#888888"));
            frame.addView(builder.create());
        } else {
            frame.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Builds "label + colon resource + value" for known keys and returns "" for any other key.
     * Weight-like keys go through getWeightTextWithUnit. fat, muscle and moisture use one decimal
     * plus "%", bmr uses no decimals plus "Kcal", bmi uses one decimal, and visceral_fat,
     * obesity_level and body_age use no decimals.
     */
    protected String switchParamText(String key, float value) {
        String text = "";
        switch (key) {
            case "weight":
                text += getString(R.string.weight);
                text += getString(R.string.colon);
                text += AppUnit.getWeightTextWithUnit(1, value);
                break;
            case "fat":
                text += getString(R.string.fat);
                text += getString(R.string.colon);
                text += AppUnit.patternString("%1$.1f%2$s", value, "%");
                break;
            case "muscle":
                text += getString(R.string.muscle);
                text += getString(R.string.colon);
                text += AppUnit.patternString("%1$.1f%2$s", value, "%");
                break;
            case "moisture":
                text += getString(R.string.moisture);
                text += getString(R.string.colon);
                text += AppUnit.patternString("%1$.1f%2$s", value, "%");
                break;
            case "bmr":
                text += getString(R.string.bmr);
                text += getString(R.string.colon);
                text += AppUnit.patternString("%1$.0f%2$s", value, "Kcal");
                break;
            case "bmi":
                text += getString(R.string.bmi);
                text += getString(R.string.colon);
                text += AppUnit.patternString("%.1f", value);
                break;
            case "bone":
                text += getString(R.string.bone);
                text += getString(R.string.colon);
                text += AppUnit.getWeightTextWithUnit(1, value);
                break;
            case "protein":
                text += getString(R.string.protein);
                text += getString(R.string.colon);
                text += AppUnit.getWeightTextWithUnit(1, value);
                break;
            case "skeletal_muscle":
                text += getString(R.string.skeletal_muscle);
                text += getString(R.string.colon);
                text += AppUnit.getWeightTextWithUnit(1, value);
                break;
            case "muscle_control":
                text += getString(R.string.muscle_control);
                text += getString(R.string.colon);
                text += AppUnit.getWeightTextWithUnit(1, value);
                break;
            case "weight_control":
                text += getString(R.string.weight_control);
                text += getString(R.string.colon);
                text += AppUnit.getWeightTextWithUnit(1, value);
                break;
            case "standard_weight":
                text += getString(R.string.standard_weight);
                text += getString(R.string.colon);
                text += AppUnit.getWeightTextWithUnit(1, value);
                break;
            case "fat_mass":
                text += getString(R.string.fat_mass);
                text += getString(R.string.colon);
                text += AppUnit.getWeightTextWithUnit(1, value);
                break;
            case "fat_free_mass":
                text += getString(R.string.fat_free_mass);
                text += getString(R.string.colon);
                text += AppUnit.getWeightTextWithUnit(1, value);
                break;
            case "visceral_fat":
                text += getString(R.string.visceral_fat);
                text += getString(R.string.colon);
                text += AppUnit.patternString("%.0f", value);
                break;
            case "obesity_level":
                text += getString(R.string.obesity_level);
                text += getString(R.string.colon);
                text += AppUnit.patternString("%.0f", value);
                break;
            case "body_age":
                text += getString(R.string.body_age);
                text += getString(R.string.colon);
                text += AppUnit.patternString("%.0f", value);
                break;
        }
        return text;
    }

    @Override
    public boolean onBackPressed() {
        // With flag 0, back swaps in the calendar and consumes the event; any other flag defers to
        // the base fragment's handling.
        if (mFlag == 0) {
            mActivity.replaceNewFragment(new FatRecordCalendarFragment(),
                    "FatRecordCalendarFragment");
            return true;
        }
        else {
            return super.onBackPressed();
        }
    }

    private boolean isNeedMargin(String key) {
        return !AppKeys.showParamDialog(key) || key.equals("bmi");
    }

}
