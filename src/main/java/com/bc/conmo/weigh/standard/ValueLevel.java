/*
 * Classifies one body measurement into a level label, a color and a background drawable. Each
 * get…ValueParam method asks ValueRange for ascending cut points, turns the measurement into a
 * band index with getRangeLevel, and then uses that one index in three parallel arrays: label
 * strings from resources, colors resolved by getColors, and the drawable ids from the matching
 * imageRes_ array. The colorRes_ and imageRes_ arrays pair by suffix, and both are read in label
 * order. A method returns null when the band index has no label. Nothing is cached; strings and
 * colors are looked up again on every call.
 */
package com.bc.conmo.weigh.standard;

import android.content.Context;

import com.bc.conmo.weigh.R;
import com.norrilor.lib.log.Logger;
import com.norrilor.lib.utils.ArrayUtils;

import java.util.Calendar;

/**
 * 权威体脂等级数据
 * 
 */
public class ValueLevel {

    // value - vigilant - standard - dangerous
    private static int[] colorRes_vsd = { R.color.vigilant, R.color.standard, R.color.dangerous };
    // value - near_standard - standard - dangerous - extremely_dangerous
    private static int[] colorRes_nsde = { R.color.near_standard, R.color.standard, R.color.dangerous, R.color.extremely_dangerous };
    // value - vigilant - standard - excellent
    private static int[] colorRes_vse = { R.color.vigilant, R.color.standard, R.color.excellent };
    // value - dangerous - standard - excellent
    private static int[] colorRes_dse = { R.color.dangerous, R.color.standard, R.color.excellent };
    // value - dangerous - standard
    private static int[] colorRes_ds = { R.color.dangerous, R.color.standard };
    // value - dangerous - near_standard - standard
    private static int[] colorRes_dns = { R.color.dangerous, R.color.near_standard, R.color.standard };
    // value - standard - vigilant - dangerous
    private static int[] colorRes_svd = { R.color.standard, R.color.vigilant, R.color.dangerous };

    // value - vigilant - standard - dangerous
    private static int[] imageRes_vsd = { R.drawable.back_shape_vigilant, R.drawable.back_shape_standard,
            R.drawable.back_shape_dangerous };
    // value - near_standard - standard - dangerous - extremely_dangerous
    private static int[] imageRes_nsde = { R.drawable.back_shape_near_standard, R.drawable.back_shape_standard,
            R.drawable.back_shape_dangerous, R.drawable.back_shape_extremely_dangerous };
    // value - vigilant - standard - excellent
    private static int[] imageRes_vse = { R.drawable.back_shape_vigilant, R.drawable.back_shape_standard,
            R.drawable.back_shape_excellent };
    // value - dangerous - standard - excellent
    private static int[] imageRes_dse = { R.drawable.back_shape_dangerous, R.drawable.back_shape_standard,
            R.drawable.back_shape_excellent };
    // value - dangerous - standard
    private static int[] imageRes_ds = { R.drawable.back_shape_dangerous, R.drawable.back_shape_standard };
    // value - dangerous - near_standard - standard
    private static int[] imageRes_dns = { R.drawable.back_shape_dangerous, R.drawable.back_shape_near_standard,
            R.drawable.back_shape_standard };
    // value - standard - vigilant - dangerous
    private static int[] imageRes_svd = { R.drawable.back_shape_standard, R.drawable.back_shape_vigilant,
            R.drawable.back_shape_dangerous };

    /**
     * 由指定值匹配区间，获得其对应的相应级别
     * 
     * @param cur
     *            指定值
     * @param range
     *            升序标准区间
     * @return 返回相应级别
     */
    public static int getRangeLevel(float cur, float... range) {

        // -1 means no limit above cur has been found yet. It is never returned, because the check
        // after the loop replaces it.
        int level = -1;

        for (int i = 0; i < range.length; i++) {
            float limit = range[i];
            // The comparison is strict, so a value equal to a limit falls into the next band, and
            // the first limit above cur wins, so limits must be ascending. For example, with
            // {18.5, 24, 28}: cur 17 gives 0, cur 24 gives 24<24 false and 24<28 true, so 2.
            if (cur < limit) {
                level = i;
                break;
            }
        }

        // No limit lies above cur, so the value takes the top band, range.length. This also covers
        // an empty range (result 0) and NaN, since every comparison with NaN is false. The result
        // is therefore always between 0 and range.length.
        if (level == -1) {
            level = range.length;
        }

        return level;
    }

    /**
     * 体重
     */
    public static ValueParam getWeightValueParam(Context context, float weight, float height, int gender, Calendar birth) {

        // Stays null when the band index has no matching label.
        ValueParam valueParam = null;

        // A two-element [start, end] pair gives three bands: 0 below start, 1 from start up to
        // end, and 2 at or above end. For example, an adult male of 175 cm gets about [59.85,
        // 73.15], so a weight of 80 lands in band 2.
        float[] range = ValueRange.weightRange(height, gender, birth);

        int index = getRangeLevel(weight, range);

        // Labels, colors and drawables are indexed by the same band, so colorRes_vsd and
        // imageRes_vsd must have at least as many entries as the three labels.
        String[] levelStrArr = getWeightLevelStrArr(context);
        int[] colors = getColors(context, colorRes_vsd);
        int[] imageRes = imageRes_vsd;

        // getRangeLevel never returns a negative value, so only the top needs checking. A
        // two-element weight range tops out at band 2, which is below 3.
        if (isValidIndex(index, levelStrArr.length)) {

            Logger.i("Param Weight, Value " + weight + ", Range [" + ArrayUtils.floatArray2String(range) + "], Level " + index
                    + ", " + levelStrArr[index]);

            valueParam = new ValueParam(levelStrArr[index], colors[index], imageRes[index]);
        }

        return valueParam;
    }

    /**
     * Builds a new array on each call; the array position is the band index that the value methods
     * use.
     */
    public static String[] getWeightLevelStrArr(Context context) {
        return new String[] { context.getString(R.string.weight_level1), context.getString(R.string.weight_level2),
                context.getString(R.string.weight_level3) };
    }

    /**
     * 脂肪
     */
    public static ValueParam getFatValueParam(Context context, float fat, int gender, int age) {

        ValueParam valueParam = null;

        // Three cut points give four bands, 0 to 3, which match the four fat labels and the four
        // entries of colorRes_nsde. For example, female 31: 31<23.1 no, 31<30 no, 31<34.1 yes, so
        // band 2.
        float[] range = ValueRange.fatRange(gender);

        int index = getRangeLevel(fat, range);

        String[] levelStrArr = getFatLevelStrArr(context);
        int[] color = getColors(context, colorRes_nsde);
        int[] imageRes = imageRes_nsde;

        if (isValidIndex(index, levelStrArr.length)) {

            Logger.i("Param Fat, Value " + fat + ", Range [" + ArrayUtils.floatArray2String(range) + "], Level " + index + ", "
                    + levelStrArr[index]);

            valueParam = new ValueParam(levelStrArr[index], color[index], imageRes[index]);
        }

        return valueParam;
    }

    public static String[] getFatLevelStrArr(Context context) {
        return new String[] { context.getString(R.string.fat_level1), context.getString(R.string.fat_level2),
                context.getString(R.string.fat_level3), context.getString(R.string.fat_level4) };
    }

    /**
     * 肌肉
     */
    public static ValueParam getMuscleValueParam(Context context, float muscle, int gender) {

        ValueParam valueParam = null;

        // Two limits give bands 0 to 2 for the three common labels. For example, male 75 against
        // {72, 82} gives band 1.
        float[] range = ValueRange.muscleRange(gender);

        int index = getRangeLevel(muscle, range);

        String[] levelStrArr = getCommonLevelStrArr(context);
        int[] color = getColors(context, colorRes_vse);
        int[] imageRes = imageRes_vse;

        if (isValidIndex(index, levelStrArr.length)) {

            Logger.i("Param Muscle, Value " + muscle + ", Range [" + ArrayUtils.floatArray2String(range) + "], Level " + index
                    + ", " + levelStrArr[index]);

            valueParam = new ValueParam(levelStrArr[index], color[index], imageRes[index]);
        }

        return valueParam;
    }

    /**
     * 水分
     */
    public static ValueParam getMoistureValueParam(Context context, float moisture, int gender, int age) {

        ValueParam valueParam = null;

        // Same three-band scheme, with colorRes_dse. For example, female 44 against {45, 60} gives
        // band 0.
        float[] range = ValueRange.moistureRange(gender);

        int index = getRangeLevel(moisture, range);

        String[] levelStrArr = getCommonLevelStrArr(context);
        int[] color = getColors(context, colorRes_dse);
        int[] imageRes = imageRes_dse;

        if (isValidIndex(index, levelStrArr.length)) {

            Logger.i("Param Moisture, Value " + moisture + ", Range [" + ArrayUtils.floatArray2String(range)
                    + "], Level " + index + ", " + levelStrArr[index]);

            valueParam = new ValueParam(levelStrArr[index], color[index], imageRes[index]);
        }

        return valueParam;
    }

    /**
     * 骨量
     */
    public static ValueParam getBoneValueParam(Context context, float bone, float weight, int gender) {

        ValueParam valueParam = null;

        // The bone limits also depend on body weight. For example, a male of 70 kg gets {2.3,
        // 3.0}, and a bone value of exactly 3.0 moves up to band 2 because the comparison is
        // strict.
        float[] range = ValueRange.boneRange(weight, gender);

        int index = getRangeLevel(bone, range);

        String[] levelStrArr = getCommonLevelStrArr(context);
        int[] color = getColors(context, colorRes_dse);
        int[] imageRes = imageRes_dse;

        if (isValidIndex(index, levelStrArr.length)) {

            Logger.i("Param Bone, Value " + bone + ", Range [" + ArrayUtils.floatArray2String(range) + "], Level " + index
                    + ", " + levelStrArr[index]);

            valueParam = new ValueParam(levelStrArr[index], color[index], imageRes[index]);
        }

        return valueParam;
    }

    /**
     * 蛋白质
     */
    public static ValueParam getProteinValueParam(Context context, float protein, int gender) {

        ValueParam valueParam = null;

        // For example, a female with protein 12 against {12, 16} gets band 1, because a value
        // equal to the lower limit is not below it.
        float[] range = ValueRange.proteinRange(gender);

        int index = getRangeLevel(protein, range);

        String[] levelStrArr = getCommonLevelStrArr(context);
        int[] color = getColors(context, colorRes_dse);
        int[] imageRes = imageRes_dse;

        if (isValidIndex(index, levelStrArr.length)) {

            Logger.i("Param Protein, Value " + protein + ", Range [" + ArrayUtils.floatArray2String(range) + "], Level " + index
                    + ", " + levelStrArr[index]);

            valueParam = new ValueParam(levelStrArr[index], color[index], imageRes[index]);
        }

        return valueParam;
    }

    /**
     * 骨骼肌
     */
    public static ValueParam getSmValueParam(Context context, float sm, int gender) {

        ValueParam valueParam = null;

        // Uses the vse colors and drawables, as muscle does, with three bands from two
        // gender-specific limits.
        float[] range = ValueRange.skeletalMuscleRange(gender);

        int index = getRangeLevel(sm, range);

        String[] levelStrArr = getCommonLevelStrArr(context);
        int[] color = getColors(context, colorRes_vse);
        int[] imageRes = imageRes_vse;

        if (isValidIndex(index, levelStrArr.length)) {

            Logger.i("Param Skeletal Muscle, Value " + sm + ", Range [" + ArrayUtils.floatArray2String(range)
                    + "], Level " + index + ", " + levelStrArr[index]);

            valueParam = new ValueParam(levelStrArr[index], color[index], imageRes[index]);
        }

        return valueParam;
    }

    /**
     * These three labels are shared by muscle, moisture, bone, protein and skeletal muscle, so
     * changing them changes every one of those results.
     */
    public static String[] getCommonLevelStrArr(Context context) {
        return new String[] { context.getString(R.string.common_level1), context.getString(R.string.common_level2),
                context.getString(R.string.common_level3) };
    }

    /**
     * 基础代谢
     */
    public static ValueParam getBmrValueParam(Context context, float bmr, float weight, float height, int gender, Calendar birth) {

        ValueParam valueParam = null;

        // bmrRange returns a single computed value, so only two bands exist: 0 below it and 1 at
        // or above it. These fit the two bmr labels and the two entries of colorRes_ds.
        float[] range = ValueRange.bmrRange(weight, height, gender, birth);

        int index = getRangeLevel(bmr, range);

        String[] levelStrArr = getBmrLevelStrArr(context);
        int[] color = getColors(context, colorRes_ds);
        int[] imageRes = imageRes_ds;

        if (isValidIndex(index, levelStrArr.length)) {

            Logger.i("Param Bmr, Value " + bmr + ", Range [" + ArrayUtils.floatArray2String(range) + "], Level " + index
                    + ", " + levelStrArr[index]);

            valueParam = new ValueParam(levelStrArr[index], color[index], imageRes[index]);
        }

        return valueParam;
    }

    public static String[] getBmrLevelStrArr(Context context) {
        return new String[] { context.getString(R.string.bmr_level1), context.getString(R.string.bmr_level2) };
    }

    /**
     * bmi
     */
    public static ValueParam getBmiValueParam(Context context, float bmi) {

        ValueParam valueParam = null;

        float[] range = ValueRange.bmiRange();

        // For example, with {18.5, 24, 28}: 25 gives band 2 and 28 gives band 3, the last of the
        // four bmi labels.
        int index = getRangeLevel(bmi, range);

        String[] levelStrArr = getBmiLevelStrArr(context);
        int[] color = getColors(context, colorRes_nsde);
        int[] imageRes = imageRes_nsde;

        if (isValidIndex(index, levelStrArr.length)) {

            Logger.i("Param Bmi, Value " + bmi + ", Range [" + ArrayUtils.floatArray2String(range) + "], Level " + index
                    + ", " + levelStrArr[index]);

            valueParam = new ValueParam(levelStrArr[index], color[index], imageRes[index]);
        }

        return valueParam;
    }

    public static String[] getBmiLevelStrArr(Context context) {
        return new String[] { context.getString(R.string.bmi_level1), context.getString(R.string.bmi_level2),
                context.getString(R.string.bmi_level3), context.getString(R.string.bmi_level4) };
    }

    /**
     * vf
     */
    public static ValueParam getVfValueParam(Context context, float vf) {

        ValueParam valueParam = null;

        float[] range = ValueRange.visceralFatRange();

        // With {8, 14}: 7 gives band 0, 8 gives band 1 and 14 gives band 2. colorRes_svd puts
        // standard first, so the lowest band takes the standard color.
        int index = getRangeLevel(vf, range);

        String[] levelStrArr = getVfLevelStrArr(context);
        int[] color = getColors(context, colorRes_svd);
        int[] imageRes = imageRes_svd;

        if (isValidIndex(index, levelStrArr.length)) {

            Logger.i("Param VisceralFat, Value " + vf + ", Range [" + ArrayUtils.floatArray2String(range) + "], Level "
                    + index + ", " + levelStrArr[index]);

            valueParam = new ValueParam(levelStrArr[index], color[index], imageRes[index]);
        }

        return valueParam;
    }

    public static String[] getVfLevelStrArr(Context context) {
        return new String[] { context.getString(R.string.vf_level1), context.getString(R.string.vf_level2),
                context.getString(R.string.vf_level3) };
    }

    /**
     * Bounds only the top, since band indices start at 0. A range with as many limits as there are
     * labels would yield index == arrLen here and make the caller return null.
     */
    private static boolean isValidIndex(int index, int arrLen) {
        return index < arrLen;
    }

    private static int[] getColors(Context context, int[] colorIds) {
        // A new array of the same length and order as colorIds, so band i picks the color of
        // colorIds[i].
        int[] colors = new int[colorIds.length];
        for (int i = 0; i < colors.length; i++) {
            // Each resource id is resolved against the given context's resources on every call.
            colors[i] = context.getResources().getColor(colorIds[i]);
        }
        return colors;
    }

}
