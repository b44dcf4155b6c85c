/*
 * Supplies the FatUser table's schema and the two-way mapping between FatUserData and its rows.
 * The generic insert, update, query and delete logic is in UserTableManager, which calls
 * getContentValues for writes and the two cursor readers to build results. Each row carries an
 * account id (a_id) and a user id (u_id) along with profile fields.
 */
package com.bc.conmo.weigh.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bc.conmo.weigh.data.FatUserData;
import com.norrilor.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class FatUserTableManager extends UserTableManager<FatUserData>
		implements DatabaseConstants.Tables.FatUserTable, DatabaseConstants.Columns.FatUser {

	@Override
	public void createTable(SQLiteDatabase db) {
		// Same transactional create as the Device table: the log runs only after execSQL succeeds,
		// and a failure rolls back in endTransaction.
		db.beginTransaction();
		try {
			String createTableSQL = "CREATE TABLE " + getTableName() + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "a_id INTEGER NOT NULL, "
					+ "u_id INTEGER NOT NULL, "
					+ "nickname TEXT, " + "img_uri TEXT, " + "gender INTEGER, " + "birth TEXT, " + "height FLOAT, "
					+ "target FLOAT);";
			db.execSQL(createTableSQL);
			db.setTransactionSuccessful();
			Logger.d(getTableName() + " - CreateTable: [" + createTableSQL + "]");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Empty, so a version bump leaves this table as created.
	 */
	@Override
	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public String getTableName() {
		return "FatUser";
	}

	@Override
	protected ContentValues getContentValues(FatUserData user) {
		// _id is left out so SQLite assigns it; height and target go into FLOAT columns, and birth
		// is stored as text.
		ContentValues values = new ContentValues();
		values.put("a_id", user.getAccountId());
		values.put("u_id", user.getUserId());
		values.put("nickname", user.getNickname());
		values.put("img_uri", user.getIconUri());
		values.put("gender", user.getGender());
		values.put("birth", user.getBirth());
		values.put("height", user.getHeight());
		values.put("target", user.getTargetWeight());
		return values;
	}

	@Override
	protected FatUserData getUserByCursor(Cursor c) {
		// Reads at most the first row and returns null when the cursor is empty. The cursor is
		// closed before returning, so the caller must not use it afterwards.
		FatUserData userData = null;
		if (c.moveToFirst()) {
			userData = new FatUserData(c.getInt(c.getColumnIndexOrThrow("a_id")),
					c.getInt(c.getColumnIndexOrThrow("u_id")),
					c.getString(c.getColumnIndexOrThrow("nickname")),
					c.getString(c.getColumnIndexOrThrow("img_uri")),
					c.getInt(c.getColumnIndexOrThrow("gender")),
					c.getString(c.getColumnIndexOrThrow("birth")),
					c.getFloat(c.getColumnIndexOrThrow("height")),
					c.getFloat(c.getColumnIndexOrThrow("target")));
		}
		c.close();
		return userData;
	}

	@Override
	protected List<FatUserData> getUsersByCursor(Cursor c) {
		List<FatUserData> userDatas = new ArrayList<FatUserData>();
		// moveToNext starts after the cursor's current position, which for a fresh cursor means
		// the first row. An empty result gives an empty list, and the cursor is closed afterwards.
		while (c.moveToNext()) {
			FatUserData userData = new FatUserData(c.getInt(c.getColumnIndexOrThrow("a_id")),
					c.getInt(c.getColumnIndexOrThrow("u_id")),
					c.getString(c.getColumnIndexOrThrow("nickname")),
					c.getString(c.getColumnIndexOrThrow("img_uri")),
					c.getInt(c.getColumnIndexOrThrow("gender")),
					c.getString(c.getColumnIndexOrThrow("birth")),
					c.getFloat(c.getColumnIndexOrThrow("height")),
					c.getFloat(c.getColumnIndexOrThrow("target")));
			userDatas.add(userData);
		}
		c.close();
		return userDatas;
	}

}
