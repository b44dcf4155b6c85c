/*
 * Builds a vertical card for one body-composition reading: a FatParamEstimateView gauge, then an
 * optional description row, an optional divider and an optional assessment row. The constructor
 * calls switchKey, which picks the indicator by key and fills the range, segment labels, widths,
 * colours, display pattern, unit, value, face icon and the two texts. The constructor then pushes
 * those fields into the gauge, chained setters adjust corners and colours, and create() assembles
 * and returns the container. For weight, bone and protein, the value and its range bounds are
 * converted from kilograms before the level is computed, so the comparison uses one unit.
 */
package com.bc.conmo.weigh.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.data.FatUserData;
import com.bc.conmo.weigh.standard.ValueLevel;
import com.bc.conmo.weigh.standard.ValueRange;
import com.bc.conmo.weigh.standard.ValueRangeCompat;
import com.bc.conmo.weigh.utils.AppUnit;
import com.bc.conmo.weigh.utils.AppUtils;
import com.bc.conmo.weigh.view.FatParamEstimateView;

import java.util.Locale;

/**
 * @describe 指标评估列表构建类
 */
public class ParamEstimateBuilder {

    /**
     * Used for resources, string lookups and dp conversion, and to construct every child view.
     */
    private Context context;
    /**
     * Supplies height, gender, birth date and age to the range lookups; every key except
     * visceral_fat and bmi reads it.
     */
    private FatUserData mUser;

    /**
     * Configured in the constructor and added as the first child of mContainer by create().
     */
    private FatParamEstimateView fpe;

    /**
     * When true, fat, muscle, moisture and bone take their bounds from ValueRangeCompat instead of
     * ValueRange; the other keys ignore it.
     */
    private boolean isOtherRange;
    /**
     * Read only in create(), where it chooses rounded drawables over a plain white background, so
     * set it before create().
     */
    private boolean hasCorners = false;
    /**
     * Root returned by create(); it receives the gauge first, then the description, the divider
     * and the assessment, each only when it applies.
     */
    private LinearLayout mContainer;
    /**
     * Stays empty unless the key is muscle, bmr or visceral_fat; when empty, create() adds no
     * description row.
     */
    private String mParamDescribe = "";
    /**
     * Set by each key's level switch; it stays empty for bmi, for a level that matches no case, or
     * for a blank bmr template, and then create() adds no assessment row and no divider.
     */
    private String mParamEstimate = "";

    //各评估区间的宽度比例
    private static float[] weights1 = {0.5f, 0.5f};
    /**
     * Wide middle band, shared by weight, muscle, moisture, bone and protein.
     */
    private static float[] weights2 = {0.25f, 0.5f, 0.25f};
    /**
     * Used only by visceral_fat, whose last band is kept narrow.
     */
    private static float[] weights3 = {0.45f, 0.45f, 0.1f};
    /**
     * Four equal bands, used by fat and bmi.
     */
    private static float[] weights4 = {0.25f, 0.25f, 0.25f, 0.25f};

    /**
     * Segment colours in left-to-right order; each key pairs a colour list with a weight list of
     * the same length, for example fat uses four weights and four colours and bmr uses two of
     * each.
     */
    private static int [] colorRes_vsd = {R.color.vigilant, R.color.standard, R.color.dangerous};
    private static int [] colorRes_nsde = {R.color.near_standard, R.color.standard, R.color.dangerous, R.color.extremely_dangerous};
    private static int [] colorRes_vse = {R.color.vigilant, R.color.standard, R.color.excellent};
    private static int [] colorRes_dse = {R.color.dangerous, R.color.standard, R.color.excellent};
    private static int [] colorRes_ds = {R.color.dangerous, R.color.standard};
    private static int [] colorRes_dns = {R.color.dangerous, R.color.near_standard, R.color.standard};
    private static int [] colorRes_svd = {R.color.standard, R.color.vigilant, R.color.dangerous};

    /**
     * Default gauge text colour, applied at the end of the constructor and replaceable through
     * setFpeTextColor.
     */
    private int fpeTextColor = Color.parseColor("#999999");
    private int estimateColor = Color.parseColor("#535252");
    /**
     * ARGB with an alpha of 0x7f, so the divider is roughly half transparent.
     */
    private int divideColor = Color.parseColor("#7f666666");

    /**
     * Working values written by switchKey and read once by the constructor to configure fpe;
     * mRange holds the level bounds in the same unit as mValue.
     */
    private float[] mRange;
    private String[] mEstimates;
    private float[] mWeights;
    private int[] mColors;
    private float mValue;
    private int mPattern;
    private String mUnit;
    /**
     * Stays 0 when the computed level matches no case in the key's switch.
     */
    private int mFaceIcon;

    /**
     * Order matters: context, user and isOtherRange are stored before switchKey reads them, and
     * the gauge setters run after it because they read the fields it fills. value is the reading
     * in the key's base unit (kilograms for weight, bone and protein); weight is body weight in
     * kilograms, read only by bmr, bone and protein.
     */
    public ParamEstimateBuilder(Context context, FatUserData user, String key, float value, float weight, boolean isOtherRange) {
        this.context = context;
        this.mUser = user;
        this.isOtherRange = isOtherRange;
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);

        fpe = new FatParamEstimateView(context);
        switchKey(key, value, weight);
        // Trimming makes whitespace-only text count as empty, so create() leaves out its row.
        mParamDescribe = mParamDescribe.trim();
        mParamEstimate = mParamEstimate.trim();

        fpe.setRange(mRange, mValue);
        fpe.setEstimates(mEstimates);
        fpe.setWeights(mWeights);
        fpe.setColors(mColors);
        fpe.setValuePattern(mPattern);
        fpe.setValueUnit(mUnit);
        fpe.setFaceIcon(mFaceIcon);
        fpe.setTextColor(fpeTextColor);
    }

    /**
     * Only create() reads the flag, so call this before it.
     */
    public ParamEstimateBuilder hasCorners(boolean has){
        hasCorners = has;
        return this;
    }

    /**
     * Pushed to fpe at once because the constructor has already given the gauge the default
     * colour.
     */
    public ParamEstimateBuilder setFpeTextColor(int fpeTextColor){
        this.fpeTextColor = fpeTextColor;
        fpe.setTextColor(fpeTextColor);
        return this;
    }
    /**
     * Only stored; it takes effect when create() builds the text rows.
     */
    public ParamEstimateBuilder setEstimateColor(int estimateColor){
        this.estimateColor = estimateColor;
        return this;
    }
    /**
     * Only stored; create() reads it when it adds the divider.
     */
    public ParamEstimateBuilder setDivideColor(int divideColor){
        this.divideColor = divideColor;
        return this;
    }

    /**
     * Call once per builder: every call adds views to the same mContainer, and after the first
     * call fpe already has a parent, which Android's addView does not accept.
     */
    public View create() {

        int padding = (int) AppUtils.dp2px(context, 16);

        // With no text rows the gauge is the whole card, with 16dp side padding and 24dp at top
        // and bottom. For example, bmi leaves both texts empty and takes this branch.
        if(mParamDescribe.isEmpty() && mParamEstimate.isEmpty()){
            //都为空时，要整个布局应为一着完整的卡片
            fpe.setPadding(padding, padding + (int) AppUtils.dp2px(context, 8), padding, padding + (int) AppUtils.dp2px(context, 8));
            if(hasCorners){
                fpe.setBackgroundResource(R.drawable.back_fpe_corners);
            }else {
                fpe.setBackgroundColor(Color.WHITE);
            }
        }else {
            //不都为空时，第一个item为上圆角颜色与下面render背景一致
            fpe.setPadding(padding, padding + (int) AppUtils.dp2px(context, 8), padding, padding);
            // Text rows follow the gauge, so only the top corners are rounded and the bottom
            // padding drops to 16dp.
            if(hasCorners){
                fpe.setBackgroundResource(R.drawable.back_fpe_top_corners);
            }else {
                fpe.setBackgroundColor(Color.WHITE);
            }
        }

        LinearLayout.LayoutParams fpeLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fpe.setLayoutParams(fpeLp);
        mContainer.addView(fpe);
        //-----FatParamEstimateView over!

        if (!mParamDescribe.isEmpty()) {//当指标描述不为空的时候，加成描述列表项
            TextView describe = new TextView(context);
            describe.setText(mParamDescribe);
            describe.setTextSize(15);
            describe.setTextColor(estimateColor);
            LinearLayout.LayoutParams describeLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = (int) AppUtils.dp2px(context, 16);
            // 16dp on every side, matching the gauge's horizontal padding.
            describeLp.setMargins(margin, margin, margin, margin);
            describe.setLayoutParams(describeLp);
            mContainer.addView(describe);

            // The divider only separates two text rows; a description or an assessment on its own
            // gets none.
            if (!mParamEstimate.isEmpty()) {//当指标描述和指标评估项都不为空时，加指标描静与评估的间隔线
                View line = new View(context);
                line.setBackgroundColor(divideColor);
                // Height is 1 pixel rather than 1dp, so the line is one device pixel thick at
                // every density.
                LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                line.setLayoutParams(lineLp);
                mContainer.addView(line);
            }
        }

        if (!mParamEstimate.isEmpty()) {//当评估结果不为空，加成评估结果
            TextView estimate = new TextView(context);
            estimate.setText(mParamEstimate);
            estimate.setTextSize(15);
            estimate.setTextColor(estimateColor);
            LinearLayout.LayoutParams estimateLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = (int) AppUtils.dp2px(context, 16);
            estimateLp.setMargins(margin, margin, margin, margin);
            estimate.setLayoutParams(estimateLp);
            mContainer.addView(estimate);
        }

        return mContainer;
    }

    /**
     * Fills every working field for key. Each branch loads bounds, labels, widths, colours,
     * pattern and unit, then maps the index from ValueLevel.getRangeLevel to an assessment string
     * and a face. For an unknown key the fields keep their defaults: null arrays and unit, value 0
     * and empty texts.
     */
    private void switchKey(String key, float value, float weight){
        switch (key){
            case "weight":
                mRange = ValueRange.weightRange(mUser.getHeight(),mUser.getGender(),mUser.getBirthCalendar());
                mEstimates = ValueLevel.getWeightLevelStrArr(context);
                mWeights = weights2;
                mColors = getColors(colorRes_vsd);
                mPattern = FatParamEstimateView.ShowFloat;
                mUnit = AppUnit.getWeightUnitText(AppUnit.Weight);
                mValue = AppUnit.applyConvertWeightFromKg(value, AppUnit.Weight);
                // Each bound is overwritten with its converted value, so mRange, mValue and the
                // level test share one unit.
                for (int i = 0; i < mRange.length; i++) {
                    mRange[i] = AppUnit.applyConvertWeightFromKg(mRange[i], AppUnit.Weight);
                }

                // The level is computed from the converted value against the converted range.
                int weightRangeLevel = ValueLevel.getRangeLevel(mValue, mRange);

                switch (weightRangeLevel){
                    case 0:
                        mParamEstimate = context.getString(R.string.weight_estimate1);
                        // The difference is measured in the converted range unit, against 10 kg
                        // in that unit: a bound of 50 kg and a value of 45 kg gives 5, so FaceNo.
                        if((mRange[0] - mValue) < AppUnit.applyConvertWeightFromKg(10, AppUnit.Weight)){
                            mFaceIcon = FatParamEstimateView.FaceNo;
                        }else {
                            mFaceIcon = FatParamEstimateView.FaceSad;
                        }
                        break;
                    case 1:
                        mParamEstimate = context.getString(R.string.weight_estimate2);
                        mFaceIcon = FatParamEstimateView.FaceSmile;
                        break;
                    case 2:
                        mParamEstimate = context.getString(R.string.weight_estimate3);
                        // More than 15 kg (converted) above the upper bound shows anxiety: with a
                        // bound of 70 kg, a value of 90 kg gives 20 and FaceAnxiety, while 80 kg
                        // gives 10 and FaceSad.
                        if((mValue - mRange[1]) > AppUnit.applyConvertWeightFromKg(15, AppUnit.Weight)){
                            mFaceIcon = FatParamEstimateView.FaceAnxiety;
                        }else {
                            mFaceIcon = FatParamEstimateView.FaceSad;
                        }
                        break;
                }
                break;

            case "fat":
                // The compat table also takes age; ValueRange.fatRange uses gender only.
                mRange = isOtherRange ? ValueRangeCompat.fatRange(mUser.getGender(), mUser.getAge()) : ValueRange.fatRange(mUser.getGender());
                mEstimates = ValueLevel.getFatLevelStrArr(context);
                mWeights = weights4;
                mColors = getColors(colorRes_nsde);
                mPattern = FatParamEstimateView.ShowFloat;
                mUnit = "%";
                mValue = value;

                int fatRangeLevel = ValueLevel.getRangeLevel(value, mRange);

                // Four-band scale: only level 1 smiles, and each higher level shows a stronger
                // warning face.
                switch (fatRangeLevel){
                    case 0:
                        mParamEstimate = context.getString(R.string.fat_estimate1);
                        mFaceIcon = FatParamEstimateView.FaceNo;
                        break;
                    case 1:
                        mParamEstimate = context.getString(R.string.fat_estimate2);
                        mFaceIcon = FatParamEstimateView.FaceSmile;
                        break;
                    case 2:
                        mParamEstimate = context.getString(R.string.fat_estimate3);
                        mFaceIcon = FatParamEstimateView.FaceSad;
                        break;
                    case 3:
                        mParamEstimate = context.getString(R.string.fat_estimate4);
                        mFaceIcon = FatParamEstimateView.FaceAnxiety;
                        break;
                }
                break;

            case "muscle":
                mRange = isOtherRange ? ValueRangeCompat.muscleRange(mUser.getGender()) : ValueRange.muscleRange(mUser.getGender());
                mEstimates = ValueLevel.getCommonLevelStrArr(context);
                mWeights = weights2;
                mColors = getColors(colorRes_vse);
                mPattern = FatParamEstimateView.ShowFloat;
                mUnit = "%";
                mValue = value;
                mParamDescribe = context.getString(R.string.muscle_describe);

                int muscleRangeLevel = ValueLevel.getRangeLevel(value, mRange);

                // Levels 1 and 2 both show FaceSmile; only level 0 shows a sad face.
                switch (muscleRangeLevel){
                    case 0:
                        mParamEstimate = context.getString(R.string.muscle_estimate1);
                        mFaceIcon = FatParamEstimateView.FaceSad;
                        break;
                    case 1:
                        mParamEstimate = context.getString(R.string.muscle_estimate2);
                        mFaceIcon = FatParamEstimateView.FaceSmile;
                        break;
                    case 2:
                        mParamEstimate = context.getString(R.string.muscle_estimate3);
                        mFaceIcon = FatParamEstimateView.FaceSmile;
                        break;
                }
                break;

            case "moisture":
                // As with fat, only the compat table takes age.
                mRange = isOtherRange ? ValueRangeCompat.moistureRange(mUser.getGender(), mUser.getAge()) : ValueRange.moistureRange(mUser.getGender());
                mEstimates = ValueLevel.getCommonLevelStrArr(context);
                mWeights = weights2;
                mColors = getColors(colorRes_dse);
                mPattern = FatParamEstimateView.ShowFloat;
                mUnit = "%";
                mValue = value;

                int moistureRangeLevel = ValueLevel.getRangeLevel(value, mRange);

                switch (moistureRangeLevel){
                    case 0:
                        mParamEstimate = context.getString(R.string.moisture_estimate1);
                        mFaceIcon = FatParamEstimateView.FaceSad;
                        break;
                    case 1:
                        mParamEstimate = context.getString(R.string.moisture_estimate2);
                        mFaceIcon = FatParamEstimateView.FaceSmile;
                        break;
                    case 2:
                        mParamEstimate = context.getString(R.string.moisture_estimate3);
                        mFaceIcon = FatParamEstimateView.FaceSmile;
                        break;
                }
                break;

            case "bmr":
                // The bounds depend on body weight, height, gender and birth date, so the caller
                // must pass the real body weight in weight.
                mRange = ValueRange.bmrRange(weight, mUser.getHeight(), mUser.getGender(), mUser.getBirthCalendar());
                mEstimates = ValueLevel.getBmrLevelStrArr(context);
                mWeights = weights1;
                mColors = getColors(colorRes_ds);
                // Integer display pattern, unlike the float pattern used by every other key.
                mPattern = FatParamEstimateView.ShowInt;
                mUnit = "Kcal";
                mValue = value;
                mParamDescribe = context.getString(R.string.bmr_describe);

                int bmrRangeLevel = ValueLevel.getRangeLevel(value, mRange);

                switch (bmrRangeLevel){
                    case 0:
                        // Below the lower bound, a shortfall of 200 or more picks the stronger
                        // message. With a bound of 1500, a value of 1250 gives 250, so
                        // bmr_estimate1 and FaceSad; a value of 1400 gives 100, so bmr_estimate2
                        // and FaceNo.
                        if((mRange[0] - value) >= 200){
                            //低指标超过极限标值200cal
                            String estimateFormatStr = context.getString(R.string.bmr_estimate1);
                            // A blank template leaves the assessment empty so create() drops its
                            // row; otherwise the lower bound is formatted into the template with
                            // the default locale.
                            if (estimateFormatStr.trim().isEmpty()){
                                mParamEstimate = "";
                            }else {
                                mParamEstimate = String.format(Locale.getDefault(), estimateFormatStr, mRange[0]);
                            }
                            mFaceIcon = FatParamEstimateView.FaceSad;
                        }else {
                            String estimateFormatStr = context.getString(R.string.bmr_estimate2);
                            if (estimateFormatStr.trim().isEmpty()){
                                mParamEstimate = "";
                            }else {
                                mParamEstimate = String.format(Locale.getDefault(), estimateFormatStr, mRange[0]);
                            }
                            mFaceIcon = FatParamEstimateView.FaceNo;

                        }
                        break;
                    case 1:
                        // At or above the lower bound, an excess under 200 gives bmr_estimate3 and
                        // FaceSmile: with a bound of 1500, a value of 1650 gives 150, while 1800
                        // gives 300 and bmr_estimate4 with FaceHappy. Both messages format the
                        // lower bound, not the value.
                        if((value - mRange[0]) < 200){
                            //略高指标值
                            String estimateFormatStr = context.getString(R.string.bmr_estimate3);
                            if (estimateFormatStr.trim().isEmpty()){
                                mParamEstimate = "";
                            }else {
                                mParamEstimate = String.format(Locale.getDefault(), estimateFormatStr, mRange[0]);
                            }
                            mFaceIcon = FatParamEstimateView.FaceSmile;

                        }else {
                            //远超指标值
                            String estimateFormatStr = context.getString(R.string.bmr_estimate4);
                            if (estimateFormatStr.trim().isEmpty()){
                                mParamEstimate = "";
                            }else {
                                mParamEstimate = String.format(Locale.getDefault(), estimateFormatStr, mRange[0]);
                            }
                            mFaceIcon = FatParamEstimateView.FaceHappy;

                        }
                        break;
                }
                break;

            case "bone":
                // The bounds depend on body weight and are converted along with the value, as for
                // weight.
                mRange = isOtherRange ? ValueRangeCompat.boneRange(weight, mUser.getGender()) : ValueRange.boneRange(weight,mUser.getGender());
                mEstimates = ValueLevel.getCommonLevelStrArr(context);
                mWeights = weights2;
                mColors = getColors(colorRes_dse);
                mPattern = FatParamEstimateView.ShowFloat;
                mUnit = AppUnit.getWeightUnitText(AppUnit.Weight);
                mValue = AppUnit.applyConvertWeightFromKg(value, AppUnit.Weight);
                for (int i = 0; i < mRange.length; i++) {
                    mRange[i] = AppUnit.applyConvertWeightFromKg(mRange[i], AppUnit.Weight);
                }

                int boneRangeLevel = ValueLevel.getRangeLevel(mValue, mRange);

                switch (boneRangeLevel){
                    case 0:
                        mParamEstimate = context.getString(R.string.bone_estimate1);
                        mFaceIcon = FatParamEstimateView.FaceSad;
                        break;
                    case 1:
                        mParamEstimate = context.getString(R.string.bone_estimate2);
                        mFaceIcon = FatParamEstimateView.FaceSmile;
                        break;
                    case 2:
                        mParamEstimate = context.getString(R.string.bone_estimate3);
                        mFaceIcon = FatParamEstimateView.FaceSmile;
                        break;
                }
                break;

            case "protein":
                // These bounds are percentages of body weight; percentConvert2Kg turns them into
                // kilograms before the display-unit conversion below.
                float [] perRange = ValueRange.proteinRange(mUser.getGender());

                mRange = percentConvert2Kg(perRange, weight);
                mEstimates = ValueLevel.getCommonLevelStrArr(context);
                mWeights = weights2;
                mColors = getColors(colorRes_dns);
                mPattern = FatParamEstimateView.ShowFloat;
                mUnit = AppUnit.getWeightUnitText(AppUnit.Weight);
                mValue = AppUnit.applyConvertWeightFromKg(value, AppUnit.Weight);
                for (int i = 0; i < mRange.length; i++) {
                    mRange[i] = AppUnit.applyConvertWeightFromKg(mRange[i], AppUnit.Weight);
                }

                int proteinRangeLevel = ValueLevel.getRangeLevel(mValue, mRange);

                switch (proteinRangeLevel){
                    case 0:
                        mParamEstimate = context.getString(R.string.protein_estimate1);
                        mFaceIcon = FatParamEstimateView.FaceSad;
                        break;
                    case 1:
                        mParamEstimate = context.getString(R.string.protein_estimate2);
                        mFaceIcon = FatParamEstimateView.FaceSmile;
                        break;
                    case 2:
                        mParamEstimate = context.getString(R.string.protein_estimate3);
                        mFaceIcon = FatParamEstimateView.FaceSmile;
                        break;
                }
                break;

            case "visceral_fat":
                // A fixed scale that needs no user data; the unit is empty, so the gauge shows
                // only the number.
                mRange = ValueRange.visceralFatRange();
                mEstimates = ValueLevel.getVfLevelStrArr(context);
                mWeights = weights3;
                mColors = getColors(colorRes_svd);
                mPattern = FatParamEstimateView.ShowFloat;
                mUnit = "";
                mValue = value;
                mParamDescribe = context.getString(R.string.vf_describe);

                int visceralRangeLevel = ValueLevel.getRangeLevel(value, mRange);
                switch (visceralRangeLevel){
                    case 0:
                        mParamEstimate = context.getString(R.string.vf_estimate1);
                        // Inside level 0, a value under 5 shows FaceHappy; 5 or more shows
                        // FaceSmile.
                        if(value < 5){
                            mFaceIcon = FatParamEstimateView.FaceHappy;
                        }else {
                            mFaceIcon = FatParamEstimateView.FaceSmile;
                        }
                        break;
                    case 1:
                        mParamEstimate = context.getString(R.string.vf_estimate2);
                        mFaceIcon = FatParamEstimateView.FaceSad;
                        break;
                    case 2:
                        mParamEstimate = context.getString(R.string.vf_estimate3);
                        mFaceIcon = FatParamEstimateView.FaceAnxiety;
                        break;
                }
                break;

            case "bmi":
                // bmi sets neither description nor assessment, so create() shows the gauge as a
                // full card and only the face changes, with FaceHappy at level 1.
                mRange = ValueRange.bmiRange();
                mEstimates = ValueLevel.getBmiLevelStrArr(context);
                mWeights = weights4;
                mColors = getColors(colorRes_nsde);
                mPattern = FatParamEstimateView.ShowFloat;
                mUnit = "";
                mValue = value;

                int bmiRangeLevel = ValueLevel.getRangeLevel(value, mRange);

                switch (bmiRangeLevel){
                    case 0:
                        mFaceIcon = FatParamEstimateView.FaceSmile;
                        break;
                    case 1:
                        mFaceIcon = FatParamEstimateView.FaceHappy;
                        break;
                    case 2:
                        mFaceIcon = FatParamEstimateView.FaceSad;
                        break;
                    case 3:
                        mFaceIcon = FatParamEstimateView.FaceAnxiety;
                        break;
                }
                break;
        }
    }

    /**
     * Resolves each colour resource id through the context's resources, keeping the input order so
     * colours stay aligned with the segment weights.
     */
    private int [] getColors(int [] colorRes){
        int colors[] = new int[colorRes.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = context.getResources().getColor(colorRes[i]);
        }
        return colors;
    }

    //percent to kg
    private float[] percentConvert2Kg(float[] perRange, float weight) {

        // Returns a new array in which each bound is that percentage of weight: for instance, 15
        // with a weight of 60 gives 9.0.
        float[] range = new float[perRange.length];
        for (int i = 0; i < range.length; i++) {
            range[i] = perRange[i] * weight / 100;
        }
        return range;

    }

}
