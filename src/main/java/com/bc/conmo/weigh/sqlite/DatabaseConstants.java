/*
 * Holds the database file name and, for each of the five tables, its name, its CREATE TABLE
 * statement and its column names. Each CREATE statement is assembled from the Columns constants,
 * so a column name is defined once and shared by table creation and by the table managers that
 * read and write it. Column sets shared by several tables live in the Weight and User interfaces,
 * which the per-table interfaces extend.
 */
package com.bc.conmo.weigh.sqlite;

/**
 * The constants for the database.
 */
public class DatabaseConstants {
    /**
     * Name of the SQLite database file.
     */
    public static final String DATABASE_NAME = "scales.db";

    /**
     * Package-private, so table names and CREATE statements are reachable only from this package.
     * There the table managers implement these interfaces to use the constants without
     * qualification.
     */
    static class Tables {
        interface FatWeightTable {
            String TableName = "FatWeight";
            /**
             * Every table starts with an auto-incrementing integer _id key. Here account, user,
             * measured time and company are NOT NULL, while each measurement column may be null.
             * SQLite gives the declared type Float real affinity.
             */
            String SqlCreateTable = "CREATE TABLE " + TableName + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Columns.FatWeight.AccountId + " INTEGER NOT NULL, "
                    + Columns.FatWeight.UserId + " INTEGER NOT NULL, "
                    + Columns.FatWeight.MeasuredTime + " INTEGER NOT NULL, "
                    + Columns.FatWeight.CompanyCode + " INTEGER NOT NULL, "
                    + Columns.FatWeight.Weight + " Float, "
                    + Columns.FatWeight.Fat + " Float, "
                    + Columns.FatWeight.Muscle + " Float, "
                    + Columns.FatWeight.Moisture + " Float, "
                    + Columns.FatWeight.BMR + " Float, "
                    + Columns.FatWeight.BMI + " Float, "
                    + Columns.FatWeight.Bone + " Float, "
                    + Columns.FatWeight.Protein + " Float, "
                    + Columns.FatWeight.SkeletalMuscle + " Float, "
                    + Columns.FatWeight.MuscleControl + " Float, "
                    + Columns.FatWeight.WeightControl + " Float, "
                    + Columns.FatWeight.StandardWeight + " Float, "
                    + Columns.FatWeight.FatMass + " Float, "
                    + Columns.FatWeight.FatFreeMass + " Float, "
                    + Columns.FatWeight.VisceralFat + " Float, "
                    + Columns.FatWeight.ObesityLevel + " Float, "
                    + Columns.FatWeight.BodyAge + " Float);";
        }

        interface FatUserTable {
            String TableName = "FatUser";
            /**
             * Uses the same shared user columns as BabyUser plus height and target weight; only
             * the account and user IDs are required.
             */
            String SqlCreateTable = "CREATE TABLE " + TableName + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Columns.FatUser.AccountId + " INTEGER NOT NULL, "
                    + Columns.FatUser.UserId + " INTEGER NOT NULL, "
                    + Columns.FatUser.Nickname + " TEXT, "
                    + Columns.FatUser.ImgUri + " TEXT, "
                    + Columns.FatUser.Gender + " INTEGER, "
                    + Columns.FatUser.Birth + " TEXT, "
                    + Columns.FatUser.Height + " FLOAT, "
                    + Columns.FatUser.TargetWeight + " FLOAT);";
        }

        interface BabyUserTable {
            String TableName = "BabyUser";
            String SqlCreateTable = "CREATE TABLE " + TableName + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Columns.BabyUser.AccountId + " INTEGER NOT NULL, "
                    + Columns.BabyUser.UserId + " INTEGER NOT NULL, "
                    + Columns.BabyUser.Nickname + " TEXT, "
                    + Columns.BabyUser.ImgUri + " TEXT, "
                    + Columns.BabyUser.Gender + " INTEGER, "
                    + Columns.BabyUser.Birth + " TEXT);";
        }

        interface BabyWeightTable {
            String TableName = "BabyWeight";
            /**
             * Shares the four required columns of FatWeight and adds body length and head
             * circumference as nullable floats.
             */
            String SqlCreateTable = "CREATE TABLE " + TableName + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Columns.BabyWeight.AccountId + " INTEGER NOT NULL, "
                    + Columns.BabyWeight.UserId + " INTEGER NOT NULL, "
                    + Columns.BabyWeight.MeasuredTime + " INTEGER NOT NULL, "
                    + Columns.BabyWeight.CompanyCode + " INTEGER NOT NULL, "
                    + Columns.BabyWeight.Weight + " Float, "
                    + Columns.BabyWeight.BodyLength + " Float, "
                    + Columns.BabyWeight.HeadCircumference + " Float);";
        }

        interface DeviceTable {
            String TableName = "Device";
            /**
             * Device rows need only an account ID; address, name, company, category and type may
             * all be null.
             */
            String SqlCreateTable = "CREATE TABLE " + TableName + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Columns.Device.AccountId + " INTEGER NOT NULL, "
                    + Columns.Device.DeviceAddress + " TEXT, "
                    + Columns.Device.DeviceName + " TEXT, "
                    + Columns.Device.CompanyCode + " INTEGER, "
                    + Columns.Device.Category + " INTEGER, "
                    + Columns.Device.Type + " INTEGER);";
        }
    }

    /**
     * Public, unlike Tables, so the column names are visible outside this package.
     */
    public static class Columns {
        /* Columns shared by the weight tables */
        interface Weight {
            /**
             * Several tables use the same column names (a_id, u_id, company); they are separate
             * columns of separate tables that only share a name.
             */
            String AccountId = "a_id";
            String UserId = "u_id";
            String MeasuredTime = "measured_time";
            String CompanyCode = "company";
            /**
             * The member named Weight inside the interface Weight holds the column name "weight";
             * Columns.FatWeight.Weight and Columns.BabyWeight.Weight both resolve to it.
             */
            String Weight = "weight";
        }

        /* FatWeight Table */
        public interface FatWeight extends Weight {
            /**
             * Each constant here is a column name and, through SqlCreateTable, becomes a nullable
             * Float column of FatWeight.
             */
            String Fat = "fat";
            String Muscle = "muscle";
            String Moisture = "moisture";
            String BMR = "bmr";
            String BMI = "bmi";
            String Bone = "bone";
            String Protein = "protein";
            String SkeletalMuscle = "skeletal_muscle";
            String MuscleControl = "muscle_control";
            String WeightControl = "weight_control";
            String StandardWeight = "standard_weight";
            String FatMass = "fat_mass";
            String FatFreeMass = "fat_free_mass";
            String VisceralFat = "visceral_fat";
            String ObesityLevel = "obesity_level";
            String BodyAge = "body_age";
        }

        /* BabyWeight Table */
        public interface BabyWeight extends Weight {
            String BodyLength = "body_length";
            String HeadCircumference = "head_circumference";
        }

        /* Columns shared by the user tables */
        interface User {
            String AccountId = "a_id";
            String UserId = "u_id";
            String Nickname = "nickname";
            String ImgUri = "img_uri";
            String Gender = "gender";
            String Birth = "birth";
        }

        /* FatUser Table */
        public interface FatUser extends User {
            String Height = "height";
            /**
             * Target weight is stored under the column name "target".
             */
            String TargetWeight = "target";
        }

        /* BabyUser Table */
        public interface BabyUser extends User {
        }

        /* Device Table */
        public interface Device {
            /**
             * Account ID and company reuse the names a_id and company from the weight and user
             * tables, although Device extends neither interface.
             */
            String AccountId = "a_id";
            String CompanyCode = "company";
            String Category = "category";
            String Type = "type";
            String DeviceAddress = "address";
            String DeviceName = "name";
        }
    }
}
