package com.melralor.appcore.core;

/**
 * Told how a daily login ended. Implementations have a public (ActivityMelralor) constructor.
 */
public interface DailyLoginListener {

    void onDailyLoginSuccess(boolean refresh);

    void onDailyLoginError(Object error);
}
