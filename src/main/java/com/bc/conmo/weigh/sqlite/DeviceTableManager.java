/*
 * Keeps device rows in the Device table, each tied to an account id and looked up by account id
 * plus address text. Writes map a DeviceData to ContentValues and go through the base class
 * helpers. Reads run raw SQL, turn each row back into a DeviceData and close the cursor.
 * queryDevices combines two category queries into one ordered list.
 */
package com.bc.conmo.weigh.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bc.conmo.weigh.data.DeviceData;
import com.norrilor.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class DeviceTableManager extends BaseTableManager
		implements DatabaseConstants.Columns.Device, DatabaseConstants.Tables.DeviceTable {

	@Override
	public void createTable(SQLiteDatabase db) {
		// Creation runs in its own transaction. The log line is reached only if execSQL did not
		// throw, and endTransaction rolls back when setTransactionSuccessful was skipped.
		db.beginTransaction();
		try {
			String createTableSQL = "CREATE TABLE " + getTableName() + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "a_id INTEGER NOT NULL, "
					+ "address TEXT, "
					+ "name TEXT, "
					+ "company INTEGER, "
					+ "category INTEGER, "
					+ "type INTEGER);";
			db.execSQL(createTableSQL);
			db.setTransactionSuccessful();
			Logger.d(getTableName() + " - CreateTable: [" + createTableSQL + "]");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Left empty, so a version bump leaves the Device schema as created.
	 */
	@Override
	public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public String getTableName() {
		return "Device";
	}

	public void insertDevice(SQLiteDatabase db, DeviceData deviceData) {
		insertNewData(db, getContentValues(deviceData));
	}

	public void updateDevice(SQLiteDatabase db, DeviceData deviceData) {
		// Rows are matched by account and address, so every row with that pair receives the new
		// values; a_id and address are in the values too, which leaves them unchanged.
		String whereClause = "a_id = ? AND address = ?";
		String[] whereArgs = new String[] { String.valueOf(deviceData.getAccountId()),
				String.valueOf(deviceData.getAddress()) };
		updateData(db, getContentValues(deviceData), whereClause, whereArgs);
	}

	public DeviceData queryDeviceByAddress(SQLiteDatabase db, int accountId, String address) {
		DeviceData deviceData = null;
		String sql = "SELECT * FROM Device WHERE a_id = ? AND address = ?;";
		String[] selectionArgs = new String[] { String.valueOf(accountId), String.valueOf(address) };
		Cursor c = rawQueryData(db, sql, selectionArgs);
		// Only the first matching row is read; with no match the method returns null.
		if (c.moveToFirst()) {
			deviceData = new DeviceData(c.getInt(c.getColumnIndexOrThrow("a_id")),
					c.getString(c.getColumnIndexOrThrow("address")),
					c.getString(c.getColumnIndexOrThrow("name")),
					c.getInt(c.getColumnIndexOrThrow("company")),
					c.getInt(c.getColumnIndexOrThrow("category")),
					c.getInt(c.getColumnIndexOrThrow("type")));
		}
		c.close();
		return deviceData;
	}

	public List<DeviceData> queryDevices(SQLiteDatabase db, int accountId, String currentDeviceId, int priorityCategory) {
		List<DeviceData> priorityDevices = queryDeviceByCategory(db, accountId, priorityCategory);
		DeviceData currentDeviceData = null;
		for (DeviceData deviceData : priorityDevices) {
			if (deviceData.getAddress().equals(currentDeviceId)) {
				currentDeviceData = deviceData;
				break;
			}
		}
		// Example: priority rows with _id 7 (A), 4 (B) and 2 (C) and a currentDeviceId of "B" come
		// back as B, A, C. If no address matches, the _id-descending order stays.
		if (currentDeviceData != null) {
			priorityDevices.remove(currentDeviceData);
			priorityDevices.add(0, currentDeviceData);
		}
		// Other categories follow, sorted by category. A row whose category is NULL fails both the
		// = and the != filter, so it appears in neither list.
		List<DeviceData> otherDevices = queryDeviceBesidesCategory(db, accountId, priorityCategory);
		priorityDevices.addAll(otherDevices);
		return priorityDevices;
	}

	private List<DeviceData> queryDeviceByCategory(SQLiteDatabase db, int accountId, int category) {
		// _id desc puts the most recently inserted rows first.
		String sql = "SELECT * FROM Device WHERE a_id = ? AND category = ? ORDER BY _id desc;";
		String[] selectionArgs = new String[] { String.valueOf(accountId), String.valueOf(category) };
		Cursor c = rawQueryData(db, sql, selectionArgs);
		List<DeviceData> devices = new ArrayList<DeviceData>();
		while (c.moveToNext()) {
			DeviceData deviceData = new DeviceData(c.getInt(c.getColumnIndexOrThrow("a_id")),
					c.getString(c.getColumnIndexOrThrow("address")),
					c.getString(c.getColumnIndexOrThrow("name")),
					c.getInt(c.getColumnIndexOrThrow("company")),
					c.getInt(c.getColumnIndexOrThrow("category")),
					c.getInt(c.getColumnIndexOrThrow("type")));
			devices.add(deviceData);
		}
		c.close();
		return devices;
	}

	private List<DeviceData> queryDeviceBesidesCategory(SQLiteDatabase db, int accountId, int category) {
		String sql = "SELECT * FROM Device WHERE a_id = ? AND category != ? ORDER BY category;";
		String[] selectionArgs = new String[] { String.valueOf(accountId), String.valueOf(category) };
		Cursor c = rawQueryData(db, sql, selectionArgs);
		List<DeviceData> devices = new ArrayList<DeviceData>();
		while (c.moveToNext()) {
			DeviceData deviceData = new DeviceData(c.getInt(c.getColumnIndexOrThrow("a_id")),
					c.getString(c.getColumnIndexOrThrow("address")),
					c.getString(c.getColumnIndexOrThrow("name")),
					c.getInt(c.getColumnIndexOrThrow("company")),
					c.getInt(c.getColumnIndexOrThrow("category")),
					c.getInt(c.getColumnIndexOrThrow("type")));
			devices.add(deviceData);
		}
		c.close();
		return devices;
	}

	public void deleteDeviceByAddress(SQLiteDatabase db, int accountId, String address) {
		String whereClause = "a_id = ? AND address = ? ";
		String[] whereArgs = new String[] { String.valueOf(accountId), String.valueOf(address) };
		deleteData(db, whereClause, whereArgs);
	}

	public void deleteDeviceAll(SQLiteDatabase db) {
		// A null clause and null arguments: no account or address filter is applied.
		deleteData(db, null, null);
	}

	public boolean isExist(SQLiteDatabase db, int accountId, String address) {
		// Builds a full DeviceData only to test whether a match exists.
		return queryDeviceByAddress(db, accountId, address) != null;
	}

	/**
	 * Keys match the columns created above; _id is left out so SQLite assigns it.
	 */
	protected ContentValues getContentValues(DeviceData device) {
		ContentValues values = new ContentValues();
		values.put("a_id", device.getAccountId());
		values.put("address", device.getAddress());
		values.put("name", device.getName());
		values.put("company", device.getCompanyCode());
		values.put("category", device.getCategory());
		values.put("type", device.getType());
		return values;
	}
}
