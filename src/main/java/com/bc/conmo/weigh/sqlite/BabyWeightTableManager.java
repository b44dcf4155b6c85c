/*
 * Maps baby measurements (weight, body length, head circumference) between BabyWeightData objects
 * and rows of the BabyWeight table, filling in the table-specific hooks of its WeightTableManager
 * parent. Creation and the version 1 to 2 migration each run inside their own transaction.
 * getContentValues and the two cursor readers translate objects to and from columns. Both readers
 * close the cursor they receive, so a cursor can be passed to only one of them.
 */
package com.bc.conmo.weigh.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bc.conmo.weigh.data.BabyWeightData;
import com.bc.conmo.weigh.sqlite.DatabaseConstants.Columns;
import com.bc.conmo.weigh.sqlite.DatabaseConstants.Tables;
import com.norrilor.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage the table 'BabyWeight'.
 */
public class BabyWeightTableManager extends WeightTableManager<BabyWeightData>
        implements Tables.BabyWeightTable, Columns.BabyWeight {

    @Override
    public void createTable(SQLiteDatabase db) {
        // The CREATE statement runs in a transaction, so a failure is rolled back by
        // endTransaction in the finally block.
        db.beginTransaction();
        try {
            db.execSQL(Tables.BabyWeightTable.SqlCreateTable);
            db.setTransactionSuccessful();
            Logger.d(Tables.BabyWeightTable.TableName + " - CreateTable: [" + Tables.BabyWeightTable.SqlCreateTable + "]");
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersionCode, int newVersionCode) {
        // Only a move from version 1 to version 2 changes the table; every other pair of version
        // codes leaves it untouched. For 1 to 2, the company column is added and every existing
        // row is set to 0. Both statements share one transaction, so if the UPDATE throws the
        // added column is rolled back with it.
        if (newVersionCode == 2) {
            if (oldVersionCode == 1) {
                String sqlAlter = "ALTER TABLE " + Tables.BabyWeightTable.TableName +
                        " ADD " + Columns.BabyWeight.CompanyCode + " INTEGER;";
                String sqlUpdate = "UPDATE " + Tables.BabyWeightTable.TableName +
                        " SET " + Columns.BabyWeight.CompanyCode + " = 0;";
                db.beginTransaction();
                try {
                    db.execSQL(sqlAlter);
                    db.execSQL(sqlUpdate);
                    db.setTransactionSuccessful();
                    Logger.d(Tables.BabyWeightTable.TableName + " upgradeTable: [" + sqlAlter + ", " + sqlUpdate + "]");
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

    @Override
    public String getTableName() {
        return Tables.BabyWeightTable.TableName;
    }

    @Override
    protected ContentValues getContentValues(BabyWeightData weightData) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.BabyWeight.AccountId, weightData.getAccountId());
        cv.put(Columns.BabyWeight.UserId, weightData.getUserId());
        cv.put(Columns.BabyWeight.MeasuredTime, weightData.getMeasuredTime());
        // The value from getCompany is stored under the column named by CompanyCode, which is
        // "company".
        cv.put(Columns.BabyWeight.CompanyCode, weightData.getCompany());
        cv.put(Columns.BabyWeight.Weight, weightData.getWeight());
        cv.put(Columns.BabyWeight.BodyLength, weightData.getBodyLength());
        cv.put(Columns.BabyWeight.HeadCircumference, weightData.getHeadCircumference());
        return cv;
    }

    @Override
    protected BabyWeightData getWeightByCursor(Cursor c) {
        BabyWeightData data = null;
        // Builds one object from the first row only, returns null for an empty cursor, and closes
        // the cursor either way.
        if (c.moveToFirst()) {
            // Measured time and company are read as ints and the three measurements as floats.
            // They are passed in the constructor's argument order: account, user, time, company,
            // weight, body length, head circumference.
            data = new BabyWeightData(c.getInt(c.getColumnIndexOrThrow(Columns.BabyWeight.AccountId)),
                    c.getInt(c.getColumnIndexOrThrow(Columns.BabyWeight.UserId)),
                    c.getInt(c.getColumnIndexOrThrow(Columns.BabyWeight.MeasuredTime)),
                    c.getInt(c.getColumnIndexOrThrow(Columns.BabyWeight.CompanyCode)),
                    c.getFloat(c.getColumnIndexOrThrow(Columns.BabyWeight.Weight)),
                    c.getFloat(c.getColumnIndexOrThrow(Columns.BabyWeight.BodyLength)),
                    c.getFloat(c.getColumnIndexOrThrow(Columns.BabyWeight.HeadCircumference)));
        }
        c.close();
        return data;
    }

    @Override
    protected List<BabyWeightData> getWeightsByCursor(Cursor c) {
        List<BabyWeightData> weights = new ArrayList<>();
        // Iterates from the cursor's current position. A freshly returned cursor starts before the
        // first row, so each row becomes one list entry, and an empty result gives an empty list.
        while (c.moveToNext()) {
            BabyWeightData data = new BabyWeightData(c.getInt(c.getColumnIndexOrThrow(Columns.BabyWeight.AccountId)),
                    c.getInt(c.getColumnIndexOrThrow(Columns.BabyWeight.UserId)),
                    c.getInt(c.getColumnIndexOrThrow(Columns.BabyWeight.MeasuredTime)),
                    c.getInt(c.getColumnIndexOrThrow(Columns.BabyWeight.CompanyCode)),
                    c.getFloat(c.getColumnIndexOrThrow(Columns.BabyWeight.Weight)),
                    c.getFloat(c.getColumnIndexOrThrow(Columns.BabyWeight.BodyLength)),
                    c.getFloat(c.getColumnIndexOrThrow(Columns.BabyWeight.HeadCircumference)));
            weights.add(data);
        }
        c.close();
        return weights;
    }
}
