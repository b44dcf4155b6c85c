/*
 * Maps baby user records between BabyUserData objects and rows of the BabyUser table, supplying
 * the table-specific hooks of its UserTableManager parent. createTable runs the CREATE statement
 * from DatabaseConstants, getContentValues turns an object into column values for writes, and the
 * two cursor readers rebuild objects from query results and close the cursor they are given.
 * Implementing the table and column interfaces lets the column names be used here without
 * qualification.
 */
package com.bc.conmo.weigh.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bc.conmo.weigh.data.BabyUserData;
import com.bc.conmo.weigh.sqlite.DatabaseConstants.Columns;
import com.bc.conmo.weigh.sqlite.DatabaseConstants.Tables;
import com.norrilor.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage the table 'BabyUser'.
 */
public class BabyUserTableManager extends UserTableManager<BabyUserData>
        implements Tables.BabyUserTable, Columns.BabyUser {

    @Override
    public void createTable(SQLiteDatabase db) {
        // The CREATE statement runs inside a transaction; if execSQL throws,
        // setTransactionSuccessful is skipped and endTransaction in the finally block rolls the
        // change back.
        db.beginTransaction();
        try {
            db.execSQL(Tables.BabyUserTable.SqlCreateTable);
            db.setTransactionSuccessful();
            Logger.d(Tables.BabyUserTable.TableName + " - CreateTable: [" + Tables.BabyUserTable.SqlCreateTable + "]");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Leaves the table unchanged for every pair of version codes.
     */
    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersionCode, int newVersionCode) {
    }

    @Override
    public String getTableName() {
        return Tables.BabyUserTable.TableName;
    }

    @Override
    protected ContentValues getContentValues(BabyUserData user) {
        ContentValues cv = new ContentValues();
        cv.put(AccountId, user.getAccountId());
        cv.put(UserId, user.getUserId());
        cv.put(Nickname, user.getNickname());
        // The icon URI from getIconUri is stored in the img_uri column named by ImgUri.
        cv.put(ImgUri, user.getIconUri());
        cv.put(Gender, user.getGender());
        cv.put(Birth, user.getBirth());
        return cv;
    }

    @Override
    protected BabyUserData getUserByCursor(Cursor c) {
        BabyUserData data = null;
        // Reads only the first row and returns null when the cursor is empty. The cursor is closed
        // in both cases, so the caller must not use it afterwards.
        if (c.moveToFirst()) {
            data = new BabyUserData(c.getInt(c.getColumnIndexOrThrow(AccountId)),
                    c.getInt(c.getColumnIndexOrThrow(UserId)),
                    c.getString(c.getColumnIndexOrThrow(Nickname)),
                    c.getString(c.getColumnIndexOrThrow(ImgUri)),
                    c.getInt(c.getColumnIndexOrThrow(Gender)),
                    c.getString(c.getColumnIndexOrThrow(Birth)));
        }
        c.close();
        return data;
    }

    @Override
    protected List<BabyUserData> getUsersByCursor(Cursor c) {
        List<BabyUserData> users = new ArrayList<>();
        // moveToNext starts from the cursor's current position, so a fresh cursor yields every
        // row. An empty result gives an empty list, never null, and the cursor is closed
        // afterwards.
        while (c.moveToNext()) {
            BabyUserData data = new BabyUserData(c.getInt(c.getColumnIndexOrThrow(AccountId)),
                    c.getInt(c.getColumnIndexOrThrow(UserId)),
                    c.getString(c.getColumnIndexOrThrow(Nickname)),
                    c.getString(c.getColumnIndexOrThrow(ImgUri)),
                    c.getInt(c.getColumnIndexOrThrow(Gender)),
                    c.getString(c.getColumnIndexOrThrow(Birth)));
            users.add(data);
        }
        c.close();
        return users;
    }
}
