/*
 * Computes body-composition metrics on the device side from weight in kg, height in metres, age
 * and sex, where 1 is male and any other value takes the female branch. Most getters choose
 * coefficients by sex, and some also by a small-body case (weight at most 40 and height at most
 * 1.4). They then feed those coefficients into a shared polynomial helper. Derived values chain:
 * fat percentage gives fat mass, which feeds moisture, bone and fat-free mass, while muscle feeds
 * bone and skeletal muscle. getLocalAllParams evaluates these in dependency order and collects
 * them into one keyed map.
 */
package com.norrilor.scale;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据本地算法独立计算的指标
 * <p>
 * item:
 * weight：体重
 * fat: 体脂率
 * muscle：肌肉率
 * bone: 骨骼
 * protein： 蛋白质
 * skeletal_muscle：骨骼肌
 * moisture: 身体水份
 * visceral_fat： 内脏脂肪等级
 * muscle_control：肌肉控制
 * weight_control：体重控制
 * bmi：体质指数
 * obesity_level：肥胖等级
 */
public class ScaleFormula {

    /**
     * 获取脂肪率
     *
     * @param weight 体重(kg)
     * @param height 身高(M)
     * @param age    年龄(岁)
     * @param sex    性别(1:男, 2:女)
     * @return 脂肪率
     */
    public static float getFat(float weight, float height, int age, int sex) {
        // Only the male small-body case sets this flag; fatGeneral then adds 50*D so that the
        // (weight - 50)*D term becomes weight*D.
        boolean isSpecialPeople = false;
        float A = 0.1F;
        float B = 0;
        float C = 0;
        float D = 0;
        float E = 0;
        float F = 0;
        float G = 0;

        // Females always use one coefficient set here, so the small-body case has no effect on
        // female fat.
        if (sex == 1) {
            if (weight <= 40 && height <= 1.4F) {
                isSpecialPeople = true;
                A = 0.1F;
                B = 6.244F;
                C = 7.158F;
                D = 2.789F;
                E = 85.85F;
                F = 108.67F;
                G = 170.89F;
            } else {
                A = 0.1F;
                B = 6.46F;
                C = 5.8F;
                D = 1.799F;
                E = 7.8538F;
                F = 196.94F;
                G = 244.4F;
            }
        } else {
            A = 0.1F;
            B = 6.46F;
            C = 5.8F;
            D = 1.88F;
            E = 7.8538F;
            F = 182.0F;
            G = 251.0F;
        }
        return fatGeneral(weight, height, age, isSpecialPeople, A, B, C, D, E, F, G);
    }


    private static float fatGeneral(
            float weight, float height,
            int age, boolean isSpecialPeople,
            float A, float B, float C, float D, float E, float F, float G) {

        // Example for a male of 68.5 kg, 1.65 m, age 37: 0.7 + 90.20 - 92.67 + 33.28 - 7.85 gives
        // about 23.7 percent.
        float fat = Math.abs(age - 30) * A
                + (B * weight - F) / height / height
                - (C * weight - G) / height
                + (weight - 50) * D
                - E;
        if (isSpecialPeople) {
            fat = fat + 50 * D;
        }
        return fat;
    }

    /**
     * 含义同上
     */
    public static float getMuscle(float weight, float height, int age, int sex) {
        float A = 0;
        float B = 0;
        float C = 0;
        float D = 0;
        float E = 0;
        float F = 0;
        // Unlike fat, muscle applies the small-body case to both sexes, so four coefficient sets
        // are possible.
        if (sex == 1) {
            if (weight <= 40 && height <= 1.4F) {
                A = 0.055F;
                B = 18.2F;
                C = 64.46F;
                D = 0.018F;
                E = 1.17F;
                F = 45.82F;
            } else {
                A = 0.055F;
                B = 58.25F;
                C = 220.625F;
                D = 0.0065F;
                E = 1.235F;
                F = 208.82F;
            }
        } else {
            if (weight <= 40 && height <= 1.4F) {
                A = 0.06F;
                B = 45;
                C = 128.5F;
                D = 0.014F;
                E = 1.17F;
                F = 90.4F;
            } else {
                A = 0.055F;
                B = 35.1F;
                C = 151.2F;
                D = 0.0074F;
                E = 1.216F;
                F = 159.5F;
            }
        }
        return muscleGeneral(weight, height, age, A, B, C, D, E, F);
    }


    private static float muscleGeneral(float weight, float height,
                                       int age,
                                       float A, float B, float C, float D, float E, float F) {
        // The result is quadratic in both height and weight. For the same 68.5 kg, 1.65 m,
        // 37-year-old male this gives 0.39 - 158.59 + 364.03 - 30.50 + 84.60 - 208.82, about 51.1.
        return Math.abs(age - 30) * A
                - B * height * height
                + C * height
                - D * weight * weight
                + E * weight
                - F;
    }

    /**
     * 含义同上
     */
    public static float getFatMass(float weight, float fat) {
        // Fat arrives as a percentage, so dividing by 100 gives mass, e.g. 68.5 * 23.7 / 100 is
        // about 16.2.
        return weight * fat / 100;
    }

    /**
     * 含义同上
     */
    public static float getSkeletalMuscle(float muscle) {
        return 0.713F * muscle;
    }

    /**
     * 含义同上
     */
    public static float getMoisture(float weight, float fatMass, int sex) {
        // Water is taken as a fixed share of lean mass: 0.74 for sex 1 and 0.76 otherwise.
        float A = sex == 1 ? 0.74F : 0.76F;
        return A * (weight - fatMass);
    }

    /**
     * 含义同上
     */
    public static float getBone(float weight, float fatMass, float muscle) {
        // Bone is whatever remains after fat mass and muscle, e.g. 68.5 - 16.2 - 51.1 is about
        // 1.2. Inputs that overshoot weight make it negative.
        return weight - fatMass - muscle;
    }

    /**
     * 含义同上
     */
    public static float getProtein(float weight, float height, int age, int sex) {
        // The male branch scales getMuscle and picks its factor by height alone, with 1.4 counting
        // as tall. The female branch reuses muscleGeneral with protein-specific coefficients.
        if (sex == 1) {
            return height >= 1.4F ?
                    getMuscle(weight, height, age, sex) * 0.2134F : getMuscle(weight, height, age, sex) * 0.2042F;
        } else {
            float A = 0;
            float B = 0;
            float C = 0;
            float D = 0;
            float E = 0;
            float F = 0;
            if (weight <= 40 && height <= 1.4F) {
                A = 0.01F;
                B = 10;
                C = 28F;
                D = 0.0013F;
                E = 0.1585F;
                F = 19.4F;
            } else {
                A = 0.01F;
                B = 6;
                C = 26.6F;
                D = 0.0015F;
                E = 0.2475F;
                F = 29.2F;
            }
            return muscleGeneral(weight, height, age, A, B, C, D, E, F);
        }

    }


    /**
     * 基础代谢
     *
     * @return 基础代谢
     */
    public static float getBmr(float weight, float height, int age, int sex) {
        float A = 0;
        float B = 0;
        float C = 0;
        float D = 0;
        if (sex == 1) {
            A = 5F;
            B = 6.25F;
            C = 10;
            D = 6.5F;
        } else {
            A = 5F;
            B = 6.25F;
            C = 10;
            D = -161F;
        }
        // Height is converted to centimetres by *100. For the sample male this gives -185 +
        // 1031.25 + 685 + 6.5 = 1537.75.
        return -A * age
                + B * height * 100
                + C * weight
                + D;
    }

    /**
     * 含义同上
     */
    public static float getBmi(float weight, float height) {
        // Multiplying by 10, casting to int and dividing by 10 truncates to one decimal rather
        // than rounding, e.g. 25.16 becomes 25.1.
        return (int) (weight / height / height * 10) / 10f;
    }

    /**
     * @return 肥胖等级
     */
    public static int getObesityLevel(float weight, float height) {
        float bmi = getBmi(weight, height);
        return getObesityLevelByBmi(bmi);
    }

    /**
     * 获取肥胖等级
     *
     * @param bmi bmi
     * @return 肥胖等级
     */
    public static int getObesityLevelByBmi(float bmi) {
        // Each band includes its lower bound. A BMI of 25.1 falls in [25, 30) and returns 2, and
        // anything from 40 upward returns 5.
        return bmi < 18.0f ? 0 : bmi < 25.0f ? 1 : bmi < 30.0f ? 2 : bmi < 35.0f ? 3 : bmi < 40.0f ? 4 : 5;
    }

    /**
     * 含义同上 (标准体重)
     */
    public static float getStandardWeight(float height, int age, int sex) {
        // At age 16 or younger, only age counts (37 would not qualify; age 10 gives 28). Otherwise
        // height in cm is used, e.g. a 1.65 m male gets (165 - 80) * 0.7 = 59.5.
        return age <= 16 ?
                age * 2 + 8 :
                sex == 1 ?
                        (height * 100 - 80) * 0.7F : (height * 100 - 70) * 0.6F;
    }

    /**
     * 含义同上 (体重控制)
     */
    public static float getWeightControl(float weight, float standard) {
        // A positive result means the weight is below standard. The sample gives 59.5 - 68.5 =
        // -9.0.
        return standard - weight;
    }


    /**
     * 含义同上 （去脂体重）
     */
    public static float getFatFreeMass(float weight, float fatMass) {
        return weight - fatMass;
    }

    /**
     * 含义同上 （肌肉控制）
     */
    public static float getMuscleControl(float weight, float height, int age, int sex, float muscle) {
        // For sex 1, the result is the measured muscle minus a reference built from age, weight
        // and height. The sample gives 51.1 - 56.5, about -5.4.
        if (sex == 1) {
            float A = 0.1F;
            float B = 1;
            float C = 90;
            float D = 278;
            float E = 226.4F;

            return muscle - (Math.abs(30 - age) * A + B * weight - C * height * height + D * height - E);
        } else {
            float A = 0.055F;
            float B = 51.67F;
            float C = 128.8F;
            float D = 0.0073F;
            float E = 1.2F;
            float F = 119;

            return Math.abs(30 - age) * A
                    + B * height * height
                    - C * height
                    + D * weight * weight
                    - E * weight
                    + F;
        }
    }

    /**
     * 含义同上  （内脏脂肪）
     */
    public static int getVisceralFat(float weight, float height, int age, int sex) {
        float A = 0.4F;
        float B = 66.67F;
        float C = 253;
        float D = 0;
        // The constant depends on age band, and only the 16 to 44 band also depends on sex.
        if (age <= 15) {
            D = 218.4F;
        } else if (age < 45) {
            D = sex == 1 ? 217.4F : 220;
        } else if (age < 65) {
            D = 218.4F;
        } else if (age < 80) {
            D = 219.4F;
        } else {
            D = 220.4F;
        }
        float result = A * weight
                + B * height * height
                - C * height
                + D;

        // Adding 0.5 before the int cast rounds non-negative results half up, e.g. 8.86 becomes 9.
        // Negative results truncate toward zero instead.
        return (int) (result + 0.5f);
    }


    /**
     * 身体年龄
     *
     * @param weight 体重
     * @param height 身高
     * @param age    年纪
     * @return 身体年龄
     */
    public static int getBodyAge(float weight, float height, int age) {
        // BMI is scaled by 10 so the bands read as whole numbers. The sample BMI of 25.1 becomes
        // 251 and lands in the 240 to 260 band, giving age + 5.
        float bmi = getBmi(weight, height) * 10;
        if (bmi < 190) {
            // Below 19.0, the age is reduced by the shortfall and truncated, e.g. BMI 17.5 at age
            // 37 gives (int) 35.5 = 35.
            return (int) (age - (19 - bmi / 10));
        } else if (bmi >= 190 && bmi < 200) {
            return age + 1;
        } else if (bmi >= 200 && bmi < 220) {
            return age + 2;
        } else if (bmi >= 220 && bmi < 240) {
            return age + 3;
        } else if (bmi >= 240 && bmi < 260) {
            return age + 5;
        } else if (bmi >= 260 && bmi < 280) {
            return age + 8;
        } else if (bmi >= 280 && bmi < 300) {
            return age + 10;
        } else if (bmi >= 300 && bmi < 350) {
            return age + 12;
        }
        // Reached for a scaled BMI of 350 and above, i.e. BMI 35.0 or more.
        return age + 15;
    }


    /**
     * Fat and muscle are computed first because fat mass, bone, skeletal muscle and muscle control
     * depend on them. Standard weight is computed before weight control for the same reason.
     * Values are boxed Floats, except visceral_fat, obesity_level and body_age, which are
     * Integers. A HashMap gives no key order.
     */
    static Map<String, Number> getLocalAllParams(float weight, float height, int age, int sex) {
        Map<String, Number> map = new HashMap<>();
        float fat = getFat(weight, height, age, sex);
        float muscle = getMuscle(weight, height, age, sex);
        float fatMass = getFatMass(weight, fat);
        float standardWeight = getStandardWeight(height, age, sex);
        map.put("weight", weight);
        map.put("fat", fat);
        map.put("muscle", muscle);
        map.put("fat_mass", fatMass);
        map.put("moisture", getMoisture(weight, fatMass, sex));
        map.put("bmr", getBmr(weight, height, age, sex));
        map.put("bone", getBone(weight, fatMass, muscle));
        map.put("protein", getProtein(weight, height, age, sex));
        map.put("skeletal_muscle", getSkeletalMuscle(muscle));
        map.put("visceral_fat", getVisceralFat(weight, height, age, sex));
        map.put("muscle_control", getMuscleControl(weight, height, age, sex, muscle));
        map.put("fat_free_mass", getFatFreeMass(weight, fatMass));
        map.put("weight_control", getWeightControl(weight, standardWeight));
        map.put("standard_weight", standardWeight);
        map.put("obesity_level", getObesityLevel(weight, height));
        map.put("body_age", getBodyAge(weight, height, age));
        map.put("bmi", getBmi(weight, height));
        return map;
    }

    public static void main(String[] args) {
        // Prints every metric for one sample male: 68.5 kg, 1.65 m, age 37.
        System.out.println(getLocalAllParams(68.5f, 1.65f, 37, 1));
    }

}
