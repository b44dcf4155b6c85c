/*
 * Shows the app's name and its version name, read from the package manager.
 */
package com.bc.conmo.weigh.ui.common;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.bc.conmo.weigh.R;
import com.bc.conmo.weigh.ui.base.BaseThemeActivity;

public class AboutActivity extends BaseThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Left empty because the title text is shown in bar_title instead, set below.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon does what the back key does.
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.bar_title)).setText(R.string.about);

        ((TextView) findViewById(R.id.app_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.app_version)).setText(getVersionName());
    }

    /**
     * Empty when the package or its version name cannot be read.
     */
    private String getVersionName() {
        try {
            // Flags 0 ask only for the basic package info, which already includes versionName.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none; the version view then stays blank.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returning an empty string leaves the version blank instead of letting the exception
            // end onCreate.
            return "";
        }
    }
}
