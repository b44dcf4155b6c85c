/*
 * Activity layer above the themed base that, once created, holds the DatabaseManager obtained with
 * the application context and hands it and the AppManager singleton to subclasses.
 */
package com.bc.conmo.weigh.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bc.conmo.weigh.data.AppManager;
import com.bc.conmo.weigh.sqlite.DatabaseManager;

public class BaseDataActivity extends BaseThemeActivity {

	protected DatabaseManager mDb;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDb = DatabaseManager.getInstance(getApplicationContext());
	}

	public DatabaseManager getDatabaseManager() {
		return mDb;
	}

	public AppManager getAppManager() {
		return AppManager.getInstance();
	}
}
