/*
 * Checks the local body-composition formulas with fixed inputs. It uses the whole map from
 * JiaYuSx.getLocalAllParams and single ScaleFormula methods for sex, age and grading branches. The
 * test shares ScaleFormula's package so it can call that class directly.
 */
package com.norrilor.scale;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Map;

/**
 * Body composition computed locally.
 */
public class ScaleFormulaTest {

    @Test
    public void localParamsOfAMan() {
        // 70 kg, 1.75 m, 30 years, male.
        Map<String, Number> p = JiaYuSx.getLocalAllParams(70f, 1.75f, 30, 1);
        // 17 keys, the same count as the advertisement result in JiaYuSxTest.
        assertEquals(17, p.size());
        assertEquals(70.0, p.get("weight").doubleValue(), 1e-4);
        assertEquals(19.1335, p.get("fat").doubleValue(), 1e-3);
        assertEquals(53.4831, p.get("muscle").doubleValue(), 1e-3);
        // fat_mass is weight times fat percent: 70 × 19.1335 % ≈ 13.3935.
        assertEquals(13.3935, p.get("fat_mass").doubleValue(), 1e-3);
        assertEquals(41.8888, p.get("moisture").doubleValue(), 1e-3);
        assertEquals(1650.25, p.get("bmr").doubleValue(), 1e-2);
        assertEquals(3.1234, p.get("bone").doubleValue(), 1e-3);
        assertEquals(11.4133, p.get("protein").doubleValue(), 1e-3);
        assertEquals(38.1335, p.get("skeletal_muscle").doubleValue(), 1e-3);
        assertEquals(7, p.get("visceral_fat").intValue());
        assertEquals(-0.9919, p.get("muscle_control").doubleValue(), 1e-3);
        // fat_free_mass is 70 − 13.3935 = 56.6065.
        assertEquals(56.6065, p.get("fat_free_mass").doubleValue(), 1e-3);
        // weight_control equals standard_weight minus weight here: 66.5 − 70 = −3.5.
        assertEquals(-3.5, p.get("weight_control").doubleValue(), 1e-3);
        assertEquals(66.5, p.get("standard_weight").doubleValue(), 1e-3);
        assertEquals(1, p.get("obesity_level").intValue());
        assertEquals(33, p.get("body_age").intValue());
        // 70 / 1.75² = 70 / 3.0625 ≈ 22.857, truncated to 22.8 rather than rounded to 22.9.
        assertEquals(22.8, p.get("bmi").doubleValue(), 1e-4);
        // The package-private twin agrees on the grading keys.
        Map<String, Number> twin = ScaleFormula.getLocalAllParams(70f, 1.75f, 30, 1);
        // A zero delta requires both classes to give identical values, not merely close ones.
        assertEquals(p.get("obesity_level").doubleValue(), twin.get("obesity_level").doubleValue(), 0);
        assertEquals(p.get("fat").doubleValue(), twin.get("fat").doubleValue(), 0);
    }

    @Test
    public void womanAndYouthTakeTheirOwnBranches() {
        // 60 kg, 1.65 m, 40 years, female (any sex other than 1).
        assertEquals(28.6771, ScaleFormula.getFat(60f, 1.65f, 40, 2), 1e-3);
        assertEquals(57.0, ScaleFormula.getStandardWeight(1.65f, 40, 2), 1e-3);
        assertEquals(8, ScaleFormula.getVisceralFat(60f, 1.65f, 40, 2));
        // Basal metabolic rate: -200 + 1031.25 + 600 - 161.
        assertEquals(1270.25, ScaleFormula.getBmr(60f, 1.65f, 40, 2), 1e-2);
        // At 16 or younger the standard weight is age * 2 + 8.
        assertEquals(40.0, ScaleFormula.getStandardWeight(1.75f, 16, 1), 0);
    }

    @Test
    public void gradesAndTruncation() {
        // BMI is truncated, not rounded: 68.5 / 1.65^2 = 25.16.
        assertEquals(25.1f, ScaleFormula.getBmi(68.5f, 1.65f), 0);
        // Each pair sits on a grade edge: below 18.0 is 0, 18.0 to 24.9 is 1, and grades 2 to 5
        // start at 25, 30, 35 and 40.
        int[] levels = {0, 1, 1, 2, 3, 4, 5};
        float[] bmis = {17.9f, 18.0f, 24.9f, 25.0f, 30.0f, 35.0f, 40.0f};
        for (int i = 0; i < bmis.length; i++) {
            assertEquals("bmi " + bmis[i], levels[i], ScaleFormula.getObesityLevelByBmi(bmis[i]));
        }
        // The truncated BMI of 25.1 falls in grade 2.
        assertEquals(2, ScaleFormula.getObesityLevel(68.5f, 1.65f));
        // Body age: BMI 25.1 adds 5 years.
        assertEquals(35, ScaleFormula.getBodyAge(68.5f, 1.65f, 30));
    }
}
