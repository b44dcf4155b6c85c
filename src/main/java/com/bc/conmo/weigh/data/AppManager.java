/*
 * Keeps one process-wide holder, created lazily on the first getInstance call, for the current
 * adult user, baby user and device; callers store each through its setter and read it back
 * elsewhere, and each getter returns null until its setter has run.
 */
package com.bc.conmo.weigh.data;

public class AppManager {
	
	private static AppManager instance = null;
	
	private FatUserData mFatUser;
	private BabyUserData mBabyUser;
	
	private DeviceData mDevice;
	
	private AppManager() {
		// Nothing
	}
	
	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}
	
	public FatUserData getFatUser() {
		return mFatUser;
	}
	
	public void setFatUser(FatUserData fatUser) {
		this.mFatUser = fatUser;
	}
	
	public BabyUserData getBabyUser() {
		return mBabyUser;
	}
	
	public void setBabyUser(BabyUserData babyUser) {
		this.mBabyUser = babyUser;
	}
	
	public DeviceData getDevice() {
		return mDevice;
	}
	
	public void setDevice(DeviceData device) {
		this.mDevice = device;
	}
	
}
