package com.melralor.appcore.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.melralor.appcore.analytics.MelralorAnalytics;

import java.util.Locale;

/**
 * Base application class of the apps built on the library.
 */
public class MelralorApplication extends Application {

    private static MelralorApplication instance;
    /**
     * The package-named preferences, set in onCreate.
     */
    public static SharedPreferences user;
    public static boolean ACTIVE_TRACKER = false;
    protected MelralorAnalytics melralorAnalytics;

    public static MelralorApplication getInstance() {
        return instance;
    }

    /**
     * The locale the app shows, the default one that the app sets at start.
     */
    public static Locale getAppLocale() {
        return Locale.getDefault();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        user = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        Constants.CONTEXT = getApplicationContext();

        // The app overwrites "version" after this method, so a new versionCode is seen here. The
        // first activity created clears the flag.
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (user.getInt("version", 1) != versionCode) {
                user.edit().putBoolean("com.melralor.app-updated", true).commit();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the screen with the profile of the user ("public" when nobody is logged in).
     */
    public void sendTracker(Activity activity, String screenName) {
        if (ACTIVE_TRACKER && melralorAnalytics != null) {
            melralorAnalytics.sendScreen(activity, screenName, user.getString("profile", "public"));
        }
    }
}
