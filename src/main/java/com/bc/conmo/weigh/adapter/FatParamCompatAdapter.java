/*
 * Builds the rows of a body-measurement list from one weighing. setData stores the weighing's
 * company code, weight and BMI, and the user, in fields. It then turns each viewable key and its
 * value into a normal ParamItem through createItem and appends one extra item of the single type.
 * createItem reads those fields, so they must be set before its loop runs. getItemViewType picks a
 * layout from each item's type, and onBindViewHolder fills in only the normal rows.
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
import com.norrilor.lib.utils.StringUtils;

public class FatParamCompatAdapter extends RecyclerAdapter<RecyclerView.ViewHolder, FatParamCompatAdapter.ParamItem> {

	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_SINGLE = 1;
	private String[] viewableKeys = AppKeys.Keys;
	private FatUserData mUser = AppManager.getInstance().getFatUser();
	private float mWeightKg;
	private float mBmi;
	private int companyCode;

	public FatParamCompatAdapter(Context context, OnItemRecyclerClickListener onItemRecyclerClickListener) {
		super(context, onItemRecyclerClickListener);
	}

	@Override
	public int getItemViewType(int position) {
		// The type comes from the constructor used: the six-argument one gives TYPE_NORMAL and the
		// no-argument one gives TYPE_SINGLE.
		return getItem(position).type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		if (viewType == TYPE_NORMAL){
			View view = mInflater.inflate(R.layout.item_weight_data_fat_compat1, parent, false);
			holder = new ParamViewHolder(view);
		}else{
			View view = mInflater.inflate(R.layout.item_weight_data_fat_compat1_type_single, parent, false);
			holder = new SingleViewHolder(view);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		// Single rows get nothing bound beyond the base class call; their layout is shown as
		// inflated.
		if(holder instanceof ParamViewHolder){
			ParamItem item = getItem(position);
			ParamViewHolder h = (ParamViewHolder) holder;
			h.keyImage.setImageResource(item.keyImageRes);
			h.keyTv.setText(item.key);
			h.valueTv.setText(item.value);
			h.unitTv.setText(item.unit);
			// createItem leaves assess as "" when no assessment was made, so the label is hidden.
			// INVISIBLE keeps its space, so value and unit stay aligned across rows.
			if(!item.assess.isEmpty()){
				h.assessTv.setVisibility(View.VISIBLE);
				h.assessTv.setText(item.assess);
				h.assessTv.setBackgroundResource(item.assessBackRes);
			}else{
				h.assessTv.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * With a null weight, companyCode is 0, mWeightKg is -1, mBmi is 0 and every value is 0, so
	 * every row shows "--". Even muscle_control does, because of the -1 weight.
	 */
	public void setData(String[] keys, FatWeightData weight, FatUserData user) {
		mValues.clear();
		this.viewableKeys = keys;
		this.mUser = user;
		// These fields must be assigned before the loop below, because createItem reads them for
		// the current weighing.
		this.companyCode = weight == null ? 0 : weight.getCompany();
		this.mWeightKg = weight == null ? -1f : weight.getWeight();
		this.mBmi = weight == null ? 0f : weight.getBmi();
		for (String key : viewableKeys) {
			mValues.add(createItem(key, weight == null ? 0f : weight.getWeightValue(key)));
		}

		// Trailing single-type row with no key; it is added after all key rows, so rows 0 to
		// keys.length-1 match the keys in order.
		mValues.add(new ParamItem());

		notifyDataSetChanged();
	}

	/**
	 * Relies on rows being created in the same order as viewableKeys.
	 */
	public String getItemKey(int position) {
		return viewableKeys[position];
	}

	public void clear(){
		mValues.clear();
		notifyDataSetChanged();
	}

	/**
	 * Holds display-ready text for one row. A -1 resource means the key was not recognised
	 * (keyImageRes) or there is no assessment (assessBackRes).
	 */
	public static class ParamItem extends Item {
		String key;
		String value;
		String unit;
		String assess;
		int keyImageRes;
		int assessBackRes;
		int type;

		public ParamItem(String key, int keyImageRes, String value, String unit, String assess, int assessBackRes) {
			this.key = key;
			this.keyImageRes = keyImageRes;
			this.value = value;
			this.unit = unit;
			this.assess = assess;
			this.assessBackRes = assessBackRes;
			this.type = TYPE_NORMAL;
		}

		public ParamItem(){
			this.type = TYPE_SINGLE;
		}
	}

	/**
	 * Maps one key and its raw value to display text, an icon, a unit and, where ValueLevel gives
	 * a ValueParam, an assessment label and background. An unknown key keeps the defaults: empty
	 * name, icon -1 and "--". For most keys a value of 0 counts as no reading and leaves "--".
	 */
	private ParamItem createItem(String key, float value) {
		String keyStr = "";
		int keyRes = -1;
		String valueStr = "--";
		String unit = "";
		String assess = "";
		int assessBackRes = -1;
		ValueParam vp = null;
		switch (key) {
			case "weight":
				keyStr = getContext().getString(R.string.weight);
				keyRes = R.drawable.image_chart_weight_normal;
				// The weight assessment also uses the user's height, gender and birth date, so
				// mUser must be set whenever a non-zero value arrives.
				if (value != 0f) {
					valueStr = AppUnit.getWeightText(1, value);
					unit = AppUnit.getWeightUnitText(AppUnit.Weight);
					vp = ValueLevel.getWeightValueParam(getContext(), value,
									mUser.getHeight(),
									mUser.getGender(),
									mUser.getBirthCalendar());
				}
				break;
			case "fat":
				keyStr = getContext().getString(R.string.fat);
				keyRes = R.drawable.image_chart_fat_normal;
				if (value != 0f) {
					valueStr = StringUtils.formatFloat(1, value);
					unit = "%";
					vp = ValueLevel.getFatValueParam(getContext(), value,
									mUser.getGender(),
									mUser.getAge());
				}
				break;
			case "muscle":
				keyStr = getContext().getString(R.string.muscle);
				keyRes = R.drawable.image_chart_muscle_normal;
				if (value != 0f) {
					// With company code 0 the value is taken as a percentage of body weight and
					// shown as a weight. For example, 70 kg and 40 give 70*40/100 = 28. Otherwise
					// the percentage is shown as is. The assessment gets the raw value either way.
					if(companyCode == 0){
						valueStr = AppUnit.getWeightText(1, mWeightKg * value / 100f);
						unit = AppUnit.getWeightUnitText(AppUnit.Weight);
					}else {
						valueStr = StringUtils.formatFloat(1, value);
						unit = "%";
					}
					vp = ValueLevel.getMuscleValueParam(getContext(), value,
									mUser.getGender());
				}
				break;
			case "moisture":
				keyStr = getContext().getString(R.string.moisture);
				keyRes = R.drawable.image_chart_moisture_normal;
				if (value != 0f) {
					// Same percentage-to-weight rule as muscle, for example 70 kg at 55 gives
					// 38.5.
					if(companyCode == 0){
						valueStr = AppUnit.getWeightText(1, mWeightKg * value / 100f);
						unit = AppUnit.getWeightUnitText(AppUnit.Weight);
					}else {
						valueStr = StringUtils.formatFloat(1, value);
						unit = "%";
					}
					vp = ValueLevel.getMoistureValueParam(getContext(), value,
									mUser.getGender(),
									mUser.getAge());
				}
				break;
			case "bmr":
				keyStr = getContext().getString(R.string.bmr);
				keyRes = R.drawable.image_chart_bmr_normal;
				if (value != 0f) {
					valueStr = StringUtils.formatFloat(0, value);
					unit = "Kcal";
					vp = ValueLevel.getBmrValueParam(getContext(), value,
									mWeightKg,
									mUser.getHeight(),
									mUser.getGender(),
									mUser.getBirthCalendar());
				}
				break;
			case "bone":
				keyStr = getContext().getString(R.string.bone);
				keyRes = R.drawable.image_chart_bone_normal;
				if (value != 0f) {
					valueStr = AppUnit.getWeightText(1, value);
					unit = AppUnit.getWeightUnitText(AppUnit.Weight);
					vp = ValueLevel.getBoneValueParam(getContext(), value,
									mWeightKg,
									mUser.getGender());
				}
				break;
			case "protein":
				keyStr = getContext().getString(R.string.protein);
				keyRes = R.drawable.image_chart_protein_normal;
				if (value != 0f) {
					// Protein is the reverse of muscle: with company code 0 the raw value is shown
					// as a weight. Otherwise it is shown as a share of body weight, for example
					// 11.2 of 70 kg gives 16.0%.
					if(companyCode == 0){
						valueStr = AppUnit.getWeightText(1, value);
						unit = AppUnit.getWeightUnitText(AppUnit.Weight);
					}else {
						valueStr = StringUtils.formatFloat(1, value / mWeightKg * 100);
						unit = "%";
					}
					// The value is converted to a percentage of body weight before assessment in
					// both branches, so getProteinValueParam receives a percentage here.
					value = value / mWeightKg * 100;
					vp = ValueLevel.getProteinValueParam(getContext(), value,
									mUser.getGender());
				}
				break;
			case "skeletal_muscle":
				keyStr = getContext().getString(R.string.skeletal_muscle);
				keyRes = R.drawable.image_chart_sm_normal;
				// No ValueParam is looked up, so this row, like fat mass, the control and standard
				// weights, fat-free mass and body age, shows no assessment label.
				if (value != 0f) {
					valueStr = AppUnit.getWeightText(1, value);
					unit = AppUnit.getWeightUnitText(AppUnit.Weight);
				}
				break;
			case "visceral_fat":
				keyStr = getContext().getString(R.string.visceral_fat);
				keyRes = R.drawable.image_chart_vf_normal;
				// A negative reading is raised to 1 so it is shown and assessed; a reading of
				// exactly 0 still shows "--".
				if (value < 0)
					value = 1f;

				if (value > 0f) {
					valueStr = StringUtils.formatFloat(0, value);
					vp = ValueLevel.getVfValueParam(getContext(), value);
				}
				break;
			case "fat_mass":
				keyStr = getContext().getString(R.string.fat_mass);
				keyRes = R.drawable.image_chart_fm_normal;
				if (value != 0f) {
					valueStr = AppUnit.getWeightText(1, value);
					unit = AppUnit.getWeightUnitText(AppUnit.Weight);
				}
				break;
			case "muscle_control":
				keyStr = getContext().getString(R.string.muscle_control);
				keyRes = R.drawable.image_chart_mc_normal;
				// Unlike the other keys, 0 is a valid reading here and is shown; only negative
				// values, or no weighing at all (mWeightKg -1), give "--".
				if (value >= 0f && mWeightKg >= 0f) {
					valueStr = AppUnit.getWeightText(1, value);
					unit = AppUnit.getWeightUnitText(AppUnit.Weight);
				}
				break;
			case "weight_control":
				keyStr = getContext().getString(R.string.weight_control);
				keyRes = R.drawable.image_chart_wc_normal;
				if (value != 0f) {
					valueStr = AppUnit.getWeightText(1, value);
					unit = AppUnit.getWeightUnitText(AppUnit.Weight);
				}
				break;
			case "standard_weight":
				keyStr = getContext().getString(R.string.standard_weight);
				keyRes = R.drawable.image_chart_sw_normal;
				if (value != 0f) {
					valueStr = AppUnit.getWeightText(1, value);
					unit = AppUnit.getWeightUnitText(AppUnit.Weight);
				}
				break;
			case "fat_free_mass":
				keyStr = getContext().getString(R.string.fat_free_mass);
				keyRes = R.drawable.image_chart_ffm_normal;
				if (value != 0f) {
					valueStr = AppUnit.getWeightText(1, value);
					unit = AppUnit.getWeightUnitText(AppUnit.Weight);
				}
				break;
			case "bmi":
				keyStr = getContext().getString(R.string.bmi);
				keyRes = R.drawable.image_chart_bmi_normal;
				if (value != 0f) {
					valueStr = StringUtils.formatFloat(1, value);
					vp = ValueLevel.getBmiValueParam(getContext(), value);
				}
				break;
			case "obesity_level":
				keyStr = getContext().getString(R.string.obesity_level);
				keyRes = R.drawable.image_chart_ol_normal;
				// The shown text is the BMI level worked out from the stored mBmi, not from this
				// key's value. The value only decides whether anything is shown, and a null level
				// also leaves "--".
				ValueParam vpOl = ValueLevel.getBmiValueParam(getContext(), mBmi);
				if (value != 0f && vpOl != null) {
					valueStr = vpOl.level;
				}
				break;
			case "body_age":
				keyStr = getContext().getString(R.string.body_age);
				keyRes = R.drawable.image_chart_ba_normal;
				if (value != 0f) {
					valueStr = StringUtils.formatFloat(0, value);
				}
				break;
		}
		// When vp is null, assess stays "" and assessBackRes stays -1, which onBindViewHolder
		// turns into a hidden label.
		if (vp != null){
			assess = vp.level;
			assessBackRes = vp.levelImageRes;
		}
		return new ParamItem(keyStr, keyRes, valueStr, unit, assess, assessBackRes);
	}

	/**
	 * Looks up the row's views once, so binding only sets their contents.
	 */
	public class ParamViewHolder extends RecyclerView.ViewHolder{

		final ImageView keyImage;
		final TextView keyTv;
		final TextView valueTv;
		final TextView unitTv;
		final TextView assessTv;

		public ParamViewHolder(View itemView) {
			super(itemView);
			keyImage = (ImageView) itemView.findViewById(R.id.item_keyImage);
			keyTv = (TextView) itemView.findViewById(R.id.item_keyTv);
			valueTv = (TextView) itemView.findViewById(R.id.item_valueTv);
			unitTv = (TextView) itemView.findViewById(R.id.item_unitTv);
			assessTv = (TextView) itemView.findViewById(R.id.item_assessTv);
		}
	}

	/**
	 * Looks up no views, because the single row has nothing to fill in.
	 */
	public class SingleViewHolder extends RecyclerView.ViewHolder{

		public SingleViewHolder(View itemView) {
			super(itemView);
		}
	}

}
