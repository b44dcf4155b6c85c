/*
 * Static logging over android.util.Log, with a shared default tag and a switch that silences
 * logcat output. dataLog also writes timestamped lines to a file once createDataLoggerFile has set
 * the file and directory fields; until then only the logcat part happens. deleteOldFiles needs the
 * directory field set first.
 */
package com.norrilor.lib.log;

import android.content.Context;
import android.util.Log;

import com.norrilor.lib.utils.FileUtils;
import com.norrilor.lib.utils.TimeUtils;

import java.io.File;
import java.io.IOException;

/**
 * Logger for App Log
 * Can also write log data into a file.
 */

public class Logger {
    private static String mLogTag = "norriLor-And";
    /**
     * Gates only logcat output; file writes from dataLog ignore it.
     */
    private static boolean mLogFlag = true;

    private static File mDataLoggerFile;
    private static File mDataLoggerDirectory;

    public static void setLogTag(String mLogTag) {
        Logger.mLogTag = mLogTag;
    }

    public static void d(String msg) {
        Logger.show(Log.DEBUG, Logger.mLogTag, msg);
    }

    public static void d(String tag, String msg) {
        Logger.show(Log.DEBUG, tag, msg);
    }

    public static void w(String msg) {
        Logger.show(Log.WARN, Logger.mLogTag, msg);
    }

    public static void i(String msg) {
        Logger.show(Log.INFO, Logger.mLogTag, msg);
    }

    public static void e(String msg) {
        Logger.show(Log.ERROR, Logger.mLogTag, msg);
    }

    public static void v(String msg) {
        Logger.show(Log.VERBOSE, Logger.mLogTag, msg);
    }

    public static void debugMethod(Class<?> clazz, String enterOrLeave, String methodName) {
        // Example: debugMethod(Foo.class, "enter", "run") logs "Foo, enter, run" under the default
        // tag.
        Logger.d(clazz.getSimpleName() + ", " + enterOrLeave + ", " + methodName);
    }

    /**
     * msg must not be null, because its length is read first. Each 4000-character chunk is logged
     * by a recursive call, and the loop leaves the tail for this call; e.g. 9000 characters log as
     * 4000, 4000, then 1000.
     */
    private static void show(int logLevel, String tag, String msg) {
        // Split messages longer than 4000 chars into several log entries
        if (msg.length() > 0x0FA0) {
            while (msg.length() > 0x0FA0) {
                Logger.show(logLevel, tag, msg.substring(0, 0x0FA0));
                msg = msg.substring(0x0FA0, msg.length());
            }
        }
        if (Logger.mLogFlag) {
            switch (logLevel) {
                case Log.VERBOSE:
                    Log.v(tag, msg);
                    break;
                case Log.DEBUG:
                    Log.d(tag, msg);
                    break;
                case Log.INFO:
                    Log.i(tag, msg);
                    break;
                case Log.WARN:
                    Log.w(tag, msg);
                    break;
                case Log.ERROR:
                    Log.e(tag, msg);
                    break;
                case Log.ASSERT:
                    Log.wtf(tag, msg);
                    break;
                // Levels other than the six listed are dropped without output.
                default:
                    break;
            }
        }
    }

    /**
     * 数据记录功能-Logger
     *
     * @param message 记录内容
     */
    public static void dataLog(String message) {
        Logger.d(message);
        Logger.saveLogData(message);
    }

    public static boolean enableLog() {
        Logger.mLogFlag = true;
        return Logger.mLogFlag;
    }

    /**
     * Both toggles return the flag's new value.
     */
    public static boolean disableLog() {
        Logger.mLogFlag = false;
        return mLogFlag;
    }

    /**
     * create a file named as the date on mobile
     */
    public static void createDataLoggerFile(Context context) {
        // mkdir creates only this one level, not any missing parents.
        Logger.mDataLoggerDirectory = new File(context.getExternalFilesDir(null), "logger");
        if (!Logger.mDataLoggerDirectory.exists()) {
            Logger.mDataLoggerDirectory.mkdir();
        }
        // Pruning runs only after the directory field is set, because deleteOldFiles reads it.
        Logger.mDataLoggerFile = new File(Logger.mDataLoggerDirectory.toString(), TimeUtils.dateString() + ".txt");
        Logger.deleteOldFiles();
    }

    /*
        delete files older than a week
     */
    public static void deleteOldFiles() {
        /*Get current time*/
        long currentTimeLong = System.currentTimeMillis();
        /*One week days length*/
        long oneWeekLong = 7 * 24 * 60 * 60 * 1000;

        // listFiles returns null when the path is not a directory or cannot be read, and then
        // nothing is deleted.
        File[] allFilesList = Logger.mDataLoggerDirectory.listFiles();
        if (allFilesList == null) {
            return;
        }

        for (int i = 0; i < allFilesList.length; i++) {
            File currentFile = allFilesList[i];
            // The cutoff is now minus 604,800,000 ms. Any file in the directory last modified
            // before it is deleted, whatever its name.
            if (currentFile.lastModified() < (currentTimeLong - oneWeekLong)) {
                currentFile.delete();
            }
        }
    }

    /**
     * 存记录数据(File Logger)
     *
     * @param message 数据记录信息
     */
    private static void saveLogData(String message) {
        // Does nothing before createDataLoggerFile. A failed create only prints its stack trace,
        // and the write is still tried. Write errors are printed, not thrown.
        if (Logger.mDataLoggerFile != null) {
            if (!Logger.mDataLoggerFile.exists()) {
                try {
                    Logger.mDataLoggerFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            String line = TimeUtils.nowTimeString("[yyyy-MM-dd|HH:mm:ss] , ") + message;
            try {
                FileUtils.writeMessage(Logger.mDataLoggerFile, line);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


}
