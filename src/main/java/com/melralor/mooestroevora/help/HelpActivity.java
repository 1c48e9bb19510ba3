/*
 * Shows the settings help fragment in the shared main layout and publishes this activity through a
 * static context field; the screen keeps no model, so its model hooks do nothing.
 */
package com.melralor.mooestroevora.help;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.settings.SettingsHelpFragment;

/**
 * Main class used to render the help screens
 */
public class HelpActivity extends ActivityMelralor {
    /** Attribute Context */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;
        FragmentManager fragmentoManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentoManager.beginTransaction();
        // Replace rather than add, so a fragment restored into the container after recreation is
        // swapped for a fresh one instead of stacking a second copy.
        transaction.replace(R.id.main_container, new SettingsHelpFragment());
        transaction.commit();
        // Runs the commit at once, so the fragment is attached before onCreate returns.
        fragmentoManager.executePendingTransactions();
    }

    @Override
    public void removeModel() {

    }

    @Override
    public void setKeyModule() {

    }
}
