package com.bc.conmo.weigh.data;

import android.os.Parcel;

/**
 * 所有称重数据的基类
 *
 */
public abstract class WeightData {

	/** 账户Id */
	private int accountId;
	/** 用户Id */
	private int userId;
	/** 测量时间(秒) */
	private int measuredTime;
	/** 测量秤所属公司 */
	private int company;
	/** 体重(kg) */
	private float weight;
	
	protected WeightData(int accountId, int userId,
			int measuredTime, int company, float weight) {
		this.accountId = accountId;
		this.userId = userId;
		this.measuredTime = measuredTime;
		this.company = company;
		this.weight = weight;
	}
	
	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	protected WeightData(Parcel in) {
		this.accountId = in.readInt();
		this.userId = in.readInt();
		this.measuredTime = in.readInt();
		this.company = in.readInt();
		this.weight = in.readFloat();
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(accountId);
		dest.writeInt(userId);
		dest.writeInt(measuredTime);
		dest.writeInt(company);
		dest.writeFloat(weight);
	}

	public int getAccountId() {
		return accountId;
	}

	public int getUserId() {
		return userId;
	}

	/**
	 * Seconds since the epoch.
	 */
	public int getMeasuredTime() {
		return measuredTime;
	}

	public int getCompany() {
		return company;
	}

	public float getWeight() {
		return weight;
	}
	
	/**
	 * Reads one measured value by its column name, e.g. "weight".
	 */
	public abstract float getWeightValue(String key);
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// Ends with ", " so subclasses can append their own pairs.
		sb.append("accountId=" + accountId)
		  .append(", ")
		  .append("userId=" + userId)
		  .append(", ")
		  .append("measuredTime=" + measuredTime)
		  .append(", ")
		  .append("company=" + company)
		  .append(", ")
		  .append("weight=" + weight)
		  .append(", ");
		
		return sb.toString();
	}
}
