/*
 * Checks that ValueLevel turns each body value into a level text, a colour and a badge drawable,
 * and that getRangeLevel puts a value lying on a boundary into the upper level. The level texts
 * and colours are resolved through the Robolectric application context, so the comparisons are
 * against real resource values. Birth dates come from ValueRangeTest.bornAgo, so ages are counted
 * from the day the test runs.
 */
package com.bc.conmo.weigh.standard;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bc.conmo.weigh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * The level, colour and badge shown beside each value.
 */
@RunWith(RobolectricTestRunner.class)
public class ValueLevelTest {

    /**
     * The application context resolves the string and colour ids, because ValueParam holds the
     * resolved text and colour rather than the ids.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Text and colour are compared after resolving the ids, while the badge is compared as a
     * drawable id; `what` names the value in a failure message.
     */
    private void assertParam(String what, int level, int color, int badge, ValueParam p) {
        assertEquals(what, ctx.getString(level), p.level);
        assertEquals(what, ctx.getColor(color), p.color);
        assertEquals(what, badge, p.levelImageRes);
    }

    @Test
    public void gradesOfAMeasurement() {
        // The ConMo S1 result of a 30-year-old man, 175 cm.
        Calendar birth = ValueRangeTest.bornAgo(30, 0);
        // Gender 1 here is the man of the comment above, and birth makes him exactly 30 on the day
        // of the run.
        assertParam("weight", R.string.weight_level2, R.color.standard, R.drawable.back_shape_standard,
                ValueLevel.getWeightValueParam(ctx, 70f, 175f, 1, birth));
        assertParam("fat", R.string.fat_level2, R.color.standard, R.drawable.back_shape_standard,
                ValueLevel.getFatValueParam(ctx, 21f, 1, 30));
        assertParam("muscle", R.string.common_level2, R.color.standard, R.drawable.back_shape_standard,
                ValueLevel.getMuscleValueParam(ctx, 75f, 1));
        assertParam("moisture", R.string.common_level2, R.color.standard, R.drawable.back_shape_standard,
                ValueLevel.getMoistureValueParam(ctx, 55f, 1, 30));
        assertParam("bone", R.string.common_level3, R.color.excellent, R.drawable.back_shape_excellent,
                ValueLevel.getBoneValueParam(ctx, 3f, 70f, 1));
        assertParam("protein", R.string.common_level3, R.color.excellent, R.drawable.back_shape_excellent,
                ValueLevel.getProteinValueParam(ctx, 18f, 1));
        assertParam("skeletal muscle", R.string.common_level2, R.color.standard, R.drawable.back_shape_standard,
                ValueLevel.getSmValueParam(ctx, 50f, 1));
        // ValueRangeTest gets a single BMR boundary of 1696.1 for this same man (70 kg, 175 cm, 30
        // years), so 1600 lies below it and is graded level 1, dangerous.
        assertParam("bmr", R.string.bmr_level1, R.color.dangerous, R.drawable.back_shape_dangerous,
                ValueLevel.getBmrValueParam(ctx, 1600f, 70f, 175f, 1, birth));
        assertParam("bmi", R.string.bmi_level2, R.color.standard, R.drawable.back_shape_standard,
                ValueLevel.getBmiValueParam(ctx, 22.8f));
        assertParam("visceral fat", R.string.vf_level2, R.color.vigilant, R.drawable.back_shape_vigilant,
                ValueLevel.getVfValueParam(ctx, 8f));
    }

    @Test
    public void aValueOnABoundaryBelongsToTheUpperLevel() {
        // With boundaries 18.5, 24 and 28, the value 18.4 is below the first, so it is level 0.
        assertEquals(0, ValueLevel.getRangeLevel(18.4f, 18.5f, 24f, 28f));
        // 24 equals the second boundary and counts as level 2, not 1.
        assertEquals(2, ValueLevel.getRangeLevel(24f, 18.5f, 24f, 28f));
        // 28 equals the last boundary and counts as level 3, the highest level these three
        // boundaries give.
        assertEquals(3, ValueLevel.getRangeLevel(28f, 18.5f, 24f, 28f));
        // When no boundaries are passed, the value 5 comes out as level 0.
        assertEquals(0, ValueLevel.getRangeLevel(5f));
    }
}
