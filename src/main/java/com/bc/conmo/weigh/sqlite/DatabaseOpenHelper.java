/*
 * Bridges SQLiteOpenHelper's create and upgrade callbacks to the table managers. The constructor
 * takes one iterator over the map, and onCreate or onUpgrade walks it, calling createTable or
 * upgradeTable on each manager in HashMap iteration order.
 */
package com.bc.conmo.weigh.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;
import java.util.Map;

class DatabaseOpenHelper extends SQLiteOpenHelper {

	/**
	 * Single-pass iterator shared by onCreate and onUpgrade; whichever callback runs first
	 * consumes it, so one helper serves one open.
	 */
	private Iterator<Map.Entry<String, ITableManager>> mIterator;

	public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
			Map<String, ITableManager> tableManagers) {
		super(context, name, factory, version);
		mIterator = tableManagers.entrySet().iterator();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		while (mIterator.hasNext()) {
			Map.Entry<String, ITableManager> entry = mIterator.next();
			entry.getValue().createTable(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		while (mIterator.hasNext()) {
			Map.Entry<String, ITableManager> entry = mIterator.next();
			entry.getValue().upgradeTable(db, oldVersion, newVersion);
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

}
