/*
 * Sets up process-wide services when the app starts: the Universal Image Loader singleton, then
 * the app locale, then `JiaYuSx.initConfig()`, in that order. The locale step compares the user's
 * saved locale from the "AppSharedPreferences" file with the current configuration and applies it
 * only when they differ. `AppLanguage.SystemLocale` holds the system locale and is refreshed on
 * each configuration change.
 */
package com.bc.conmo.weigh;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.bc.conmo.weigh.utils.AppLanguage;
import com.norrilor.scale.JiaYuSx;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Locale;

public class ScalesApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // init image loader
        initImageLoader();
        // init language configuration
        initConfiguration();
        JiaYuSx.initConfig();

    }

    private void initImageLoader() {
        // Priority `NORM_PRIORITY - 2` gives 5 - 2 = 3. LIFO loads the most recently requested
        // image first. The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes, with
        // MD5-hashed file names.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    private void initConfiguration() {
        // save the SystemLocale to AppLanguage
        AppLanguage.SystemLocale = AppLanguage.getCurrentLocale(getResources().getConfiguration());
        // This is the same preferences file that `SplashActivity` reads for its routing keys.
        SharedPreferences AppSharedPref = getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);
        Locale appLocale = AppLanguage.getUserLocale(AppSharedPref);
        // The locale is rewritten only when `needUpdateLocale` reports a mismatch, so a saved
        // locale that equals the current one leaves the configuration untouched.
        if (AppLanguage.needUpdateLocale(this, appLocale)) {
            AppLanguage.updateLocaleCompat(this, appLocale);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the system locale is refreshed here, so the user's chosen app locale from
        // preferences is not re-applied on this path.
        AppLanguage.SystemLocale = AppLanguage.getCurrentLocale(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // `System.exit(0)` runs after `super.onTerminate()` and ends the whole process, including
        // any image loader worker threads.
        System.exit(0);
    }
}
