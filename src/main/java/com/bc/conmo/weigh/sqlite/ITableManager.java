/*
 * Declares the per-table contract for the sqlite layer: create and upgrade the table, report its
 * name, and run insert, update, query, delete and raw SQL. Each call takes the SQLiteDatabase from
 * its caller.
 */
package com.bc.conmo.weigh.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface ITableManager
{

    public abstract void createTable(SQLiteDatabase db);

    public abstract void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);

    public abstract String getTableName();

    public abstract void insertNewData(SQLiteDatabase db, ContentValues values);

    public abstract void updateData(SQLiteDatabase db, ContentValues values, String whereClause, String[] queryValues);

    /**
     * The returned cursor is left open; in the shown managers, the cursor mappers or the calling
     * method close it.
     */
    public abstract Cursor queryData(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs, String orderby);

    public abstract Cursor rawQueryData(SQLiteDatabase db, String sql, String[] selectionArgs);

    public abstract void deleteData(SQLiteDatabase db, String whereClause, String[] condition);

    public abstract void execSQL(SQLiteDatabase db, String sql);

    /**
     * batchInsertWeight passes one SqlHelper per record, each built by getInsertSqlHelper from the
     * table name and that record's ContentValues.
     */
    public abstract void batchExecSQL(SQLiteDatabase db, SqlHelper... sqls);

}
