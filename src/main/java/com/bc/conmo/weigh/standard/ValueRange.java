/*
 * Supplies the numbers that ValueLevel classifies measurements against. For babies it looks up
 * weight, height and head-circumference pairs in month-indexed tables; for juveniles and adults it
 * computes weight pairs from formulas. For fat, moisture, bmr, visceral fat, protein, muscle,
 * skeletal muscle, bone and bmi it gives fixed or computed ascending cut points. Gender 1 selects
 * male values and any other value female. Age-dependent methods read whole years and months from
 * computeAgeByBirth. Table positions come from switchIndexByMonths or switchHeadIndexByMonths, and
 * the callers clamp them to the last entry.
 */
package com.bc.conmo.weigh.standard;

import com.bc.conmo.weigh.agreement.AppAgreementCompat;

import java.util.Calendar;

/**
 * 各项指标对应的权威范围
 * 
 */
public class ValueRange {

    // ************************************************************************//
    // 婴儿体重
    private static float[] boyWeightRangeStart = { 2.26f, 3.09f, 3.94f, 4.69f, 5.25f, 5.66f, 5.97f, 6.24f, 6.46f, 6.67f,
            6.86f, 7.04f, 7.21f, 7.68f, 8.13f, 8.61f, 9.06f, 9.47f, 9.86f, 10.24f, 10.61f, 10.97f, 11.31f, 11.66f,
            12.01f, 12.37f, 12.74f, 13.12f, 13.5f, 13.86f, 14.18f, 14.48f, 14.74f, 15.01f, 15.3f, 15.66f };
    /**
     * Start[i] and End[i] form the pair for one table position; each weight and height table has
     * 36 entries, in the position order produced by switchIndexByMonths.
     */
    private static float[] boyWeightRangeEnd = { 4.66f, 6.33f, 7.97f, 9.37f, 10.39f, 11.15f, 11.72f, 12.2f, 12.6f,
            12.99f, 13.34f, 13.68f, 14.0f, 14.88f, 15.75f, 16.66f, 17.54f, 18.36f, 19.13f, 19.89f, 20.64f, 21.39f,
            22.13f, 22.91f, 23.73f, 24.63f, 25.61f, 26.68f, 27.85f, 29.04f, 30.22f, 31.43f, 32.57f, 33.89f, 35.41f,
            37.89f };

    private static float[] girlWeightRangeStart = { 2.26f, 2.98f, 3.72f, 4.4f, 4.93f, 5.33f, 5.64f, 5.9f, 6.13f, 6.34f,
            6.53f, 6.71f, 6.87f, 7.34f, 7.79f, 8.26f, 8.7f, 9.1f, 9.48f, 9.86f, 10.23f, 10.6f, 10.95f, 11.29f, 11.62f,
            11.96f, 12.3f, 12.62f, 12.93f, 13.23f, 13.54f, 13.84f, 14.11f, 14.38f, 14.66f, 14.96f };
    private static float[] girlWeightRangeEnd = { 4.65f, 6.05f, 7.46f, 8.71f, 9.66f, 10.38f, 10.93f, 11.4f, 11.8f,
            12.18f, 12.52f, 12.85f, 13.15f, 14.02f, 14.9f, 15.85f, 16.77f, 17.63f, 18.47f, 19.29f, 20.1f, 20.9f,
            21.69f, 22.49f, 23.3f, 24.14f, 25.04f, 25.96f, 26.87f, 27.84f, 28.89f, 29.95f, 30.94f, 32.0f, 33.14f, 34.4f };

    // 婴儿身高
    private static float[] boyHeightRangeStart = { 45.2f, 48.7f, 52.2f, 55.3f, 57.9f, 59.9f, 61.4f, 62.7f, 63.9f, 65.2f,
            66.4f, 67.5f, 68.6f, 71.2f, 73.6f, 76.0f, 78.3f, 80.5f, 82.4f, 84.4f, 86.3f, 87.3f, 89.3f, 90.9f, 92.5f,
            94.0f, 95.6f, 97.1f, 98.7f, 100.2f, 101.6f, 103.0f, 104.1f, 105.3f, 106.5f, 107.9f };
    private static float[] boyHeightRangeEnd = { 55.8f, 61.2f, 65.7f, 69.0f, 71.7f, 73.9f, 75.8f, 77.4f, 78.9f, 80.5f,
            82.1f, 83.6f, 85.0f, 88.9f, 92.4f, 95.9f, 99.5f, 102.5f, 105.0f, 107.2f, 109.4f, 110.7f, 112.7f, 114.6f,
            116.5f, 118.5f, 120.6f, 122.6f, 124.7f, 126.7f, 128.6f, 130.4f, 132.1f, 133.8f, 135.6f, 137.6f };

    private static float[] girlHeightRangeStart = { 44.7f, 47.9f, 51.1f, 54.2f, 56.7f, 58.6f, 60.1f, 61.3f, 62.5f, 63.7f,
            64.9f, 66.1f, 67.2f, 70.2f, 72.8f, 75.1f, 77.3f, 79.3f, 81.4f, 83.4f, 85.4f, 86.6f, 88.4f, 90.1f, 91.7f,
            93.2f, 94.8f, 96.4f, 97.8f, 99.3f, 100.7f, 102.0f, 103.2f, 104.4f, 105.5f, 106.7f };
    private static float[] girlHeightRangeEnd = { 55.0f, 59.9f, 64.1f, 67.5f, 70.0f, 72.1f, 74.0f, 75.6f, 77.3f, 78.9f,
            80.5f, 82.0f, 83.4f, 87.4f, 91.0f, 94.5f, 98.0f, 101.2f, 103.8f, 106.1f, 108.1f, 109.4f, 111.3f, 113.3f,
            115.3f, 117.4f, 119.5f, 121.6f, 123.4f, 125.3f, 127.2f, 129.1f, 130.8f, 132.5f, 134.2f, 136.1f };

    // 婴儿头围
    private static float[] boyHeadCircleRangeStart = { 30.9f, 33.3f, 35.2f, 36.7f, 38.0f, 39.0f, 39.8f, 40.4f, 41.0f,
            41.5f, 41.9f, 42.3f, 42.6f, 43.2f, 43.7f, 44.2f, 44.6f, 45.0f, 45.3f, 45.5f, 45.7f, 46.2f, 46.5f, 46.9f,
            47.2f, 47.5f, 47.8f };
    /**
     * The head tables hold fewer entries than the weight and height tables and are reached through
     * switchHeadIndexByMonths.
     */
    private static float[] boyHeadCircleRangeEnd = { 37.9f, 40.7f, 42.9f, 44.6f, 45.9f, 46.9f, 47.7f, 48.4f, 48.9f,
            49.4f, 49.8f, 50.2f, 50.5f, 51.1f, 51.6f, 52.1f, 52.5f, 52.8f, 53.1f, 53.3f, 53.5f, 53.9f, 54.2f, 54.6f,
            54.9f, 55.2f, 55.4f };

    private static float[] girlHeadCircleRangeStart = { 30.4f, 32.6f, 34.5f, 36.0f, 37.2f, 38.1f, 38.9f, 39.5f, 40.1f,
            40.5f, 40.9f, 41.3f, 41.5f, 42.2f, 42.8f, 43.2f, 43.6f, 44.0f, 44.3f, 44.6f, 44.8f, 45.3f, 45.7f, 46.0f,
            46.3f, 46.6f, 46.8f };
    private static float[] girlHeadCircleRangeEnd = { 37.5f, 39.9f, 41.8f, 43.4f, 44.6f, 45.7f, 46.5f, 47.2f, 47.7f,
            48.2f, 48.6f, 49.0f, 49.3f, 50.0f, 50.5f, 51.0f, 51.4f, 51.7f, 52.1f, 52.3f, 52.6f, 53.0f, 53.3f, 53.7f,
            53.9f, 54.2f, 54.4f };

    // ************************************************************************//

    /**
     * 获取指定差异的婴儿时期体重区间
     * 
     * @param monthOfAge
     *            婴儿年龄：月龄
     * @param gender
     *            1 Male
     * @return [start, end]
     */
    public static float[] getBabyWeightRange(int monthOfAge, int gender) {

        // For example, 6 months gives position 6, and 24 months gives 24/3+8 = 16.
        int n = switchIndexByMonths(monthOfAge);

        // From 84 months the index passes the table, so like the heights it keeps the last entry.
        if (n >= boyWeightRangeStart.length) {
            n = (boyWeightRangeStart.length - 1);
        }

        // Any gender other than 1 reads the girl tables.
        if (gender == 1) {
            return new float[] { boyWeightRangeStart[n], boyWeightRangeEnd[n] };
        } else {
            return new float[] { girlWeightRangeStart[n], girlWeightRangeEnd[n] };
        }
    }

    /**
     * 获取指定差异的婴儿时期身高区间
     * 
     * @param gender
     *            1 Male
     */
    public static float[] getBabyHeightRange(int monthOfAge, int gender) {

        // Uses the same month-to-position mapping as weight, so both pairs come from the same
        // position.
        int n = switchIndexByMonths(monthOfAge);

        if (n >= boyHeightRangeStart.length) {
            n = (boyHeightRangeStart.length - 1);
        }

        if (gender == 1) {
            return new float[] { boyHeightRangeStart[n], boyHeightRangeEnd[n] };
        } else {
            return new float[] { girlHeightRangeStart[n], girlHeightRangeEnd[n] };
        }
    }

    /**
     * 获取指定差异的婴儿时期头围区间
     * 
     * @param gender
     *            1 Male
     */
    public static float[] getBabyHeadCircleRange(int monthOfAge, int gender) {

        // Head tables hold 27 entries. For example, 36 months gives 20, and 48 months gives
        // 48/6+14 = 22.
        int n = switchHeadIndexByMonths(monthOfAge);

        // For example, 78 months gives 78/6+14 = 27, one past the end, so every age from 78 months
        // reads entry 26.
        if (n >= boyHeadCircleRangeStart.length) {
            n = (boyHeadCircleRangeEnd.length - 1);
        }

        if (gender == 1) {
            return new float[] { boyHeadCircleRangeStart[n], boyHeadCircleRangeEnd[n] };
        } else {
            return new float[] { girlHeadCircleRangeStart[n], girlHeadCircleRangeEnd[n] };
        }
    }

    /**
     * 获取指定年龄的少年时期体重区间
     * 
     * @param yearOfAge
     *            大于6Y(72M)
     * @return [start, end] Kg
     */
    public static float[] getJuvenileWeightRange(int yearOfAge) {
        // The standard is computed in int arithmetic and then widened to float. For example, 11
        // years gives 30, so the pair is [25.5, 34.5].
        float standardWeight = yearOfAge * 2 + 8;
        return new float[] { standardWeight * 0.85f, standardWeight * 1.15f };
    }

    /**
     * 成人时期体重区间
     * 
     * @param height
     *            Unit::CM
     * @param gender
     *            1 Male
     * @return [start, end] Kg
     */
    public static float[] getAdultWeightRange(float height, int gender) {
        float standardWeight = getAdultWeightStandard(height, gender);
        // A band of ±10% around the standard. For example, a male of 175 cm gets 66.5, so about
        // [59.85, 73.15].
        return new float[] { standardWeight * 0.9f, standardWeight * 1.1f };
    }

    /**
     * 成人标准体重
     * 
     * @param gender
     *            1 Male
     * @return Unit::Kg
     */
    public static float getAdultWeightStandard(float height, int gender) {
        if (gender == 1) {
            return (height - 80) * 0.7f;
        } else {
            // For example, a female of 160 cm gets (160-70)*0.6 = 54.
            return (height - 70) * 0.6f;
        }
    }

    /**
     * 指定条件获取权威体重区间
     * 
     * @param height
     *            身高 Unit::cm
     * @param gender
     *            性别 1 男
     * @param birth
     *            生日
     * 
     * @return [start,end] 单位Kg
     */
    public static float[] weightRange(float height, int gender, Calendar birth) {

        float[] weightRange;

        int[] ageInfos = computeAgeByBirth(birth);

        // Up to 6 full years the age is counted in months. The maximum is 6*12+11 = 83, which maps
        // to 83/3+8 = 35, the last table entry.
        if (ageInfos[0] <= 6) {

            int ageInMonths = ageInfos[0] * 12 + ageInfos[1];
            weightRange = getBabyWeightRange(ageInMonths, gender);

        } else if (ageInfos[0] <= 16) {

            // Any extra month rounds the age up. The test above uses full years, so 16 years 5
            // months still takes this branch with year 17, giving 42 and [35.7, 48.3].
            int year = (ageInfos[1] > 0) ? (ageInfos[0] + 1) : ageInfos[0];
            weightRange = getJuvenileWeightRange(year);

        } else {
            // From 17 full years on, only height and gender decide the range.
            weightRange = getAdultWeightRange(height, gender);
        }

        return weightRange;
    }

    // ************************************************************************//

    /**
     * 指定条件获取权威体脂区间
     * 
     * @param gender
     *            性别 1 男
     * 
     * @return 各级别分界点 [level0end,level1end,level2end]
     */
    public static float[] fatRange(int gender) {
        if (gender == 1) {
            // Three cut points make four bands. For example, male 22: 22<19.1 no, 22<24 yes, so
            // band 1.
            return new float[] { 19.1f, 24.0f, 29.1f };
        } else {
            return new float[] { 23.1f, 30.0f, 34.1f };
        }
    }

    public static float[] moistureRange(int gender) {
        if (gender == 1) {
            return new float[] { 53f, 67f };
        } else {
            return new float[] { 45f, 60f };
        }
    }

    public static float[] bmrRange(float weight, float height, int gender, Calendar birth) {

        int[] ageInfos = computeAgeByBirth(birth);
        // Rounds up partial years exactly as weightRange does for juveniles.
        int year = (ageInfos[1] > 0) ? (ageInfos[0] + 1) : ageInfos[0];

        float bmrValue;

        if (gender == 1) {
            // For example, a male of 70 kg, 175 cm and exactly 30 years: 67 + 961.1 + 875 - 207 =
            // 1696.1.
            bmrValue = 67 + 13.73f * weight + 5 * height - 6.9f * year;
        } else {
            bmrValue = 661 + 9.6f * weight + 1.72f * height - 4.7f * year;
        }

        // A single cut point, so callers see two bands: below the computed value, and at or above
        // it.
        return new float[] { bmrValue };
    }

    public static float[] visceralFatRange() {
        return new float[] { 8f, 14f };
    }

    public static float[] proteinRange(int gender) {
        return (gender == 1) ? new float[] { 14f, 18f } : new float[] { 12f, 16f };
    }

    public static float[] muscleRange(int gender) {
        return (gender == 1) ? new float[] { 72f, 82f } : new float[] { 66f, 76f };
    }

    public static float[] skeletalMuscleRange(int gender) {
        return (gender == 1) ? new float[] { 49.2f, 60.2f } : new float[] { 39.2f, 47.9f };
    }

    public static float[] boneRange(float weight, int gender) {
        if (gender == 1) { // male
            // The middle band starts at 60 inclusive, so a male of exactly 60 kg gets {2.3, 3.0}.
            if (weight < 60)
                return new float[] { 2.2f, 2.7f };
            else if (weight < 75)
                return new float[] { 2.3f, 3.0f };
            else
                return new float[] { 2.7f, 3.6f };
        } else { // female
            // For example, a female of 50 kg gets {1.9, 2.3}.
            if (weight < 45)
                return new float[] { 1.5f, 1.9f };
            else if (weight < 60)
                return new float[] { 1.9f, 2.3f };
            else
                return new float[] { 2.1f, 2.6f };
        }
    }

    public static float[] bmiRange() {
        return new float[] { 18.5f, 24f, 28f };
    }

    public static boolean isOtherRange(int company) {
        
        // True only for these two AppAgreementCompat constants; every other value gives false.
        if (company == AppAgreementCompat.Company_LeYi || company == AppAgreementCompat.Company_YiLai) {
            
            return true;
            
        } else {
            
            return false;
        
        }

    }

    // ************************************************************************//

    /**
     * 计算年龄
     * 
     * @return [year, month]
     */
    private static int[] computeAgeByBirth(Calendar birth) {

        // The current date and time, in the default time zone.
        Calendar ca = Calendar.getInstance();

        int yearDiff = ca.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Only year and month are compared, and the day of month is ignored, so a birthday later
        // in the current month already counts.
        int monthDiff = ca.get(Calendar.MONTH) - birth.get(Calendar.MONTH);

        // Borrows a year when the current month is earlier in the year. For example, a 5-year
        // difference with month indices 2 and 9 gives -7, which becomes 4 years and 5 months.
        if (monthDiff < 0) {
            yearDiff--;
            monthDiff += 12;
        }

        return new int[] { yearDiff, monthDiff };
    }

    /**
     * 0M-12M 1M 12M以上 3M
     */
    private static int switchIndexByMonths(int monthOfAge) {

        // Months 0 to 12 map directly. After that each position covers 3 months: 13 gives 4+8 =
        // 12, so months 12, 13 and 14 share position 12, and 15 gives 13.
        if (monthOfAge > 12 /* 1Y */) {

            int N = monthOfAge / 3;

            return N + 8;

        } else {

            return monthOfAge;

        }

    }

    /**
     * 0M-36M 同 switchIndexByMonths, 36M以上 6M
     */
    private static int switchHeadIndexByMonths(int monthOfAge) {

        // After 36 months the step becomes 6 months. For example, 42 months gives 42/6+14 = 21.
        if (monthOfAge <= 36) {

            return switchIndexByMonths(monthOfAge);

        } else {
            // For example, 72 months gives 12+14 = 26, the last head entry.
            int N = monthOfAge / 6;
            return N + 14;
        }
    }

}
