/*
 * Holds fixed app-wide settings read by the app classes, such as the language tag used to force
 * the UI locale.
 */
package com.melralor.mooestroevora.app;

import android.os.Build;

public class Constants {

  /**
   * Reads the device API level once, when the class is initialised.
   */
  public static final int API = Build.VERSION.SDK_INT;

  public static final String PROJECT_NAME = "SampleProject";
  public static final String SERVER = "https://server.example";
  public static final String VIDEO_STATUS = "video";
  public static final String KEY_DASH_STAFF = "com.melralor.dashStaff";
  public static final String MOODLE_TOKEN = "moodleToken";

  public static final String SENDER_ID = "YOUR_SENDER_ID";
  public static final String MESSAGE_SOURCE = "messageSource";
  public static final String APP_KEY = "YOUR_APP_KEY";
  public static final String SECRET_KEY = "YOUR_SECRET_KEY";
  /**
   * MelralorApp.setLocale builds its Locale from this language code.
   */
  public static final String SETTINGS_LANG = "pt";

  public static final boolean HAS_PUBLIC_ROLE = false;
  public static final String URL_CLIENT = "https://client.example/";
}
