/*
 * Checks the reference ranges in ValueRange: baby weight, height and head circumference by age in
 * months and by gender, weight ranges by age bracket, and the BMR boundary. Each range is a
 * two-element float array holding start and end. bornAgo makes birth dates counted back from now,
 * and ValueLevelTest uses it as well.
 */
package com.bc.conmo.weigh.standard;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import java.util.Calendar;

/**
 * Authoritative ranges.
 */
public class ValueRangeTest {

    /**
     * The 1e-3 tolerance absorbs float rounding in derived ends such as 66.5 * 0.9 = 59.85.
     */
    private static void assertRange(float start, float end, float[] range) {
        assertArrayEquals(new float[]{start, end}, range, 1e-3f);
    }

    /**
     * Years are subtracted first and then months from the current time, so bornAgo(9, 3) is 9
     * years and 3 months before the moment of the call.
     */
    static Calendar bornAgo(int years, int months) {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -years);
        birth.add(Calendar.MONTH, -months);
        return birth;
    }

    @Test
    public void babyGrowthRangesByMonthAndGender() {
        // Monthly up to 12 months, then one entry per quarter (24 months = index 16).
        assertRange(7.21f, 14.0f, ValueRange.getBabyWeightRange(12, 1));
        // 14 months falls into the quarter that starts at 12 months, so it gets the same entry as
        // 12.
        assertRange(7.21f, 14.0f, ValueRange.getBabyWeightRange(14, 1));
        assertRange(9.06f, 17.54f, ValueRange.getBabyWeightRange(24, 1));
        // Same age as the line above, but gender 2 reads a separate table with lower values.
        assertRange(8.7f, 16.77f, ValueRange.getBabyWeightRange(24, 2));
        // 15 months is the first quarterly entry after 12, index 13.
        assertRange(71.2f, 88.9f, ValueRange.getBabyHeightRange(15, 1));
        // Heights and weights past the table keep its last entry.
        assertRange(106.7f, 136.1f, ValueRange.getBabyHeightRange(120, 2));
        assertRange(14.96f, 34.4f, ValueRange.getBabyWeightRange(86, 2));
    }

    @Test
    public void headCircumferenceUsesHalfYearStepsAfterThreeYears() {
        // 36 months is the first of the half-year steps.
        assertRange(45.7f, 53.5f, ValueRange.getBabyHeadCircleRange(36, 1));
        // 42 months, three and a half years, is one half-year step after 36 and gets the next
        // entry.
        assertRange(46.2f, 53.9f, ValueRange.getBabyHeadCircleRange(42, 1));
        assertRange(46.9f, 54.6f, ValueRange.getBabyHeadCircleRange(54, 1));
        // Gender 2 at 42 months has its own, smaller range.
        assertRange(45.3f, 53.0f, ValueRange.getBabyHeadCircleRange(42, 2));
        assertRange(47.8f, 55.4f, ValueRange.getBabyHeadCircleRange(72, 1));
        // 90 months is past the table, so it keeps the 72-month entry from the line above.
        assertRange(47.8f, 55.4f, ValueRange.getBabyHeadCircleRange(90, 1));
    }

    @Test
    public void weightRangeFollowsAgeFromBirth() {
        // Adult: standard (175 - 80) * 0.7 = 66.5 kg, +-10 %; woman (165 - 70) * 0.6 = 57.
        assertRange(59.85f, 73.15f, ValueRange.weightRange(175f, 1, bornAgo(30, 0)));
        // At 17 the woman already counts as an adult: 57 * 0.9 = 51.3 and 57 * 1.1 = 62.7.
        assertRange(51.3f, 62.7f, ValueRange.weightRange(165f, 2, bornAgo(17, 0)));
        // Juvenile: 9 years 3 months counts as 10, standard 28 kg, -15 % .. +15 %.
        assertRange(23.8f, 32.2f, ValueRange.weightRange(140f, 1, bornAgo(9, 3)));
        // Up to 6 years the baby tables, by months.
        assertRange(9.06f, 17.54f, ValueRange.weightRange(90f, 1, bornAgo(2, 0)));
    }

    @Test
    public void bmrBoundaryFromWeightHeightAndAge() {
        // The BMR range is a single boundary, not a pair. ValueLevelTest grades 1600 against this
        // same 1696.1.
        assertArrayEquals(new float[]{1696.1f}, ValueRange.bmrRange(70f, 175f, 1, bornAgo(30, 0)), 0.01f);
        // 39 years 6 months counts as 40.
        assertArrayEquals(new float[]{1332.8f}, ValueRange.bmrRange(60f, 165f, 2, bornAgo(39, 6)), 0.01f);
    }
}
