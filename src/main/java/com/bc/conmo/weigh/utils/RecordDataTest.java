/*
 * Builds an in-memory set of sample weight records for one user and answers calendar queries
 * against it. initFatUserData must run before randomBuildDataCache, because the builder reads the
 * account, user id, height, age and gender from the stored user. The build fills the static
 * fatDataCache once and sorts it by measured time. getDataList, getDataInDay and getRecordDays
 * then read that shared list, and the day lookups use its first and last entries as time bounds.
 */
package com.bc.conmo.weigh.utils;

import com.bc.conmo.weigh.data.FatUserData;
import com.bc.conmo.weigh.data.FatWeightData;
import com.norrilor.lib.log.Logger;
import com.norrilor.lib.utils.DateUtils;
import com.norrilor.lib.utils.StringUtils;
import com.norrilor.scale.ScaleFormula;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;

public class RecordDataTest {

    /**
     * Public flag that the code here never reads.
     */
    public static boolean isTest = false;

    private static FatUserData mFatUserData;
    /**
     * Stays sorted ascending by measured time after a build; the day lookups rely on that order.
     */
    private static ArrayList<FatWeightData> fatDataCache = new ArrayList<>();

    public static void initFatUserData(FatUserData fatUserData) {
        mFatUserData = fatUserData;
    }

    /**
     * Builds the cache only once: any existing entry makes later calls return immediately, so new
     * user data is not picked up after the first build.
     */
    public static void randomBuildDataCache() {
        if (fatDataCache.size() > 0) {
            return;
        }

        // One Calendar is shifted step by step, so each record's date builds on the previous one.
        Calendar ca = Calendar.getInstance();
        // Only logged; it plays no part in the records.
        ArrayList<String> dates = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        int size = 20;

        // old
        for (int i = 0; i < size; i++) {
            // Steps 1 to 4 days back before each record, so the 20 past records spread over about
            // 20 to 80 days before today.
            ca.add(Calendar.DATE, -(new Random().nextInt(4) + 1));
            dates.add(sdf.format(ca.getTime()));

            // Epoch seconds stored as an int, matching the int measured time that FatWeightData
            // takes.
            int measuredTime = (int) (ca.getTimeInMillis() / 1000);
            // Two independent draws in [0, 1.5) give a weight strictly between 68.5 and 71.5.
            float weightC = 70 + new Random().nextFloat() * 1.5f - new Random().nextFloat() * 1.5f;
            // Round-trips through StringUtils.formatFloat with a first argument of 1 and
            // Float.valueOf, so the stored weight is whatever that formatter yields.
            float weightCValue = Float.valueOf(StringUtils.formatFloat(1, weightC));

            FatWeightData fatWeightData = new FatWeightData(mFatUserData.getAccountId(),
                    mFatUserData.getUserId(), measuredTime, 0, weightCValue);
            setFatWeightItems(fatWeightData, weightCValue, mFatUserData.getHeight(),
                    mFatUserData.getAge(), mFatUserData.getGender());
            fatDataCache.add(fatWeightData);
        }

        // now
        ca = Calendar.getInstance();
        // Restarts at today and walks forward. The first record is dated today and the next 19
        // fall 1 to 4 days apart in the future.
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                ca.add(Calendar.DATE, new Random().nextInt(4) + 1);
            }
            dates.add(sdf.format(ca.getTime()));

            int measuredTime = (int) (ca.getTimeInMillis() / 1000);
            float weightC = 70 + new Random().nextFloat() * 1.5f - new Random().nextFloat() * 1.5f;
            float weightCValue = Float.valueOf(StringUtils.formatFloat(1, weightC));
            FatWeightData fatWeightData = new FatWeightData(mFatUserData.getAccountId(),
                    mFatUserData.getUserId(), measuredTime, 0, weightCValue);
            setFatWeightItems(fatWeightData, weightCValue, mFatUserData.getHeight(),
                    mFatUserData.getAge(), mFatUserData.getGender());
            fatDataCache.add(fatWeightData);
        }

        // Sorting the strings gives date order because of the yyyy-MM-dd pattern.
        Collections.sort(dates);
        Logger.d("random, " + dates);
        // Ascending sort by measured time, which the bounds checks in getDataInDay and
        // lastMeasuredInDay depend on.
        Collections.sort(fatDataCache, new Comparator<FatWeightData>() {
            @Override
            public int compare(FatWeightData lhs, FatWeightData rhs) {
                if (lhs.getMeasuredTime() == rhs.getMeasuredTime()) {
                    return 0;
                } else {
                    return lhs.getMeasuredTime() < rhs.getMeasuredTime() ? -1 : 1;
                }
            }
        });
        Logger.d("random, " + fatDataCache);
        Logger.d("random, dateCache size " + dates.size() + ", fatCache size " + fatDataCache.size());
    }


    /**
     * Returns one slot per calendar day of the week (flag 0), month (flag 1) or year (flag 2)
     * around date, and a slot is null for a day with no record. For example, a 30-day month yields
     * 30 entries. Any other flag leaves both bounds null and returns an empty list.
     */
    public static ArrayList<FatWeightData> getDataList(int flag, Date date) {
        ArrayList<FatWeightData> fatDataList = new ArrayList<>();
        Date firstDay = null;
        Date lastDay = null;
        if (flag == 0) {
            firstDay = DateUtils.getFirstDayOfWeek(date);
            lastDay = DateUtils.getLastDayOfWeek(date);
        } else if (flag == 1) {
            firstDay = DateUtils.getFirstDayOfMonth(date);
            lastDay = DateUtils.getLastDayOfMonth(date);
        } else if (flag == 2) {
            firstDay = DateUtils.getFirstDayOfYear(date);
            lastDay = DateUtils.getLastDayOfYear(date);
        }
        if (firstDay != null && lastDay != null) {
            // firstDay < lastDay + 1;
            do {
                // Expects a built, non-empty cache, since the lookup reads its first and last
                // entries.
                FatWeightData fatVo = lastMeasuredInDay(firstDay);
                fatDataList.add(fatVo);
                firstDay = DateUtils.addOneDay(firstDay);

            } while (!DateUtils.isSameDay(firstDay, DateUtils.addOneDay(lastDay)));
        }

        return fatDataList;
    }

    public static ArrayList<FatWeightData> getFatDataCache() {

        return fatDataCache;
    }

    /**
     * Each Calendar keeps the exact measurement instant, not the start of its day, so two records
     * on the same day give two set entries.
     */
    public static HashSet<Calendar> getRecordDays() {
        HashSet<Calendar> caSet = new HashSet<>();
        for (FatWeightData fatData : fatDataCache) {
            Calendar ca = Calendar.getInstance();
            ca.setTimeInMillis(fatData.getMeasuredTime() * 1000L);
            caSet.add(ca);
        }
        return caSet;
    }


    /**
     * Returns every record from 00:00 to the end of the given day, in time order. The outer check
     * skips the scan when the day lies wholly before the oldest or after the newest record, using
     * the sorted cache's ends.
     */
    public static ArrayList<FatWeightData> getDataInDay(Date date) {
        ArrayList<FatWeightData> fatVoList = new ArrayList<>();
        int firstLong = (int) (DateUtils.getFirstZeroOfDate(date).getTime() / 1000);
        int lastLong = (int) (DateUtils.getLastOfDate(date).getTime() / 1000);
        if (firstLong <= fatDataCache.get(fatDataCache.size() - 1).getMeasuredTime()
                && lastLong >= fatDataCache.get(0).getMeasuredTime()) {
            for (int i = 0; i < fatDataCache.size(); i++) {
                FatWeightData fatVo = fatDataCache.get(i);
                if (fatVo.getMeasuredTime() >= firstLong && fatVo.getMeasuredTime() <= lastLong) {
                    fatVoList.add(fatVo);
                }
            }
        }

        return fatVoList;
    }

    /**
     * Uses the same bounds test as getDataInDay but returns the first match of the ascending scan,
     * which is the earliest record of that day, or null if there is none.
     */
    private static FatWeightData lastMeasuredInDay(Date date) {
        int firstLong = (int) (DateUtils.getFirstZeroOfDate(date).getTime() / 1000);
        int lastLong = (int) (DateUtils.getLastOfDate(date).getTime() / 1000);
        if (firstLong <= fatDataCache.get(fatDataCache.size() - 1).getMeasuredTime()
                && lastLong >= fatDataCache.get(0).getMeasuredTime()) {
            for (int i = 0; i < fatDataCache.size(); i++) {
                FatWeightData fatVo = fatDataCache.get(i);
                if (fatVo.getMeasuredTime() >= firstLong && fatVo.getMeasuredTime() <= lastLong) {
                    return fatVo;
                }
            }
        }
        return null;
    }

    /**
     * Fills every derived body value from weight, height, age and gender through ScaleFormula.
     */
    private static void setFatWeightItems(FatWeightData fatWeightData,
                                          float weightC, float heightC, int age, int gender) {
        // height in metres
        float height = heightC / 100;
        // Fat and muscle are computed first because later values are built from them.
        float fat = ScaleFormula.getFat(weightC, height, age, gender);
        float muscle = ScaleFormula.getMuscle(weightC, height, age, gender);
        float fatMass = ScaleFormula.getFatMass(weightC, fat);

        fatWeightData.setWeightValue("fat", fat);
        fatWeightData.setWeightValue("muscle", muscle);
        // fat mass dependent on fat
        fatWeightData.setWeightValue("fat_mass", fatMass);

        // Moisture, bone and fat-free mass all take fatMass, so they must follow its computation.
        fatWeightData.setWeightValue("moisture", ScaleFormula.getMoisture(weightC, fatMass, gender));
        fatWeightData.setWeightValue("bmr", ScaleFormula.getBmr(weightC, height, age, gender));
        fatWeightData.setWeightValue("bmi", ScaleFormula.getBmi(weightC, height));
        fatWeightData.setWeightValue("bone", ScaleFormula.getBone(weightC, fatMass, muscle));
        fatWeightData.setWeightValue("protein", ScaleFormula.getProtein(weightC, height, age, gender));
        // Skeletal muscle and muscle control reuse the muscle value computed above.
        fatWeightData.setWeightValue("skeletal_muscle", ScaleFormula.getSkeletalMuscle(muscle));
        fatWeightData.setWeightValue("muscle_control",
                ScaleFormula.getMuscleControl(weightC, height, age, gender, muscle));
        fatWeightData.setWeightValue("weight_control", ScaleFormula.getWeightControl(weightC, height));
        fatWeightData.setWeightValue("standard_weight", ScaleFormula.getStandardWeight(height, age, gender));
        fatWeightData.setWeightValue("fat_free_mass", ScaleFormula.getFatFreeMass(weightC, fatMass));
        fatWeightData.setWeightValue("visceral_fat", ScaleFormula.getVisceralFat(weightC, height, age, gender));
        fatWeightData.setWeightValue("obesity_level", ScaleFormula.getObesityLevel(weightC, height));
        fatWeightData.setWeightValue("body_age", ScaleFormula.getBodyAge(weightC, height, age));
    }

}
