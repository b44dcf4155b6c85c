package com.bc.conmo.weigh.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bc.conmo.weigh.data.WeightData;
import com.norrilor.lib.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

abstract class WeightTableManager<T extends WeightData> extends BaseTableManager implements
        DatabaseConstants.Columns.Weight {

    /**
     * Insert one weight data into table, using the ContentValues that the
     * child class builds in getContentValues.
     *
     * @param db
     * @param weight
     *            different child class, takes appropriate weight data object as
     *            an parameter.
     */
    public void insertWeight(SQLiteDatabase db, T weight) {
        insertNewData(db, getContentValues(weight));
    }

    /**
     * Builds one statement per item; an empty list passes an empty array to batchExecSQL.
     */
    public void batchInsertWeight(SQLiteDatabase db, List<T> weights) {
        SqlHelper[] sqlHelpers = new SqlHelper[weights.size()];
        for (int i = 0; i < sqlHelpers.length; i++) {
            sqlHelpers[i] = getInsertSqlHelper(getTableName(),
                    getContentValues(weights.get(i)));
        }
        batchExecSQL(db, sqlHelpers);
    }

    /**
     * delete one data object from table.
     *
     * @param db
     * @param weight
     */
    public void deleteDataByOnce(SQLiteDatabase db, T weight) {
        String whereClause = "a_id = ? AND u_id = ? AND measured_time = ?";
        String[] condition = new String[3];
        condition[0] = String.valueOf(weight.getAccountId());
        condition[1] = String.valueOf(weight.getUserId());
        condition[2] = String.valueOf(weight.getMeasuredTime());

        deleteData(db, whereClause, condition);
    }

    public void deleteDataByUser(SQLiteDatabase db, int account_id, int user_id) {
        String whereClause = "a_id = ? AND u_id = ?";
        String[] condition = new String[2];
        condition[0] = String.valueOf(account_id);
        condition[1] = String.valueOf(user_id);

        deleteData(db, whereClause, condition);
    }

    /**
     * query the last inserted weight data of a user.
     *
     * @param db
     * @param account_id
     * @param user_id
     * @return
     */
    public T queryLastWeight(SQLiteDatabase db, int account_id, int user_id) {
        // Latest means highest _id, the last inserted row, not the latest measured_time.
        String sql = "SELECT * FROM " + getTableName() + " WHERE "
                + "a_id = ? AND u_id = ? ORDER BY _id DESC";
        String[] sqlArgs = { account_id + "", user_id + "" };
        Cursor c = rawQueryData(db, sql, sqlArgs);
        return getWeightByCursor(c);
    }

    /**
     * 测量的天 天数（x 日 ，x 月，x 年）。
     * @param db
     * @param account_id
     * @param user_id
     * @return Set<Calendar> 
     */
    public Set<Calendar> queryRecordDays(SQLiteDatabase db, int account_id, int user_id)
    {
    	String selection = 
    			"a_id = ? AND u_id = ?;";
    	String[] selectionArgs = {String.valueOf(account_id), String.valueOf(user_id)};
    	String orderBy = "measured_time DESC";
    	Cursor c = queryData(db, new String[]{ "measured_time" }, 
    			selection, selectionArgs, orderBy);
    	int timestamp = 0;
    	Set<Calendar> days = new HashSet<Calendar>();
    	Calendar date = null;
    	while (c.moveToNext())
    	{
    		timestamp = c.getInt(c.getColumnIndexOrThrow("measured_time"));
			date = Calendar.getInstance();
			// Seconds are multiplied as long; with 1000 as an int, the product would overflow for
			// any current timestamp.
			date.setTimeInMillis(timestamp * 1000l); // ms
			// Calendar equality includes the time of day, so each entry is moved to the start of
			// its day and the set holds one entry per day.
			date.setTime(DateUtils.getFirstZeroOfDate(date.getTime()));
			days.add(date);
    	}
    	c.close();
    	return days;
    }
    
    /**
     * 在某一天测量问题。
     * 
     * @param day
     */
    public List<T> queryDataInDay(SQLiteDatabase db, int account_id, int user_id, Date day) {
    	db.beginTransaction();
    	try{
    		List<T> list = dataInDay(db, account_id, user_id, day);
    		db.setTransactionSuccessful();
    		return list;
    	}finally{
    		db.endTransaction();
    	}
    }

    /**
     * 查询记录的一周之内每天 最后一次 测量结果.
     * 
     * @param db
     * @param account_id
     * @param user_id
     * @param day
     * @return
     */
    public List<T> queryDataInWeek(SQLiteDatabase db, int account_id, int user_id, Date day) {
        Date first = DateUtils.getFirstDayOfWeek(day);
        Date last = DateUtils.getLastDayOfWeek(day);
        return dataInPeriod(db, account_id, user_id, first, last);
    }

    /**
     * 查询某月之内每天 最后一次 记录
     *
     * @param day
     *            in month
     */
    public List<T> queryDataInMonth(SQLiteDatabase db, int account_id, int user_id, Date day) {
        Date first = DateUtils.getFirstDayOfMonth(day);
        Date last = DateUtils.getLastDayOfMonth(day);
        return dataInPeriod(db, account_id, user_id, first, last);
    }

    /**
     * 查询某年之内每天 最后一次 记录，没有记录的天为 null。
     * 
     * @param db
     * @param account_id
     * @param user_id
     * @param day
     * @return
     */
    public List<T> queryDataInYear(SQLiteDatabase db, int account_id, int user_id, Date day) {
        Date first = DateUtils.getFirstDayOfYear(day);
        Date last = DateUtils.getLastDayOfYear(day);
        return dataInPeriod(db, account_id, user_id, first, last);
    }

    /**
     * 查询某天的测量记录。 查询的方法： measured_time（秒）在当天开始与结束之间，按时间倒序。
     * 
     * @param day
     * @return
     */
    protected List<T> dataInDay(SQLiteDatabase db, int account_id, int user_id, Date day) {
        // Day bounds in whole seconds to match measured_time; the cast to int holds until the year
        // 2038.
        int startTimestamp = (int) (DateUtils.getFirstZeroOfDate(day).getTime() / 1000);
        int endTimestamp = (int) (DateUtils.getLastOfDate(day).getTime() / 1000);

        String sql = "SELECT * FROM " + getTableName() + " WHERE "
        		+ "a_id = ? AND u_id = ?"
        		+ " AND measured_time >= ?"
                + " AND measured_time <= ?"
                + " ORDER BY measured_time DESC;";
        String[] selectionArgs = { String.valueOf(account_id), String.valueOf(user_id), 
        		String.valueOf(startTimestamp), String.valueOf(endTimestamp) };
        // Goes straight to db.rawQuery; the cursor is closed by getWeightsByCursor.
        Cursor c = db.rawQuery(sql, selectionArgs);
        return getWeightsByCursor(c);
    }

    /**
     * 查询当天最后一次测量的记录，仅仅返回最新一条记录。
     * 
     * @param db
     * @param day
     * @return
     */
    protected T lastMeasuredInDay(SQLiteDatabase db, int account_id, int user_id, Date day) {
        List<T> list = dataInDay(db, account_id, user_id, day);
        
        // Newest record of the day, as dataInDay sorts by measured_time descending; null when the
        // day has none.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 查询从 first 到 last 时间段内，每天 最新一次记录。
     * 
     * @param db
     * @param first
     * @param last
     * @return
     */
    protected ArrayList<T> dataInPeriod(SQLiteDatabase db, int account_id, int user_id, Date first, Date last) {
        // One transaction wraps all per-day queries so the period reads together instead of one
        // transaction per day.
        db.beginTransaction();
        try {
            ArrayList<T> data = new ArrayList<T>();
            Date currentDay = first;
            // One entry per day from first to last inclusive, null for days without a record; a
            // week gives 7 entries. The do-while runs at least once, and if last is before first
            // the stop day is never reached.
            do {
                data.add(lastMeasuredInDay(db, account_id, user_id, currentDay));
                currentDay = DateUtils.addOneDay(currentDay);
            } while (!DateUtils.isSameDay(currentDay, DateUtils.addOneDay(last)));
            db.setTransactionSuccessful();
            return data;
        } finally {
            db.endTransaction();
        }
    }

    protected abstract T getWeightByCursor(Cursor c);

    protected abstract ContentValues getContentValues(T weight);

    protected abstract List<T> getWeightsByCursor(Cursor c);

}
