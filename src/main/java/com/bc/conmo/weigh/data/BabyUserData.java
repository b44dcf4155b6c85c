/*
 * Represents a baby user that adds no data to UserData: both constructors pass straight through,
 * and toString only wraps the base fields in a BabyUserData[...] label.
 */
package com.bc.conmo.weigh.data;

public class BabyUserData extends UserData {

	public BabyUserData(int accountId, int userId) {
		super(accountId, userId);
	}
	
	public BabyUserData(int accountId, int userId, String nickname,
			String imgUrl, int gender, String birth) {
		super(accountId, userId, nickname, imgUrl, gender, birth);
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("BabyUserData[")
		  .append(super.toString())
		  .append("]");
		
		return sb.toString();
	}
}
