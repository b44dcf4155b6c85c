/*
 * Holds one adult body-composition measurement in a map from metric name to float, seeded with the
 * weight, so the named getters and setters are thin wrappers over one store. It travels in a
 * Parcel: writeToParcel writes the WeightData fields and then the map, and CREATOR rebuilds it
 * through the Parcel constructor, which reads them back in that order. Any metric never set reads
 * as 0.
 */
package com.bc.conmo.weigh.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.bc.conmo.weigh.sqlite.DatabaseConstants;

import java.util.HashMap;
import java.util.Map;

public class FatWeightData extends WeightData 
	implements DatabaseConstants.Columns.FatWeight, Parcelable {

	/**
	 * Keys are metric names such as weight, fat or bmi; the constructors fill it and the setters
	 * overwrite single entries.
	 */
	private Map<String, Float> mWeightData;
	
	public FatWeightData(int accountId, int userId,
			int measuredTime, int company, float weight) {
		super(accountId, userId, measuredTime, company, weight);
		
		mWeightData = new HashMap<String, Float>();
		mWeightData.put("weight", weight);
	}
	
	/**
	 * Must read in the order writeToParcel writes: superclass fields first, then the map.
	 */
	public FatWeightData(Parcel in) {
		super(in);
		mWeightData = new HashMap<String, Float>();
		in.readMap(mWeightData, Map.class.getClassLoader());
	}
	
	/**
	 * Adds or overwrites one entry; every named setter below routes through here with a fixed key.
	 */
	public void setWeightValue(String key, float value) {
		mWeightData.put(key, value);
	}

	@Override
	public float getWeightValue(String key) {
		// Unset keys return 0, so a missing metric and a stored 0 look alike.
		return mWeightData.containsKey(key) ? mWeightData.get(key) : 0f;
	}
	 
	/**
	 * Returns the live map, so changes the caller makes to it alter this object.
	 */
	public Map<String, Float> getWeightData() {
		return mWeightData;
	}

	/**
	 * Merges with putAll rather than replacing: matching keys are overwritten and the rest kept,
	 * so weight survives unless the argument carries its own weight key.
	 */
	public void setWeightData(Map<String, Float> weightData) {
		this.mWeightData.putAll(weightData);
	}
	
	/**
	 * Each setter and getter pair maps one metric to a fixed key, e.g. setFat(18.5f) stores
	 * fat=18.5 and getFat then returns 18.5, while before any setFat call it returns 0.
	 */
	public void setFat(float fat) {
		setWeightValue("fat", fat);
	}
	
	public float getFat() {
		return getWeightValue("fat");
	}
	
	public void setMuscle(float muscle) {
		setWeightValue("muscle", muscle);
	}
	
	public float getMuscle() {
		return getWeightValue("muscle");
	}
	
	public void setMoisture(float moisture) {
		setWeightValue("moisture", moisture);
	}
	
	public float getMoisture() {
		return getWeightValue("moisture");
	}

	public void setBmr(float bmr) {
		setWeightValue("bmr", bmr);
	}
	
	public float getBmr() {
		return getWeightValue("bmr");
	}
	
	public void setBmi(float bmi) {
		setWeightValue("bmi", bmi);
	}
	
	public float getBmi() {
		return getWeightValue("bmi");
	}
	
	public void setBone(float bone) {
		setWeightValue("bone", bone);
	}
	
	public float getBone() {
		return getWeightValue("bone");
	}
	
	public void setProtein(float protein) {
		setWeightValue("protein", protein);
	}
	
	public float getProtein() {
		return getWeightValue("protein");
	}
	
	public void setSkeletalMuscle(float skeletalMuscle) {
		setWeightValue("skeletal_muscle", skeletalMuscle);
	}
	
	public float getSkeletalMuscle() {
		return getWeightValue("skeletal_muscle");
	}
	
	public void setFatMass(float fatMass) {
		setWeightValue("fat_mass", fatMass);
	}
	
	public float getFatMass() {
		return getWeightValue("fat_mass");
	}
	
	public void setVisceralFat(float visceralFat) {
		setWeightValue("visceral_fat", visceralFat);
	}
	
	public float getVisceralFat() {
		return getWeightValue("visceral_fat");
	}
	
	public void setMuscleControl(float muscleControl) {
		setWeightValue("muscle_control", muscleControl);
	}
	
	public float getMuscleControl() {
		return getWeightValue("muscle_control");
	}
	
	public void setFatFreeMass(float fatFreeMass) {
		setWeightValue("fat_free_mass", fatFreeMass);
	}
	
	public float getFatFreeMass() {
		return getWeightValue("fat_free_mass");
	}
	
	public void setWeightControl(float weightControl) {
		setWeightValue("weight_control", weightControl);
	}
	
	public float getWeightControl() {
		return getWeightValue("weight_control");
	}
	
	public void setStandardWeight(float standardWeight) {
		setWeightValue("standard_weight", standardWeight);
	}
	
	public float getStandardWeight() {
		return getWeightValue("standard_weight");
	}
	
	public void setObesityLevel(float obesityLevel) {
		setWeightValue("obesity_level", obesityLevel);
	}
	
	public float getObesityLevel() {
		return getWeightValue("obesity_level");
	}
	
	public void setBodyAge(float bodyAge) {
		setWeightValue("body_age", bodyAge);
	}
	
	public float getBodyAge() {
		return getWeightValue("body_age");
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("FatWeightData[")
		  .append(super.toString());
		
		/** weightData打印 */
		for (String key : mWeightData.keySet()) {
			// HashMap iteration order is unspecified, so the keys print in no fixed order.
			sb.append(key)
			  .append("=")
			  .append(mWeightData.get(key))
			  .append(", ");
		}
		
		// The two deletions strip the trailing ", " left after the last entry.
		sb.deleteCharAt(sb.length() - 1);
		sb.deleteCharAt(sb.length() - 1);
		sb.append("]");
		
		return sb.toString();
	}
	
	/**
	 * Parcelable requires this static field to rebuild instances through the Parcel constructor.
	 */
	public static final Parcelable.Creator<FatWeightData> CREATOR 
			= new Parcelable.Creator<FatWeightData>() {

		@Override
		public FatWeightData createFromParcel(Parcel source) {
			return new FatWeightData(source);
		}

		@Override
		public FatWeightData[] newArray(int size) {
			return new FatWeightData[size];
		}
		
	};
	
	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeMap(mWeightData);
	}
	

}
