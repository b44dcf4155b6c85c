/*
 * Maps FatWeightData body-composition records to and from the FatWeight SQLite table, so that the
 * generic weight queries in WeightTableManager can use it. createTable and upgradeTable define the
 * schema inside transactions. getContentValues turns one record into column values for
 * insertWeight and batchInsertWeight, and the two cursor mappers rebuild records from query
 * results and close the cursor they read. Column names are written as literals in the SQL, the
 * ContentValues keys and the cursor reads, so a column change must be made in all of these places
 * and handled in upgradeTable.
 */
package com.bc.conmo.weigh.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bc.conmo.weigh.data.FatWeightData;
import com.norrilor.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the table-specific parts (name, schema and row mapping) that WeightTableManager builds
 * its insert, delete and query SQL around.
 */
public class FatWeightTableManager extends WeightTableManager<FatWeightData> implements
        DatabaseConstants.Columns.FatWeight, DatabaseConstants.Tables.FatWeightTable
{

    @Override
    public void createTable(SQLiteDatabase db)
    {
        // endTransaction in the finally block commits only if setTransactionSuccessful was
        // reached, so a failing CREATE leaves nothing behind and its exception still propagates.
        db.beginTransaction();
        try
        {
            // measured_time holds seconds, which queryRecordDays multiplies by 1000, and _id grows
            // with each insert, which queryLastWeight relies on when it orders by _id DESC.
            db.execSQL("CREATE TABLE FatWeight(_id INTEGER PRIMARY KEY AUTOINCREMENT, a_id INTEGER NOT NULL, u_id INTEGER NOT NULL, measured_time INTEGER NOT NULL, company INTEGER NOT NULL, weight Float, fat Float, muscle Float, moisture Float, bmr Float, bmi Float, bone Float, protein Float, skeletal_muscle Float, muscle_control Float, weight_control Float, standard_weight Float, fat_mass Float, fat_free_mass Float, visceral_fat Float, obesity_level Float, body_age Float);");
            db.setTransactionSuccessful();
            // Logged only after the success flag is set, so a failed CREATE writes no log line.
            Logger.d("FatWeight - CreateTable: [CREATE TABLE FatWeight(_id INTEGER PRIMARY KEY AUTOINCREMENT, a_id INTEGER NOT NULL, u_id INTEGER NOT NULL, measured_time INTEGER NOT NULL, company INTEGER NOT NULL, weight Float, fat Float, muscle Float, moisture Float, bmr Float, bmi Float, bone Float, protein Float, skeletal_muscle Float, muscle_control Float, weight_control Float, standard_weight Float, fat_mass Float, fat_free_mass Float, visceral_fat Float, obesity_level Float, body_age Float);]");
        }
        finally
        {
            db.endTransaction();
        }
    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Only the exact step from version 1 to version 2 is handled; any other pair of versions,
        // including 1 to 3, leaves the table unchanged.
        if (newVersion == 2 && oldVersion == 1)
        {
            final String sqlAlter = "ALTER TABLE FatWeight ADD company INTEGER;";
            // Fills the new column in rows that existed before the upgrade, which the ALTER leaves
            // NULL, so every older record holds company 0.
            final String sqlUpdate = "UPDATE FatWeight SET company = 0;";

            // Both statements run in one transaction, so the column is never added without the
            // fill.
            db.beginTransaction();
            try
            {
                db.execSQL(sqlAlter);
                db.execSQL(sqlUpdate);
                db.setTransactionSuccessful();

                Logger.d("FatWeight - upgradeTable: [" + sqlAlter + ", " + sqlUpdate + "]");
            }
            finally
            {
                db.endTransaction();
            }
        }
    }

    @Override
    public String getTableName()
    {
        // Must match the table name in the SQL above, because WeightTableManager concatenates this
        // value into every query it builds.
        return "FatWeight";
    }

    @Override
    protected ContentValues getContentValues(FatWeightData weight)
    {
        // _id is not put, so SQLite assigns it on insert; every key must equal a column name in
        // createTable.
        ContentValues values = new ContentValues();
        values.put("a_id", weight.getAccountId());
        values.put("u_id", weight.getUserId());
        values.put("measured_time", weight.getMeasuredTime());
        values.put("company", weight.getCompany());
        values.put("weight", weight.getWeight());
        values.put("fat", weight.getFat());
        values.put("muscle", weight.getMuscle());
        values.put("moisture", weight.getMoisture());
        values.put("bmr", weight.getBmr());
        values.put("bmi", weight.getBmi());
        values.put("bone", weight.getBone());
        values.put("protein", weight.getProtein());
        values.put("skeletal_muscle", weight.getSkeletalMuscle());
        values.put("muscle_control", weight.getMuscleControl());
        values.put("weight_control", weight.getWeightControl());
        values.put("standard_weight", weight.getStandardWeight());
        values.put("fat_mass", weight.getFatMass());
        values.put("fat_free_mass", weight.getFatFreeMass());
        values.put("visceral_fat", weight.getVisceralFat());
        values.put("obesity_level", weight.getObesityLevel());
        values.put("body_age", weight.getBodyAge());
        return values;
    }

    @Override
    protected FatWeightData getWeightByCursor(Cursor c)
    {
        FatWeightData data = null;
        // Only the first row is read. queryLastWeight orders by _id DESC, so this row is the most
        // recently inserted record, and an empty cursor yields null.
        if (c.moveToFirst())
        {
            // The constructor takes the five values that every record has; the remaining measures
            // are set one by one below.
            data = new FatWeightData(c.getInt(c.getColumnIndexOrThrow("a_id")), c.getInt(c.getColumnIndexOrThrow("u_id")), c.getInt(c.getColumnIndexOrThrow("measured_time")), c.getInt(c.getColumnIndexOrThrow("company")), c.getFloat(c.getColumnIndexOrThrow("weight")));

            data.setBone(c.getFloat(c.getColumnIndexOrThrow("bone")));
            data.setBmi(c.getFloat(c.getColumnIndexOrThrow("bmi")));
            data.setBmr(c.getFloat(c.getColumnIndexOrThrow("bmr")));
            data.setBodyAge(c.getFloat(c.getColumnIndexOrThrow("body_age")));
            data.setFat(c.getFloat(c.getColumnIndexOrThrow("fat")));
            data.setFatFreeMass(c.getFloat(c.getColumnIndexOrThrow("fat_free_mass")));
            data.setFatMass(c.getFloat(c.getColumnIndexOrThrow("fat_mass")));
            data.setMuscle(c.getFloat(c.getColumnIndexOrThrow("muscle")));
            data.setMoisture(c.getFloat(c.getColumnIndexOrThrow("moisture")));
            data.setMuscleControl(c.getFloat(c.getColumnIndexOrThrow("muscle_control")));
            data.setObesityLevel(c.getFloat(c.getColumnIndexOrThrow("obesity_level")));
            data.setProtein(c.getFloat(c.getColumnIndexOrThrow("protein")));
            data.setWeightControl(c.getFloat(c.getColumnIndexOrThrow("weight_control")));
            data.setStandardWeight(c.getFloat(c.getColumnIndexOrThrow("standard_weight")));
            data.setSkeletalMuscle(c.getFloat(c.getColumnIndexOrThrow("skeletal_muscle")));
            data.setVisceralFat(c.getFloat(c.getColumnIndexOrThrow("visceral_fat")));

        }
        // The cursor is closed here after reading, so callers must not use it again.
        c.close();
        return data;
    }

    @Override
    protected List<FatWeightData> getWeightsByCursor(Cursor c)
    {
        FatWeightData data = null;
        ArrayList<FatWeightData> fatWeights = new ArrayList<FatWeightData>();

        // moveToNext from the cursor's start position visits every row in query order. dataInDay
        // sorts by measured_time DESC, so index 0 is the latest measurement, the one
        // lastMeasuredInDay picks. An empty cursor gives an empty list, never null.
        while (c.moveToNext())
        {
            // These are the same reads as in getWeightByCursor, so a column added to the table
            // must be read in both mappers.
            data = new FatWeightData(c.getInt(c.getColumnIndexOrThrow("a_id")), c.getInt(c.getColumnIndexOrThrow("u_id")), c.getInt(c.getColumnIndexOrThrow("measured_time")), c.getInt(c.getColumnIndexOrThrow("company")), c.getFloat(c.getColumnIndexOrThrow("weight")));

            data.setBone(c.getFloat(c.getColumnIndexOrThrow("bone")));
            data.setBmi(c.getFloat(c.getColumnIndexOrThrow("bmi")));
            data.setBmr(c.getFloat(c.getColumnIndexOrThrow("bmr")));
            data.setBodyAge(c.getFloat(c.getColumnIndexOrThrow("body_age")));
            data.setFat(c.getFloat(c.getColumnIndexOrThrow("fat")));
            data.setFatFreeMass(c.getFloat(c.getColumnIndexOrThrow("fat_free_mass")));
            data.setFatMass(c.getFloat(c.getColumnIndexOrThrow("fat_mass")));
            data.setMuscle(c.getFloat(c.getColumnIndexOrThrow("muscle")));
            data.setMoisture(c.getFloat(c.getColumnIndexOrThrow("moisture")));
            data.setMuscleControl(c.getFloat(c.getColumnIndexOrThrow("muscle_control")));
            data.setObesityLevel(c.getFloat(c.getColumnIndexOrThrow("obesity_level")));
            data.setProtein(c.getFloat(c.getColumnIndexOrThrow("protein")));
            data.setWeightControl(c.getFloat(c.getColumnIndexOrThrow("weight_control")));
            data.setStandardWeight(c.getFloat(c.getColumnIndexOrThrow("standard_weight")));
            data.setSkeletalMuscle(c.getFloat(c.getColumnIndexOrThrow("skeletal_muscle")));
            data.setVisceralFat(c.getFloat(c.getColumnIndexOrThrow("visceral_fat")));

            fatWeights.add(data);
        }
        c.close();
        return fatWeights;
    }

}
