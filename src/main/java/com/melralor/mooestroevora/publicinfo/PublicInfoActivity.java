/*
 * Hosts the public dashboard: after setting the main layout and hiding the action bar, it shows
 * the daily login alert when the "showAlertDaily" preference is true and clears that flag. It then
 * places a MiniDashFragment in main_container.
 */
package com.melralor.mooestroevora.publicinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.mooestroevora.R;

public class PublicInfoActivity extends ActivityMelralor {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= sharedPreferences.edit();

        // Show the daily login message once, then clear the flag.
        if (sharedPreferences.getBoolean("showAlertDaily", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The null listener just dismisses the dialog, and setCancelable(false) makes OK the
            // only way to close it.
            builder.setPositiveButton(getString(R.string.ok), null);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.daily_login_message));
            builder.show();
            // commit writes synchronously, so the next launch already reads false and the alert
            // appears once for each time the flag is set.
            editor.putBoolean("showAlertDaily", false);
            editor.commit();
        }



        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment dash = new MiniDashFragment();
        // No back-stack entry is added, so Back leaves the activity instead of emptying the
        // container; executePendingTransactions attaches the dashboard before onCreate returns.
        transaction.replace(R.id.main_container, dash);
        transaction.commit();
        fragmentManager.executePendingTransactions();

    }

    @Override
    public void setKeyModule() {

    }

    @Override
    public void removeModel() {

    }
}
