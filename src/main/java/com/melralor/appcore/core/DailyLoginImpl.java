package com.melralor.appcore.core;

import android.content.Intent;

/**
 * The default daily login listener: a refused login ends the session and sends the user to the
 * public screens through the launcher.
 */
public class DailyLoginImpl implements DailyLoginListener {

    private ActivityMelralor activity;

    public DailyLoginImpl(ActivityMelralor activity) {
        this.activity = activity;
    }

    @Override
    public void onDailyLoginSuccess(boolean refresh) {
    }

    @Override
    public void onDailyLoginError(Object error) {
        Constants.CONTEXT.getSharedPreferences(Constants.CONTEXT.getPackageName(), 0).edit()
                .putBoolean("login", false)
                .putBoolean("showAlertDaily", true)
                .commit();
        activity.removeAllModels();
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
