/*
 * Gives reference ranges for body fat, body water, muscle and bone mineral, chosen by gender and
 * by age or weight bracket. Gender 1 selects one set of values and any other value selects the
 * other. Each method builds and returns a new array on every call, so a caller may change the
 * result without affecting later calls.
 */
package com.bc.conmo.weigh.standard;

/**
 * 数据标准范围兼容类（数据目前为同性别所有身高一致）
 */
public class ValueRangeCompat {

    /**
     * 获取体脂参考范围值
     *
     * @param gender 性别
     * @param age    年龄
     * @return 返回一个浮点数数组：[0]->low; [1]->standard; [2]->high
     */
    public static float[] fatRange(int gender, int age) {
        float[] ref;
        // Age brackets are up to 39, 40 to 55 and over 55, with inclusive upper bounds; for
        // example, age 40 with gender 1 gives {19, 25, 31}.
        if (age <= 39) {
            if (gender == 1) {
                ref = new float[]{18, 24, 30};
            } else {
                ref = new float[]{21, 26, 32};
            }
        } else if (age <= 55) {
            if (gender == 1) {
                ref = new float[]{19, 25, 31};
            } else {
                ref = new float[]{22, 27, 33};
            }
        } else {
            if (gender == 1) {
                ref = new float[]{20, 26, 32};
            } else {
                ref = new float[]{23, 28, 34};
            }
        }
        return ref;
    }

    /**
     * 获取水分参考范围值
     *
     * @param gender 性别
     * @param age    年龄
     * @return 返回一个浮点数数组：[0]->low, [1]->high
     */
    public static float[] moistureRange(int gender, int age) {
        float[] ref;
        // Brackets are up to 15, 16 to 30, 31 to 60 and over 60, with inclusive upper bounds; for
        // example, age 30 with gender 2 falls in the second bracket and gives {47, 57}.
        if (age <= 15) {
            if (gender == 1) {
                ref = new float[]{58, 72};
            } else {
                ref = new float[]{57, 67};
            }
        } else if (age <= 30) {
            if (gender == 1) {
                ref = new float[]{53, 67};
            } else {
                ref = new float[]{47, 57};
            }
        } else if (age <= 60) {
            if (gender == 1) {
                ref = new float[]{47, 61};
            } else {
                ref = new float[]{42, 52};
            }
        } else {
            if (gender == 1) {
                ref = new float[]{42, 56};
            } else {
                ref = new float[]{37, 47};
            }
        }
        return ref;
    }

    /**
     * 获取肌肉参考范围值
     *
     * @param gender 性别
     * @return 返回一个浮点数数组：[0]->low, [1]->high
     */
    public static float[] muscleRange(int gender) {
        float[] ref;
        // Depends only on gender, so age and height do not change the result.
        if (gender == 1) {
            ref = new float[]{30, 45};
        } else {
            ref = new float[]{25, 35};
        }
        return ref;
    }

    /**
     * 获取骨盐参考范围值
     *
     * @param weight 体重
     * @param gender 性别
     * @return 返回一个浮点数数组：[0]->low, [1]->high
     */
    public static float[] boneRange(float weight, int gender) {
        float[] ref;
        // Weight bounds are strict, so a boundary weight moves up a bracket: weight 60 with gender
        // 1 gives {2.6, 3.0}, and weight 45 with another gender gives {1.9, 2.3}.
        if (gender == 1) {
            if (weight < 60) {
                ref = new float[]{2.2F, 2.6F};
            } else if (weight < 75) {
                ref = new float[]{2.6F, 3.0F};
            } else {
                ref = new float[]{2.8F, 3.3F};
            }
        } else {
            if (weight < 45) {
                ref = new float[]{1.5F, 1.9F};
            } else if (weight < 60) {
                ref = new float[]{1.9F, 2.3F};
            } else {
                ref = new float[]{2.1F, 2.6F};
            }
        }
        return ref;
    }

}
