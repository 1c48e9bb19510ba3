/*
 * Hosts the settings screens by placing SettingsListFragment in the main container when the
 * activity is created.
 */
package com.melralor.mooestroevora.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.mooestroevora.R;

public class SettingsActivity extends ActivityMelralor {
    /**
     * Static handle set in onCreate; it refers to the most recently created instance.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_container, new SettingsListFragment());
        ft.commit();
        // Runs the committed replace at once, so the fragment is attached before onCreate returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void removeModel() {

    }

    @Override
    public void setKeyModule() {

    }
}
