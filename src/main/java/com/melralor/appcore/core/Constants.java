package com.melralor.appcore.core;

import android.content.Context;
import android.os.Build;

/**
 * Values shared by the library and the app.
 */
public class Constants {

    /**
     * The application context, set by the application class at start. The models and
     * ActivityMelralor open their files and preferences through it.
     */
    public static Context CONTEXT;

    public static final int API = Build.VERSION.SDK_INT;

    /**
     * The intervals hold milliseconds, despite their names: the callers compare them with
     * differences of Date.getTime().
     */
    public static final long DEFAULT_SECONDS_TO_SYNC_DEVICE_CONFIG = 24 * 60 * 60 * 1000L;
    public static final long DEFAULT_SECONDS_TO_CHECK_DAILY_LOGIN = 24 * 60 * 60 * 1000L;
    public static final long DEFAULT_SECONDS_TO_REFRESH_LIST = 5 * 60 * 1000L;
    public static final long DEFAULT_SECONDS_TO_CHANGE_BACKGROUND = 60 * 60 * 1000L;
}
