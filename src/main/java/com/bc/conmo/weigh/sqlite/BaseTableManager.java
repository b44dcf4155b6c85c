/*
 * Gives table managers a shared set of SQLite operations on the table named by getTableName, which
 * subclasses supply. Each public operation opens its own transaction, runs the statement, marks it
 * successful, logs the outcome and ends the transaction in a finally block, so a statement that
 * throws is rolled back. The query methods return open cursors whose ownership passes to the
 * caller. getInsertSqlHelper builds a parameterised INSERT that batchExecSQL can run together with
 * other statements.
 */
package com.bc.conmo.weigh.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrilor.lib.log.Logger;

/**
 * Base implementation of {@link ITableManager}.
 */
abstract class BaseTableManager implements ITableManager {

    @Override
    public void insertNewData(SQLiteDatabase db, ContentValues cv) {
        db.beginTransaction();
        try {
            // insert reports a failure by returning -1 rather than throwing. A failed row is
            // therefore still logged, with row ID -1, and the transaction is still marked
            // successful.
            long newRowId = db.insert(getTableName(), null, cv);
            db.setTransactionSuccessful();
            Logger.d(getTableName() + " - Insert new data, [" + cv.toString() +
                    "], and the row ID of the newly inserted row is " + newRowId);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void deleteData(SQLiteDatabase db, String whereClause, String[] whereArgs) {
        db.beginTransaction();
        try {
            // A null whereClause makes delete remove every row of the table.
            int number = db.delete(getTableName(), whereClause, whereArgs);
            db.setTransactionSuccessful();
            StringBuilder sb = new StringBuilder();
            // Joins the arguments with ", " for the log only; null whereArgs gives empty
            // parentheses.
            for (int i = 0; whereArgs != null && i < whereArgs.length; i++) {
                sb.append(i == 0 ? whereArgs[i] : ", " + whereArgs[i]);
            }
            Logger.d(getTableName() + " - Delete data, [" +
                    whereClause + ", (" + sb.toString() + ")], and the number of rows affected is " + number);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void updateData(SQLiteDatabase db, ContentValues cv, String where, String[] whereArgs) {
        db.beginTransaction();
        try {
            int number = db.update(getTableName(), cv, where, whereArgs);
            db.setTransactionSuccessful();
            Logger.d(getTableName() + " - Update data, and the number of rows affected is " + number);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public Cursor queryData(SQLiteDatabase db,
                            String[] select, String where, String[] whereArgs, String orderBy) {
        db.beginTransaction();
        Cursor c;
        try {
            // The cursor is returned after endTransaction and stays open; the caller must close
            // it.
            c = db.query(getTableName(), select, where, whereArgs, null, null, orderBy);
            db.setTransactionSuccessful();
            // getCount makes the cursor run the query and count rows, so the first window is
            // filled while the transaction is still open.
            Logger.d(getTableName() + " - Query data, and the numbers of rows in the cursor is " + c.getCount());
        } finally {
            db.endTransaction();
        }
        return c;
    }

    @Override
    public void batchExecSQL(SQLiteDatabase db, SqlHelper... sqlHelpers) {
        db.beginTransaction();
        try {
            // All statements share one transaction, so if any of them throws, the ones already
            // executed are rolled back too.
            for (SqlHelper sqlHelper : sqlHelpers) {
                db.execSQL(sqlHelper.sql, sqlHelper.bindArgs);
            }
            db.setTransactionSuccessful();
            StringBuilder sb = new StringBuilder();
            sb.append("Execute SQL statement, [");
            for (SqlHelper sqlHelper : sqlHelpers) {
                sb.append(sqlHelper.toString()).append(", ");
            }
            // Drops the trailing ", " left after the last statement.
            sb.delete(sb.length() - 2, sb.length());
            sb.append("].");
            Logger.d(getTableName() + " - " + sb.toString());
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void execSQL(SQLiteDatabase db, String sql) {
        db.beginTransaction();
        try {
            db.execSQL(sql);
            db.setTransactionSuccessful();
            Logger.d(getTableName() + " - " + "Execute a single SQL statement, [" + sql + "].");
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public Cursor rawQueryData(SQLiteDatabase db, String sql, String[] selectionArgs) {
        db.beginTransaction();
        Cursor c;
        try {
            // As with queryData, the open cursor belongs to the caller, who must close it.
            c = db.rawQuery(sql, selectionArgs);
            db.setTransactionSuccessful();
            StringBuilder sb = new StringBuilder();
            sb.append("Runs the provided SQL, [")
                    .append(sql)
                    .append("], [");
            if (selectionArgs != null && selectionArgs.length > 0) {
                for (String arg : selectionArgs) {
                    sb.append(arg).append(", ");
                }
                // Strips the final ", " after the last argument. This is skipped when there are no
                // arguments, so nothing else is cut.
                sb.delete(sb.length() - 2, sb.length());
            }
            sb.append("], in order to query data, and the numbers of rows in the cursor is ")
                    .append(c.getCount());
            Logger.d(getTableName() + " - " + sb.toString());
        } finally {
            db.endTransaction();
        }
        return c;
    }

    /**
     * Builds a placeholder INSERT together with its bind values in matching order. For a
     * ContentValues holding a_id=1 and u_id=2 in that iteration order, the result is "INSERT INTO
     * t(a_id,u_id) VALUES (?,?)" with bindArgs {1, 2}.
     */
    protected SqlHelper getInsertSqlHelper(String tableName, ContentValues cv) {
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        sb.append(tableName);
        sb.append('(');

        Object[] bindArgs = null;
        int size = (cv != null && cv.size() > 0) ? cv.size() : 0;
        if (size > 0) {
            bindArgs = new Object[size];
            int i = 0;
            // Column names and bind values are taken in a single pass over keySet, so position i
            // in the column list lines up with bindArgs[i] and with the i-th placeholder.
            for (String colName : cv.keySet()) {
                sb.append((i > 0) ? "," : "");
                sb.append(colName);
                bindArgs[i++] = cv.get(colName);
            }
            sb.append(')');
            sb.append(" VALUES (");
            for (i = 0; i < size; i++) {
                sb.append((i > 0) ? ",?" : "?");
            }
        } else {
            sb.append(null + ") VALUES (NULL");
        }
        sb.append(')');
        return new SqlHelper(sb.toString(), bindArgs);
    }
}
