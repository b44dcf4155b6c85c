/*
 * Represents an adult user, adding a height and a target weight to the UserData fields; both start
 * at 0 unless the full constructor supplies them, and toString appends them after the base fields.
 */
package com.bc.conmo.weigh.data;

/**
 * 成人用户类
 *
 */
public class FatUserData extends UserData {

	/** 身高 */
	private float height = 0f;
	/** 目标体重 */
	private float targetWeight = 0f;
	
	/**
	 * Base fields take the UserData defaults, and height and target weight stay 0.
	 */
	public FatUserData(int accountId, int userId) {
		super(accountId, userId);
	}
	
	public FatUserData(int accountId, int userId, String nickname,
			String imgUrl, int gender, String birth, float height, float targetWeight) {
		super(accountId, userId, nickname, imgUrl, gender, birth);
		this.height = height;
		this.targetWeight = targetWeight;
	}
	
	public float getHeight() {
		return height;
	}
	
	public void setHeight(float height) {
		this.height = height;
	}
	
	public float getTargetWeight() {
		return targetWeight;
	}
	
	public void setTargetWeight(float targetWeight) {
		this.targetWeight = targetWeight;
	}
	
	@Override
	public String toString() {
		// Output reads FatUserData[base fields, height=..., targetWeight=...].
		final StringBuilder sb = new StringBuilder();
		sb.append("FatUserData[")
		  .append(super.toString())
		  .append(", ")
		  .append("height=" + height)
		  .append(", ")
		  .append("targetWeight=" + targetWeight)
		  .append("]");
		
		return sb.toString();
	}
}
