/*
 * Sets up the process when the app starts. onCreate stores the application context where other
 * code reads it, starts analytics, records the installed version code in shared preferences,
 * registers each module's config file, seeds default timing preferences, forces the locale, loads
 * fonts and updates the security provider. The context is assigned first because model singletons
 * such as AnnouncementModel read it in their constructors. The locale is applied again on every
 * configuration change.
 */
package com.melralor.mooestroevora.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.melralor.appcore.analytics.FirebaseAnalyticsMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.appcore.utils.FontsOverride;
import com.melralor.mooestroevora.publicinfo.model.HowToLoginVO;

import java.util.Locale;

public class MelralorApp extends MelralorApplication {

  private static MelralorApp instance;
  private static Context context;
  private SharedPreferences user;
  private static final HowToLoginVO howToLoginVO = new HowToLoginVO();

  public static MelralorApp getInstance() {
    if (instance == null) {
      synchronized (MelralorApp.class) {
        instance = new MelralorApp();
      }
    }
    return instance;
  }

  /**
   * Returns null until onCreate has run.
   */
  public static Context getAppContext() {
    return MelralorApp.context;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;

    // Must come before anything that reads files through the core context, such as the
    // announcement models.
    com.melralor.appcore.core.Constants.CONTEXT = this.getApplicationContext();
    MelralorApp.context = getApplicationContext();

    melralorAnalytics = new FirebaseAnalyticsMelralor(this);
    ACTIVE_TRACKER = true;

    user = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

    user.getInt("version", 1);

    try {
      SharedPreferences.Editor prefEditor = user.edit();
      // Stores the current versionCode under version; a lookup failure is only logged and the old
      // value stays.
      prefEditor.putInt("version", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
      prefEditor.apply();
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    // Each call pairs a module key with the name of its JSON config file.
    ModulesModel.getInstance().setConfigModule("app", "app_config.json");
    ModulesModel.getInstance().setConfigModule("notification", "notification_config.json");
    ModulesModel.getInstance().setConfigModule("message", "message_config.json");
    ModulesModel.getInstance().setConfigModule("course", "course_config.json");
    ModulesModel.getInstance().setConfigModule("participant", "participant_config.json");
    ModulesModel.getInstance().setConfigModule("event", "event_config.json");
    ModulesModel.getInstance().setConfigModule("announcement", "announcement_config.json");

    setDefaultConfig();
    setLocale();

    try {
      // A font loading error is logged, not rethrown, so startup goes on.
      FontsOverride.setDefaultFonts(context);
    } catch (Exception e) {
      FontsOverride.logFontError(e);
    }

    try {
      // Updates the device security provider through Google Play services; if Play services are
      // missing or need repair, the error is only printed.
      ProviderInstaller.installIfNeeded(this);
    } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
      e.printStackTrace();
    }

  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Installs the secondary dex files before any of their classes are loaded.
    MultiDex.install(this);
  }

  @Override public void onTerminate() {
    super.onTerminate();
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // A configuration change can bring back the system locale, so the forced one is set again.
    setLocale();
  }

  @Override public void onLowMemory() {
    super.onLowMemory();
  }

  private void setDefaultConfig() {
    SharedPreferences.Editor prefEditor = user.edit();

    // Writes back the stored value, or the default when none is stored, so the first run seeds
    // defaults and later runs keep existing values.
    prefEditor.putLong("secondsToSyncDeviceConfig",
        user.getLong("secondsToSyncDeviceConfig",
            com.melralor.appcore.core.Constants.DEFAULT_SECONDS_TO_SYNC_DEVICE_CONFIG));

    prefEditor.putLong("secondsToCheckDailyLogin",
        user.getLong("secondsToCheckDailyLogin",
            com.melralor.appcore.core.Constants.DEFAULT_SECONDS_TO_CHECK_DAILY_LOGIN));

    prefEditor.putLong("secondsToRefreshList",
        user.getLong("secondsToRefreshList", com.melralor.appcore.core.Constants.DEFAULT_SECONDS_TO_REFRESH_LIST));

    // commit writes synchronously, so the values are on disk before onCreate continues.
    prefEditor.commit();
  }

  @SuppressWarnings("deprecation") public void setLocale() {
    Locale locale = new Locale(Constants.SETTINGS_LANG);
    Locale.setDefault(locale);

    Resources resources = this.getResources();
    DisplayMetrics dm = resources.getDisplayMetrics();

    Configuration configuration = resources.getConfiguration();
    // The deprecated locale field is set directly and then applied through updateConfiguration.
    configuration.locale = locale;

    resources.updateConfiguration(configuration, dm);
  }

  public static HowToLoginVO getHowToLoginVO() {
    return howToLoginVO;
  }
}
