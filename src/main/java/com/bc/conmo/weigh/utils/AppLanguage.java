/*
 * Stores the user's chosen interface Locale in SharedPreferences as Gson JSON, reads the Locale a
 * Configuration is using, and pushes a new Locale into a Context's resources. needUpdateLocale
 * compares a target with the current Locale so callers can skip updateLocale when nothing would
 * change. An empty saved string stands for "no manual choice".
 */
package com.bc.conmo.weigh.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.gson.Gson;

import java.util.Locale;

/**
 * 国际化的管理
 */
public class AppLanguage {

    /**
     * 当前系统语言
     */
    public static Locale SystemLocale;

    /**
     * 用户手动选择的App界面显示语言
     */
    public static Locale getUserLocale(SharedPreferences appSharedPref) {
        // An empty or missing value returns null, meaning no locale was chosen by hand.
        String json = appSharedPref.getString(Constants.LastAppLocale, "");
        return json.isEmpty() ? null : new Gson().fromJson(json, Locale.class);
    }

    /**
     * 手动切换App界面显示语言
     */
    public static void saveUserLocale(SharedPreferences appSharedPref, Locale locale) {
        // A null locale is saved as an empty string, which getUserLocale reads back as null.
        appSharedPref.edit().putString(Constants.LastAppLocale, locale == null ? "" : new Gson().toJson(locale)).apply();
    }

    /**
     * 获取配置中当前使用的语言
     */
    public static Locale getCurrentLocale(Configuration config) {
        Locale locale;
        // From API 24 the configuration holds a locale list, and its first entry is the one in
        // use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 7.0 and above
            locale = config.getLocales().get(0);
        } else {
            locale = config.locale;
        }
        return locale;
    }

    /**
     * 当前语言是否与目标语言不同(如果不同，则需要重新设置地区参数)
     */
    public static boolean needUpdateLocale(Context context, Locale targetLocale) {
        // A null target never asks for an update.
        return targetLocale != null && !targetLocale.equals(getCurrentLocale(context.getResources().getConfiguration()));
    }

    public static void updateLocale(Context context, Locale targetLocale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // The resources' own Configuration object is changed in place and then passed back through
        // updateConfiguration together with the current display metrics.
        configuration.setLocale(targetLocale);
        DisplayMetrics dm = resources.getDisplayMetrics();
        resources.updateConfiguration(configuration, dm);
    }

    /**
     * Returns the same locale it applied so a caller can update and assign in one expression.
     */
    public static Locale updateLocaleCompat(Context context, Locale targetLocale) {
        updateLocale(context, targetLocale);
        return targetLocale;
    }

}
