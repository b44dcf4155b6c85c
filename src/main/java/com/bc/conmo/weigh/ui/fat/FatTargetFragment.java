/*
 * Lets the user pick a target weight on a horizontal ruler and saves it on the current fat user.
 * init takes the midpoint of ValueRange.weightRange for the user's height, gender and birth date
 * as a standard weight in the display unit. That standard is the starting value when no target is
 * set, and the ruler spans half to double it. Targets are stored in kg, with 0 meaning unset.
 * refreshButton switches between the confirm button and the "already set" and cancel views.
 */
package com.bc.conmo.weigh.ui.fat;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.data.FatUserData;
import com.bc.conmo.weigh.standard.ValueRange;
import com.bc.conmo.weigh.ui.base.fragment.BaseFragment;
import com.bc.conmo.weigh.ui.common.TargetActivity;
import com.bc.conmo.weigh.utils.AppUnit;
import com.bc.conmo.weigh.view.HorizontalRule;
import com.norrilor.lib.log.Logger;
import com.norrilor.lib.utils.ButtonUtils;

public class FatTargetFragment extends BaseFragment<TargetActivity>
        implements HorizontalRule.OnDataValueChangedListener, View.OnClickListener {

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_target;
    }

    @Override
    protected void findViews(View v) {
        mRule = (HorizontalRule) v.findViewById(R.id.horizontalRule);
        mTargetValue = (TextView) v.findViewById(R.id.target_value);
        mStandardMin = (TextView) v.findViewById(R.id.standard_min);
        mStandardMax = (TextView) v.findViewById(R.id.standard_max);

        mConfirm = (Button) v.findViewById(R.id.target_confirm);
        mHaveBeenSet = (TextView) v.findViewById(R.id.target_have_been_set);
        mCancelSet = (TextView) v.findViewById(R.id.cancel_target_set);
    }

    @Override
    protected void initToolbar(View v) {
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mBarTitle = (TextView) v.findViewById(R.id.bar_title);
        mBarTitle.setText(R.string.target_weight);
    }

    @Override
    protected void init(View v) {
        super.init(v);
        mUserData = mActivity.getAppManager().getFatUser();
        float[] weightRange = ValueRange.weightRange(mUserData.getHeight(), mUserData.getGender(), mUserData.getBirthCalendar());
        // The midpoint is truncated to whole kg: a range of 55.2 to 74.6 gives 64.9, which becomes
        // 64.
        int standard = (int) ((weightRange[0] + weightRange[1]) / 2);
        standard = (int) AppUnit.applyConvertWeightFromKg(standard, AppUnit.Weight);
        mTarget = mUserData.getTargetWeight();
        // A stored target is in kg and is converted to the display unit. When unset, the converted
        // standard is used.
        mTarget = (mTarget == 0) ? standard : AppUnit.applyConvertWeightFromKg(mTarget, AppUnit.Weight);
        // Rounds to one decimal.
        mTarget = Math.round(mTarget * 10) / 10f;

        mConfirm.setBackground(getButtonBack());
        mConfirm.setOnClickListener(this);
        mCancelSet.setOnClickListener(this);

        mRule.setOnDataValueChangedListener(this);
        mRule.setColor(Color.parseColor("#535252"));
        mRule.setIndicatorColor(getColorPrimary());
        mRule.setCyclic(false);
        // Integer division: a standard of 65 gives a span from 32 to 130.
        mRule.setLabelRange(standard / 2, standard * 2);
        mRule.setSelectedValue(mTarget);
        Logger.d("Standard - " + standard + ", Range [" + (standard / 2) + ", " + (standard * 2) + "], " +
                "Target(kg) - " + mUserData.getTargetWeight() + ", Target - " + mTarget);

        mStandardMin.setText(AppUnit.getWeightTextWithUnit(2, weightRange[0]));
        mStandardMax.setText(AppUnit.getWeightTextWithUnit(2, weightRange[1]));

        mTargetValue.setText(AppUnit.patternString("%.1f", mTarget));
        // With no saved target, the confirm button is offered.
        refreshButton(mUserData.getTargetWeight() == 0);
    }

    private TextView mBarTitle;
    private FatUserData mUserData;
    private HorizontalRule mRule;
    private TextView mTargetValue, mStandardMin, mStandardMax;
    private Button mConfirm;
    private TextView mHaveBeenSet;
    private TextView mCancelSet;
    private float mTarget;

    @Override
    public void onDataValueChanged(HorizontalRule rule, float value) {
        // mTarget follows only settled values; onScrolling compares against it.
        mTarget = value;
        mTargetValue.setText(AppUnit.patternString("%.1f", value));
    }

    @Override
    public void onScrolling(HorizontalRule rule, float value) {
        mTargetValue.setText(AppUnit.patternString("%.1f", value));
        // Dragging away from the last settled value brings the confirm button back, even when a
        // target is already saved.
        if (mTarget != value) {
            refreshButton(true);
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (!ButtonUtils.isFastDoubleClick(vId)) {
            if (vId == R.id.target_confirm) {
                // The ruler value is in the display unit and is converted back to kg before
                // saving.
                mUserData.setTargetWeight(AppUnit.applyConvertWeightToKg(mRule.getDataValue(), AppUnit.Weight));
            } else if (vId == R.id.cancel_target_set) {
                // Storing 0 marks the target as unset, and the scale screen then shows its
                // set-target prompt.
                mUserData.setTargetWeight(0);
            }
            refreshButton(mUserData.getTargetWeight() == 0);
            // Saves the user after either button, so the change persists right away.
            mActivity.getDatabaseManager().updateFatUser(mUserData);
        }
    }

    private void refreshButton(boolean showConfirm) {
        if (showConfirm) {
            mConfirm.setVisibility(View.VISIBLE);
            mHaveBeenSet.setVisibility(View.INVISIBLE);
            mCancelSet.setVisibility(View.INVISIBLE);
        } else {
            mConfirm.setVisibility(View.INVISIBLE);
            mHaveBeenSet.setVisibility(View.VISIBLE);
            mCancelSet.setVisibility(View.VISIBLE);
        }
    }

    private Drawable getButtonBack() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getColorPrimary());
        // A 100 dp radius rounds the short ends of the button fully.
        drawable.setCornerRadius(dp2px(100));
        return drawable;
    }
}
