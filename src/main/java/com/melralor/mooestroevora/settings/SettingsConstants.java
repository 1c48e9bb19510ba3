/*
 * Three public string constants for notification preferences: one preference key and two action
 * names.
 */
package com.melralor.mooestroevora.settings;

public class SettingsConstants {
    public static final String NOTIF_SAVE_USER_PREFERENCE = "notifSaveUserPreference";
    public static final String ACTION_GET_NOTIFICATION_PREFERENCES = "ACTION_GET_NOTIFICATION_PREFERENCES";
    public static final String ACTION_SAVE_NOTIFICATION_PREFERENCES = "ACTION_SAVE_NOTIFICATION_PREFERENCES";
}
