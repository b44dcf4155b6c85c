/*
 * Holds one baby measurement, keeping body length and head circumference both as fields and,
 * together with weight, in a name-keyed map so the overridden getWeightValue can read any of the
 * three by key.
 */
package com.bc.conmo.weigh.data;

import com.bc.conmo.weigh.sqlite.DatabaseConstants;

import java.util.HashMap;
import java.util.Map;

public class BabyWeightData extends WeightData implements DatabaseConstants.Columns.BabyWeight {
	
	/** 身长 */
	private float bodyLength;
	/** 头围 */
	private float headCircumference;
	
	/**
	 * Holds the three values under the keys weight, body_length and head_circumference.
	 */
	private Map<String, Float> mWeightData;
	
	public BabyWeightData(int accountId, int userId, int measuredTime,
			int company, float weight, float bodyLength, float headCircumference) {
		super(accountId, userId, measuredTime, company, weight);
		
		this.bodyLength = bodyLength;
		this.headCircumference = headCircumference;
		
		// The map is filled here, and the setters below keep it in step with the fields.
		mWeightData = new HashMap<String, Float>();
		mWeightData.put("weight", weight);
		mWeightData.put("body_length", bodyLength);
		mWeightData.put("head_circumference", headCircumference);
	}

	public float getBodyLength() {
		return bodyLength;
	}

	public void setBodyLength(float bodyLength) {
		this.bodyLength = bodyLength;
		mWeightData.put("body_length", bodyLength);
	}

	public float getHeadCircumference() {
		return headCircumference;
	}

	public void setHeadCircumference(float headCircumference) {
		this.headCircumference = headCircumference;
		mWeightData.put("head_circumference", headCircumference);
	}

	@Override
	public float getWeightValue(String key) {
		// A key never stored yields 0 rather than null, e.g. "fat" reads as 0f, so a missing value
		// and a stored 0 look the same.
		return mWeightData.containsKey(key) ? mWeightData.get(key) : 0f;
	}

}
