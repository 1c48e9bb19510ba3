package com.melralor.appcore.core;

import android.content.Context;
import android.content.Intent;

/**
 * The default daily login listener: a refused login ends the session and sends the user to the
 * public screens through the launcher (activity may be null when no activity is known).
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
        Constants.CONTEXT.getSharedPreferences(Constants.CONTEXT.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("login", false)
                .putBoolean("showAlertDaily", true)
                .commit();
        Context context = activity != null ? activity : Constants.CONTEXT;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        if (activity != null) {
            activity.removeAllModels();
            activity.finish();
        }
    }
}
