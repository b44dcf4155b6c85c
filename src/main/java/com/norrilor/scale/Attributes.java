/*
 * Defines the string keys under which Scale stores measurement values and serializes them to JSON,
 * and groups those keys into lists of fixed size. A static initializer fills the lists once at
 * class load. getAttrParam then copies the list whose size equals the requested length into a new
 * array, so callers can read values by position in these orders.
 */
package com.norrilor.scale;

import java.util.ArrayList;

public class Attributes {
    /**
     * These strings are also the JSON field names in the output of Scale.getParams, so changing a
     * value changes what callers receive.
     */
    public static final String AttrUserId = "u_id";
    public static final String AttrStatus = "status";
    public static final String AttrTimestamp = "measure_timestamp";
    public static final String AttrWeight = "weight";
    public static final String AttrBmi = "bmi";
    public static final String AttrFat = "fat";
    public static final String AttrMoisture = "moisture";
    public static final String AttrMuscle = "muscle";
    public static final String AttrFatMass = "fat_mass";
    public static final String AttrBmr = "bmr";
    public static final String AttrBone = "bone";
    public static final String AttrProtein = "protein";
    public static final String AttrSkeletalMuscle = "skeletal_muscle";
    public static final String AttrVisceralFat = "visceral_fat";
    public static final String AttrMuscleControl = "muscle_control";
    public static final String AttrFatFreeMass = "fat_free_mass";
    public static final String AttrWeightControl = "weight_control";
    public static final String AttrStandardWeight = "standard_weight";
    public static final String AttrObesityLevel = "obesity_level";
    public static final String AttrBodyAge = "body_age";

    /**
     * Each list name gives its size: 2, 7, 9, 15, 17 and 20 keys. getAttrParam relies on that
     * match, because toArray fills the supplied array in place only when the array is large
     * enough.
     */
    private static ArrayList<String> AttrParams2 = new ArrayList<>();
    private static ArrayList<String> AttrParams7 = new ArrayList<>();
    private static ArrayList<String> AttrParams9 = new ArrayList<>();
    private static ArrayList<String> AttrParams15 = new ArrayList<>();
    private static ArrayList<String> AttrParams17 = new ArrayList<>();
    private static ArrayList<String> AttrParams20 = new ArrayList<>();

    static {
        AttrParams2.add(AttrWeight);
        AttrParams2.add(AttrBmi);

        AttrParams7.add(AttrWeight);
        AttrParams7.add(AttrFat);
        AttrParams7.add(AttrMoisture);
        AttrParams7.add(AttrMuscle);
        AttrParams7.add(AttrBone);
        AttrParams7.add(AttrBmr);
        AttrParams7.add(AttrBmi);

        AttrParams9.add(AttrWeight);
        AttrParams9.add(AttrFat);
        AttrParams9.add(AttrMoisture);
        AttrParams9.add(AttrMuscle);
        AttrParams9.add(AttrBone);
        AttrParams9.add(AttrBmr);
        AttrParams9.add(AttrBmi);
        AttrParams9.add(AttrVisceralFat);
        AttrParams9.add(AttrBodyAge);

        // The 15-key and 17-key lists share their first eleven keys but then order weight_control,
        // fat_mass and fat_free_mass differently, so positions from index 11 on do not line up
        // between them.
        AttrParams15.add(AttrWeight);
        AttrParams15.add(AttrFat);
        AttrParams15.add(AttrMoisture);
        AttrParams15.add(AttrMuscle);
        AttrParams15.add(AttrBone);
        AttrParams15.add(AttrBmr);
        AttrParams15.add(AttrBmi);
        AttrParams15.add(AttrProtein);
        AttrParams15.add(AttrSkeletalMuscle);
        AttrParams15.add(AttrVisceralFat);
        AttrParams15.add(AttrStandardWeight);
        AttrParams15.add(AttrWeightControl);
        AttrParams15.add(AttrFatMass);
        AttrParams15.add(AttrFatFreeMass);
        AttrParams15.add(AttrBodyAge);

        AttrParams17.add(AttrWeight);
        AttrParams17.add(AttrFat);
        AttrParams17.add(AttrMoisture);
        AttrParams17.add(AttrMuscle);
        AttrParams17.add(AttrBone);
        AttrParams17.add(AttrBmr);
        AttrParams17.add(AttrBmi);
        AttrParams17.add(AttrProtein);
        AttrParams17.add(AttrSkeletalMuscle);
        AttrParams17.add(AttrVisceralFat);
        AttrParams17.add(AttrStandardWeight);
        AttrParams17.add(AttrFatMass);
        AttrParams17.add(AttrFatFreeMass);
        AttrParams17.add(AttrWeightControl);
        AttrParams17.add(AttrMuscleControl);
        AttrParams17.add(AttrObesityLevel);
        AttrParams17.add(AttrBodyAge);

        // The 20-key list is the 17-key list followed by measure_timestamp, u_id and status, so it
        // has to be built after the 17-key list is complete.
        AttrParams20.addAll(AttrParams17);
        AttrParams20.add(AttrTimestamp);
        AttrParams20.add(AttrUserId);
        AttrParams20.add(AttrStatus);
    }

    /**
     * Returns a fresh array on each call, so callers can change it without touching the shared
     * lists. For a length with no list, such as 5, the array has that length but every element
     * stays null; a negative length throws NegativeArraySizeException at the allocation.
     */
    public static String[] getAttrParam(int length) {
        String[] params = new String[length];
        switch (length) {
            case 2:
                AttrParams2.toArray(params);
                break;
            case 7:
                AttrParams7.toArray(params);
                break;
            case 9:
                AttrParams9.toArray(params);
                break;
            case 15:
                AttrParams15.toArray(params);
                break;
            case 17:
                AttrParams17.toArray(params);
                break;
            case 20:
                AttrParams20.toArray(params);
                break;
            default:
                break;
        }
        return params;
    }
}
