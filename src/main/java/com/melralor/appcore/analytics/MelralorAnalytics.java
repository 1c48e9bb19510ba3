package com.melralor.appcore.analytics;

import android.app.Activity;

/**
 * Sends the screens the user sees to an analytics service.
 */
public interface MelralorAnalytics {

    void sendScreen(Activity activity, String screenName, String profile);
}
