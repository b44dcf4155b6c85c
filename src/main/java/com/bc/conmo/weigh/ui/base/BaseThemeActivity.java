/*
 * Base activity that applies a per-scale theme and the user's language. onCreate reads the saved
 * scale category from private preferences, maps it to a theme resource, applies it and records the
 * locale. onResume recomputes both values and restarts the activity when either differs from what
 * was applied.
 */
package com.bc.conmo.weigh.ui.base;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.utils.AppLanguage;
import com.bc.conmo.weigh.utils.Config;
import com.norrilor.lib.utils.MiscUtils;

import java.util.Locale;

public class BaseThemeActivity extends AppCompatActivity {

	/**
	 * Theme applied in onCreate, compared in onResume to detect a change saved while this activity
	 * was away.
	 */
	protected int mLastAppThemeId;
	protected String mScale;
	protected int mCategory;
	protected SharedPreferences mAppSharedPref;
	protected Locale mLocale;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppSharedPref = getSharedPreferences("AppSharedPreferences", MODE_PRIVATE);

		// Category 1 is used when nothing is saved, which selects the Fat scale and the blue
		// theme.
		mCategory = mAppSharedPref.getInt("LastAppScale", Config.DefaultScaleType);
		mLastAppThemeId = switchLastTheme();
		// Applied before any content view is set, since subclasses such as BaseFragmentActivity
		// call setContentView only after this onCreate returns.
		setTheme(mLastAppThemeId);

		mLocale = AppLanguage.getUserLocale(mAppSharedPref);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// mCategory is not reread here, so only a change to the saved theme of the current scale
		// triggers a restart; with the language changed too, the activity still restarts once.
		boolean restart = mLastAppThemeId != switchLastTheme();

		// Get App new Language
		Locale newLocale = AppLanguage.getUserLocale(mAppSharedPref);
		if (!MiscUtils.isEquals(newLocale, mLocale)) {
			mLocale = newLocale;
			// A null locale means follow the system, so the stored system locale is applied
			// instead.
			if (newLocale == null) {
				newLocale = AppLanguage.SystemLocale;
			}
			AppLanguage.updateLocale(this, newLocale);
			restart = true;
		}
		if (restart) {
			restartThis();
		}
	}

	/**
	 * Sets mScale as a side effect and reads the theme saved under the scale name plus AppTheme.
	 * For example, category 2 reads LuggageAppTheme and falls back to the yellow theme. Unknown
	 * categories get the plain no-action-bar theme.
	 */
	private int switchLastTheme() {
		int themeResId;
		switch (mCategory) {
			case Config.TypeScaleBaby:
				mScale = "Baby";
				themeResId = mAppSharedPref.getInt(mScale.concat("AppTheme"), R.style.AppGreenTheme);
				break;
			case Config.TypeScaleFat:
				mScale = "Fat";
				themeResId = mAppSharedPref.getInt(mScale.concat("AppTheme"), R.style.AppBlueTheme);
				break;
			case Config.TypeScaleLuggage:
				mScale = "Luggage";
				themeResId = mAppSharedPref.getInt(mScale.concat("AppTheme"), R.style.AppYellowTheme);
				break;
			case Config.TypeScaleKitchen:
				mScale = "Kitchen";
				themeResId = mAppSharedPref.getInt(mScale.concat("AppTheme"), R.style.AppCoffeeTheme);
				break;
			default:
				mScale = "";
				themeResId = R.style.AppTheme_NoActionBar;
		}
		return themeResId;
	}

	public SharedPreferences getAppSharedPref() {
		return mAppSharedPref;
	}

	public int getLastAppThemeId() {
		return mLastAppThemeId;
	}

	public int getCategory() {
		return mCategory;
	}

	public String getScale() {
		return mScale;
	}

	/**
	 * Relaunches with the same intent so that onCreate reapplies the theme and locale.
	 */
	protected void restartThis() {
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}
}
