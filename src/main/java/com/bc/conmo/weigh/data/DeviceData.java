/*
 * Holds a scale device linked to an account: its address, name, and numeric company, category and
 * model codes. It can be passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor mirror each other field by field, and CREATOR calls that constructor to
 * rebuild instances. Only the name can change after construction.
 */
package com.bc.conmo.weigh.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备类
 *
 */
public class DeviceData implements Parcelable {

	/** 账户Id */
	private int accountId;
	/** 设备地址 */
	private String address;
	/** 设备名称 */
	private String name;
	/** 公司代码 */
	private int companyCode;
	/** 设备类别 */
	private int category;
	/** 设备型号 */
	private int type;
	
	public DeviceData(int accountId, String address, String name,
			int companyCode, int category, int type) {
		this.accountId = accountId;
		this.address = address;
		this.name = name;
		this.companyCode = companyCode;
		this.category = category;
		this.type = type;
	}
	
	/**
	 * Reads must follow the order writeToParcel uses.
	 */
	protected DeviceData(Parcel in) {
		// The reads go int, String, String, int, int, int. Swapping two reads of the same type
		// would not fail; it would silently exchange the values.
		this.accountId = in.readInt();
		this.address = in.readString();
		this.name = in.readString();
		this.companyCode = in.readInt();
		this.category = in.readInt();
		this.type = in.readInt();
	}

	public int getAccountId() {
		return accountId;
	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCompanyCode() {
		return companyCode;
	}

	public int getCategory() {
		return category;
	}

	public int getType() {
		return type;
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("DeviceData[")
		  .append("accountId=" + accountId)
		  .append(", ")
		  .append("address=" + address)
		  .append(", ")
		  .append("name=" + name)
		  .append(", ")
		  .append("companyCode=" + companyCode)
		  .append(", ")
		  .append("category=" + category)
		  .append(", ")
		  .append("type=" + type)
		  .append("]");
		
		return sb.toString();
	}
	
	/**
	 * The platform looks up a public static CREATOR field by this name when it unparcels the
	 * class.
	 */
	public static final Parcelable.Creator<DeviceData> CREATOR 
			= new Parcelable.Creator<DeviceData>() {

		@Override
		public DeviceData createFromParcel(Parcel source) {
			return new DeviceData(source);
		}

		@Override
		public DeviceData[] newArray(int size) {
			return new DeviceData[size];
		}
		
	};
	
	@Override
	public int describeContents() {
		// 0 means the contents hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A new field needs a write here and a read at the same position in the Parcel
		// constructor.
		dest.writeInt(accountId);
		dest.writeString(address);
		dest.writeString(name);
		dest.writeInt(companyCode);
		dest.writeInt(category);
		dest.writeInt(type);
	}
	
}
