/*
 * Sends screen views to Firebase Analytics through the MelralorAnalytics interface, using an
 * instance taken from the application context once, in the constructor.
 */
package com.melralor.appcore.analytics;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melralor.appcore.core.MelralorApplication;

public class FirebaseAnalyticsMelralor implements MelralorAnalytics {

    private static final String TAG = FirebaseAnalyticsMelralor.class.getSimpleName();
    private FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseAnalyticsMelralor(MelralorApplication appContext) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
    }

    @Override
    public void sendScreen(Activity activityContext, String screenName, String profile) {
        mFirebaseAnalytics.setCurrentScreen(activityContext, screenName, null);
        // The profile is stored as the "role" user property on every screen call, so later events
        // carry the most recent profile.
        mFirebaseAnalytics.setUserProperty("role", profile);
        Log.d(TAG, "TRACKER SCREEN: " + screenName + " - TRACKER PROFILE: " + profile);
    }
}
