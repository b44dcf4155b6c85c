/*
 * Base user record with ids, nickname, icon, gender and a birth string, plus helpers that read the
 * birth string as slash-separated year/month/day numbers and compare it with the current calendar.
 */
package com.bc.conmo.weigh.data;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 所有用户的基类
 *
 */
public class UserData {
	
	/** 账户Id */
	private int accountId;
	/** 用户Id */
	private int userId;
	/** 用户昵称 */
	private String nickname;
	/** 用户头像 */
	private String iconUri;
	/** 用户性别 */
	private int gender;
	/** 用户生日 */
	private String birth;
	
	/**
	 * Fills nickname and birth with empty strings, icon with "Default" and gender with 1; with
	 * that empty birth, getBirthYearMonthDay throws NumberFormatException.
	 */
	protected UserData(int accountId, int userId) {
		this(accountId, userId, "", "Default", 1, "");
	}
	
	protected UserData(int accountId, int userId, 
			  String nickname, String imgUrl, 
			  int gender, String birth) {
		this.accountId = accountId;
		this.userId = userId;
		this.nickname = nickname;
		this.iconUri = imgUrl;
		this.gender = gender;
		this.birth = birth;
	}

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIconUri() {
		return iconUri;
	}

	public void setIconUri(String iconUri) {
		this.iconUri = iconUri;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}
	
	public Calendar getBirthCalendar() {
		int[] ymd = getBirthYearMonthDay();
		// The string holds 1-based months but Calendar counts from 0, hence the - 1; fewer than
		// three parts throws ArrayIndexOutOfBoundsException.
		return new GregorianCalendar(ymd[0], ymd[1] - 1, ymd[2]);
	}
	
	public int[] getBirthYearMonthDay() {
		// Each part is parsed in base 10, so the array has one entry per part; a non-numeric part
		// throws NumberFormatException.
		String[] parts = getBirth().split("/");
		int[] ymd = new int[parts.length];
		for (int i = 0; i < ymd.length; i++) {
			ymd[i] = Integer.parseInt(parts[i], 10);
		}
		return ymd;
	}

	public int getAge() {
		Calendar ca = Calendar.getInstance();
		int year = ca.get(Calendar.YEAR);
		// Subtracts years only, so the result is one too high until this year's birthday passes.
		return (year - getBirthCalendar().get(Calendar.YEAR));
	}

	public int[] getMonthAge() {
		Calendar ca = Calendar.getInstance();
		Calendar birth = getBirthCalendar();
		int year = ca.get(Calendar.YEAR);
		int month = ca.get(Calendar.MONTH);
		year -= birth.get(Calendar.YEAR);
		month -= birth.get(Calendar.MONTH);
		
		// Borrows a year when the month difference is negative: month index 1 minus birth index 10
		// gives -9, so month becomes 3 and year drops by one; days are ignored.
		if (month < 0) {
			year--;
			month += 12;
		}
		
		return new int[]{year, month};
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("accountId=" + accountId)
		  .append(", ")
		  .append("userId=" + userId)
		  .append(", ")
		  .append("nickname=" + nickname)
		  .append(", ")
		  .append("iconUri=" + iconUri)
		  .append(", ")
		  .append("gender=" + gender)
		  .append(", ")
		  .append("birth=" + birth);
		
		return sb.toString();
	}
}
