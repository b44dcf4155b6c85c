/*
 * Provides user-table operations keyed by account id (a_id) and user id (u_id), built on the
 * generic insertNewData, updateData, rawQueryData, queryData and deleteData calls. Subclasses
 * supply the table name, getContentValues, and two cursor mappers that turn query results back
 * into users. Each method binds the ids as strings, in the same order as the ? placeholders in its
 * where clause.
 */
package com.bc.conmo.weigh.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bc.conmo.weigh.data.UserData;

import java.util.List;

abstract class UserTableManager<T extends UserData> extends BaseTableManager implements
        DatabaseConstants.Columns.User
{

    protected void insertUser(SQLiteDatabase db, ContentValues values)
    {
        insertNewData(db, values);
    }

    /**
     * Matches on address as well as both ids. String.valueOf turns a null address into the text
     * "null", which does not match a SQL NULL.
     */
    protected void updateUser(SQLiteDatabase db, ContentValues values, int account_id,
            String address, int user_id)
    {
        String whereClause = "a_id = ? AND address = ? AND u_id = ?";
        String[] condition = new String[3];
        condition[0] = String.valueOf(account_id);
        condition[1] = String.valueOf(address);
        condition[2] = String.valueOf(user_id);
        updateData(db, values, whereClause, condition);
    }

    public void insertUser(SQLiteDatabase db, T user)
    {
        insertNewData(db, getContentValues(user));
    }

    /**
     * The row found by (a_id, u_id) is overwritten with whatever getContentValues returns for the
     * user.
     */
    public void updateUser(SQLiteDatabase db, T user)
    {
        String whereClause = "a_id = ? AND u_id = ?";
        String[] condition = new String[2];
        condition[0] = String.valueOf(user.getAccountId());
        condition[1] = String.valueOf(user.getUserId());
        updateData(db, getContentValues(user), whereClause, condition);
    }

    /**
     * Only u_id is written; rows of other accounts that have the same old id are left unchanged.
     */
    public void updateUserId(SQLiteDatabase db, int account_id, int new_user_id, int old_user_id)
    {
        ContentValues values = new ContentValues();
        values.put("u_id", new_user_id);
        String whereClause = "a_id = ? AND u_id = ?";
        String[] condition = new String[2];
        condition[0] = String.valueOf(account_id);
        condition[1] = String.valueOf(old_user_id);
        updateData(db, values, whereClause, condition);
    }

    public T queryUserById(SQLiteDatabase db, int account_id, int user_id)
    {
        String sql = "SELECT * FROM " + getTableName() + " WHERE a_id = ? AND u_id = ?;";
        String[] selectionArgs = { String.valueOf(account_id), String.valueOf(user_id) };
        Cursor c = rawQueryData(db, sql, selectionArgs);
        return getUserByCursor(c);
    }

    /**
     * Returns the account's other users in ascending u_id order, for example ids 1, 2 and 3 with
     * user_id 2 give [1, 3].
     */
    public List<T> queryUsersExceptId(SQLiteDatabase db, int account_id, int user_id) {
        String sql = "SELECT * FROM " + getTableName() + " WHERE a_id = ?" + 
                " AND u_id != ? ORDER BY u_id;";
        String[] selectionArgs = {String.valueOf(account_id), String.valueOf(user_id)};
        Cursor c = rawQueryData(db, sql, selectionArgs);
        return getUsersByCursor(c);
    }

    /**
     * No selection is passed, so the count is not limited to one account or user; the cursor is
     * closed here because no mapper receives it.
     */
    public int getUserCounts(SQLiteDatabase db)
    {
        Cursor c = queryData(db, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Deletes from this user table only; WeightTableManager.deleteDataByUser applies the same
     * a_id/u_id condition to weight tables.
     */
    public void deleteUser(SQLiteDatabase db, int account_id, int user_id) {
        String whereClause = "a_id = ? AND u_id = ?";
        String[] condition = new String[2];
        condition[0] = String.valueOf(account_id);
        condition[1] = String.valueOf(user_id);
        deleteData(db, whereClause, condition);
    }

    protected abstract T getUserByCursor(Cursor c);

    protected abstract List<T> getUsersByCursor(Cursor c);

    protected abstract ContentValues getContentValues(T user);

}
