/*
 * Builds the body-composition rows for one fat-scale measurement. `setData` stores the keys, user,
 * company code, weight and BMI, then creates one row per key through `createItem`. `createItem`
 * picks an icon and label, formats the value with a unit, and asks `ValueLevel` for a level text
 * and colour using the user's height, gender, age or birth date. A zero value is treated as not
 * measured: it shows "--" with no unit or level. The company code decides whether muscle and
 * moisture are shown as a weight or a percentage.
 */
package com.bc.conmo.weigh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.data.AppManager;
import com.bc.conmo.weigh.data.FatUserData;
import com.bc.conmo.weigh.data.FatWeightData;
import com.bc.conmo.weigh.standard.ValueLevel;
import com.bc.conmo.weigh.standard.ValueParam;
import com.bc.conmo.weigh.utils.AppKeys;
import com.bc.conmo.weigh.utils.AppUnit;

public class FatParamAdapter extends RecyclerAdapter<FatParamAdapter.ParamViewHolder, FatParamAdapter.ParamItem> {
    /**
     * Positions in `mValues` match indices in this array, and `getItemKey` relies on that pairing.
     */
    private String[] viewableKeys;
    private FatUserData mUser;
    /**
     * The measured weight in kg is used to turn muscle and moisture percentages into weights and
     * protein and skeletal muscle weights into percentages.
     */
    private float mWeightKg;
    /**
     * Kept only for the "obesity_level" row, which grades this BMI rather than its own value.
     */
    private float mBmi;

    private int companyCode;

    public FatParamAdapter(Context context,
                           OnItemRecyclerClickListener listener) {
        super(context, listener);
        viewableKeys = AppKeys.Keys;
        // Until `setData` runs, the adapter holds the current `AppManager` user and the default
        // key list but no rows.
        mUser = AppManager.getInstance().getFatUser();
    }

    @Override
    public ParamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_weight_data_fat, parent, false);
        return new ParamViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ParamViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final ParamItem item = getItem(position);
        holder.image.setImageResource(item.imageResId);
        holder.key.setText(item.key);
        holder.value.setText(item.value);
        holder.unit.setText(item.unit);
        holder.level.setText(item.level);
        // Rows without a level keep `levelColor` 0, which is fully transparent in Android's ARGB
        // colour ints. Their level text is empty anyway.
        holder.level.setTextColor(item.levelColor);
    }

    public void setData(String[] keys, FatWeightData weight, FatUserData user) {
        viewableKeys = keys;
        mUser = user;
        // These fields are set before the loop because `createItem` reads `companyCode`,
        // `mWeightKg`, `mBmi` and `mUser`.
        companyCode = weight.getCompany();
        mWeightKg = weight.getWeight();
        mBmi = weight.getBmi();
        mValues.clear();
        for (int i = 0; i < viewableKeys.length; i++) {
            String key = viewableKeys[i];
            // `createItem` returns null for any key it has no case for, and that null is added
            // too. Every key in `keys` therefore needs a case there.
            mValues.add(createItem(key, weight.getWeightValue(key)));
        }
        notifyDataSetChanged();
    }

    public String getItemKey(int position) {
        // The position indexes the keys given to the last `setData`. `clear()` empties the rows
        // but leaves these keys in place.
        return viewableKeys[position];
    }

    public void clear() {
        mValues.clear();
        notifyDataSetChanged();
    }

    private ParamItem createItem(String key, float value) {
        // -1 marks "no case matched" and makes the method return null.
        int imageResId = -1;
        String keyStr = "";
        // "--" is what a zero value shows, because every case formats only when the value is
        // non-zero.
        String valueStr = "--";
        String unit = "";
        String level = "";
        int levelColor = 0;
        switch (key) {
            case "weight":
                imageResId = R.drawable.image_scale_weight;
                keyStr = getContext().getString(R.string.weight);
                if (value != 0) {
                    valueStr = AppUnit.getWeightText(1, value);
                    unit = AppUnit.getWeightUnitText(AppUnit.Weight);
                    ValueParam vp = ValueLevel.getWeightValueParam(getContext(), value,
                            mUser.getHeight(), mUser.getGender(), mUser.getBirthCalendar());
                    if (vp != null) {
                        level = vp.level;
                        levelColor = vp.color;
                    }
                }
                break;
            case "fat":
                imageResId = R.drawable.image_scale_fat;
                keyStr = getContext().getString(R.string.fat);
                if (value != 0) {
                    valueStr = formatValue("%.1f", value);
                    unit = "%";
                    ValueParam vp = ValueLevel.getFatValueParam(getContext(),
                            value, mUser.getGender(), mUser.getAge());
                    if (vp != null) {
                        level = vp.level;
                        levelColor = vp.color;
                    }
                }
                break;
            case "muscle":
                imageResId = R.drawable.image_scale_muscle;
                keyStr = getContext().getString(R.string.muscle);
                if (value != 0) {
                    // company 0 reports a percentage that is shown as a weight
                    if (companyCode == 0) {
                        valueStr = AppUnit.getWeightText(1, mWeightKg * value / 100);
                        unit = AppUnit.getWeightUnitText(AppUnit.Weight);
                    } else {
                        valueStr = formatValue("%.1f", value);
                        unit = "%";
                    }
                    ValueParam vp = ValueLevel.getMuscleValueParam(getContext(),
                            value, mUser.getGender());
                    if (vp != null) {
                        level = vp.level;
                        levelColor = vp.color;
                    }
                }
                break;
            case "moisture":
                imageResId = R.drawable.image_scale_moisture;
                keyStr = getContext().getString(R.string.moisture);
                if (value != 0) {
                    if (companyCode == 0) {
                        valueStr = AppUnit.getWeightText(1, mWeightKg * value / 100);
                        unit = AppUnit.getWeightUnitText(AppUnit.Weight);
                    } else {
                        valueStr = formatValue("%.1f", value);
                        unit = "%";
                    }
                    ValueParam vp = ValueLevel.getMoistureValueParam(getContext(),
                            value, mUser.getGender(), mUser.getAge());
                    if (vp != null) {
                        level = vp.level;
                        levelColor = vp.color;
                    }
                }
                break;
            case "bmr":
                imageResId = R.drawable.image_scale_bmr;
                keyStr = getContext().getString(R.string.bmr);
                if (value != 0) {
                    valueStr = formatValue("%.0f", value);
                    unit = "Kcal";
                    ValueParam vp = ValueLevel.getBmrValueParam(getContext(), value,
                            mWeightKg, mUser.getHeight(),
                            mUser.getGender(), mUser.getBirthCalendar());
                    if (vp != null) {
                        level = vp.level;
                        levelColor = vp.color;
                    }
                }
                break;
            case "bone":
                imageResId = R.drawable.image_scale_bone;
                keyStr = getContext().getString(R.string.bone);
                if (value != 0) {
                    valueStr = AppUnit.getWeightText(1, value);
                    unit = AppUnit.getWeightUnitText(AppUnit.Weight);
                    ValueParam vp = ValueLevel.getBoneValueParam(getContext(), value,
                            mWeightKg, mUser.getGender());
                    if (vp != null) {
                        level = vp.level;
                        levelColor = vp.color;
                    }
                }
                break;
            case "protein":
                imageResId = R.drawable.image_scale_protein;
                keyStr = getContext().getString(R.string.protein);
                if (value != 0) {
                    valueStr = AppUnit.getWeightText(1, value);
                    unit = AppUnit.getWeightUnitText(AppUnit.Weight);
                    // The displayed text keeps the weight, but the level is graded on the share of
                    // body weight. Example: 9 kg at 60 kg gives 9 / 60 * 100 = 15.
                    value = value / mWeightKg * 100;
                    ValueParam vp = ValueLevel.getProteinValueParam(getContext(), value, mUser.getGender());
                    if (vp != null) {
                        level = vp.level;
                        levelColor = vp.color;
                    }
                }
                break;
            case "skeletal_muscle":
                imageResId = R.drawable.image_scale_skeletal_muscle;
                keyStr = getContext().getString(R.string.skeletal_muscle);
                if (value != 0) {
                    valueStr = AppUnit.getWeightText(1, value);
                    unit = AppUnit.getWeightUnitText(AppUnit.Weight);
                    // Same conversion as protein. Example: 24 kg at 60 kg gives a level input of
                    // 40.
                    value = value / mWeightKg * 100;
                    ValueParam vp = ValueLevel.getSmValueParam(getContext(), value,
                            mUser.getGender());
                    if (vp != null) {
                        level = vp.level;
                        levelColor = vp.color;
                    }
                }
                break;
            case "visceral_fat":
                imageResId = R.drawable.image_scale_visceral_fat;
                keyStr = getContext().getString(R.string.visceral_fat);
                if (value != 0) {
                    // Visceral fat is shown as a whole number with no unit.
                    valueStr = formatValue("%.0f", value);
                    ValueParam vp = ValueLevel.getVfValueParam(getContext(), value);
                    if (vp != null) {
                        level = vp.level;
                        levelColor = vp.color;
                    }
                }
                break;
            case "fat_mass":
                imageResId = R.drawable.image_scale_fat_mass;
                keyStr = getContext().getString(R.string.fat_mass);
                if (value != 0) {
                    valueStr = AppUnit.getWeightText(1, value);
                    unit = AppUnit.getWeightUnitText(AppUnit.Weight);
                }
                break;
            case "muscle_control":
                imageResId = R.drawable.image_scale_muscle_control;
                keyStr = getContext().getString(R.string.muscle_control);
                if (value != 0) {
                    // Negative values are shown as 0. Example: -1.5 displays as the weight text
                    // for 0.
                    valueStr = AppUnit.getWeightText(1, value < 0 ? 0 : value);
                    unit = AppUnit.getWeightUnitText(AppUnit.Weight);
                }
                break;
            case "weight_control":
                imageResId = R.drawable.image_scale_weight_control;
                keyStr = getContext().getString(R.string.weight_control);
                if (value != 0) {
                    valueStr = AppUnit.getWeightText(1, value);
                    unit = AppUnit.getWeightUnitText(AppUnit.Weight);
                }
                break;
            case "standard_weight":
                imageResId = R.drawable.image_scale_standard_weight;
                keyStr = getContext().getString(R.string.standard_weight);
                if (value != 0) {
                    valueStr = AppUnit.getWeightText(1, value);
                    unit = AppUnit.getWeightUnitText(AppUnit.Weight);
                }
                break;
            case "fat_free_mass":
                imageResId = R.drawable.image_scale_fat_free_mass;
                keyStr = getContext().getString(R.string.fat_free_mass);
                if (value != 0) {
                    valueStr = AppUnit.getWeightText(1, value);
                    unit = AppUnit.getWeightUnitText(AppUnit.Weight);
                }
                break;
            case "bmi":
                imageResId = R.drawable.image_scale_bmi;
                keyStr = getContext().getString(R.string.bmi);
                if (value != 0) {
                    valueStr = formatValue("%.1f", value);
                }
                break;
            case "obesity_level":
                imageResId = R.drawable.image_scale_obesity_level;
                keyStr = getContext().getString(R.string.obesity_level);
                if (value != 0) {
                    // The row's own value only decides whether the row is filled. The value text
                    // stays empty, and the level comes from the stored BMI.
                    valueStr = "";
                    ValueParam vp = ValueLevel.getBmiValueParam(getContext(), mBmi);
                    if (vp != null) {
                        level = vp.level;
                        levelColor = vp.color;
                    }
                }
                break;
            case "body_age":
                imageResId = R.drawable.image_scale_body_age;
                keyStr = getContext().getString(R.string.body_age);
                if (value != 0) {
                    valueStr = formatValue("%.0f", value);
                }
                break;
            default:
                break;
        }
        // Null only when no case matched; every known key yields an item, even with a zero value.
        return imageResId == -1 ? null : new ParamItem(imageResId, keyStr, valueStr, unit, level, levelColor);
    }

    private String formatValue(String format, float value) {
        // `String.format` uses the default locale, so the decimal separator follows it. Example:
        // "%.1f" with 72.36f gives "72.4" or "72,4".
        return String.format(format, value);
    }

    public class ParamViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView key;
        public final TextView value;
        public final TextView unit;
        public final TextView level;

        public ParamViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_data_image);
            key = (TextView) itemView.findViewById(R.id.item_data_key);
            value = (TextView) itemView.findViewById(R.id.item_data_value);
            unit = (TextView) itemView.findViewById(R.id.item_data_unit);
            level = (TextView) itemView.findViewById(R.id.item_level);
        }
    }


    /**
     * Holds display-ready strings and a colour, so binding only copies them into the views.
     */
    public static class ParamItem extends Item {
        public int imageResId;
        public String key;
        public String value;
        public String unit;
        public String level;
        public int levelColor;

        public ParamItem(int imageResId, String key, String value, String unit,
                         String level, int levelColor) {
            this.imageResId = imageResId;
            this.key = key;
            this.value = value;
            this.unit = unit;
            this.level = level;
            this.levelColor = levelColor;
        }
    }
}
