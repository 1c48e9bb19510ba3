/*
 * Base activity that every screen extends to share lifecycle work. onCreate records the concrete
 * class in a static list, handles a pending app-updated flag, registers for push, syncs
 * notifications and runs the daily login. onStart sends the screen tracker and paints the action
 * bar and status bar. Colors come from ModulesModel for keyModule, and colorsMap can override them
 * key by key. The class list is serialized to private preferences in onSaveInstanceState and
 * reloaded in the static initializer, so removeAllModels and updatedApp can reach classes recorded
 * in earlier processes. Constants.CONTEXT must be set before this class loads, because the static
 * fields use it.
 */
package com.melralor.appcore.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melralor.appcore.R;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.notification.RegisterUser;
import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.appcore.utils.ObjectSerializer;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.StyleMelralor;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Base class for all activities. The keyModule must be set to know the color
 * to use for the title
 */
public abstract class ActivityMelralor extends AppCompatActivity {

    private static final String TAG = ActivityMelralor.class.getSimpleName();
    /**
     * Package.toString() includes the "package " prefix, so the file is "package
     * com.melralor.appcore.coreActivityMelralor". Renaming the class loses the saved list.
     */
    private static final String KEY_PREF = ActivityMelralor.class.getPackage()
            + ActivityMelralor.class.getSimpleName();
    /**
     * Read once when the class loads, so a later change in ModulesModel only reaches onStop after
     * the process restarts.
     */
    private static boolean hasAppBadge = ModulesModel.getInstance().hasAppBadge();
    /**
     * mContext and isVisible are static, so they reflect whichever subclass instance last passed
     * through onResume or onPause.
     */
    public static Context mContext;
    public static boolean isVisible;
    /**
     * Holds classes rather than instances, each at most once, and the static block replaces it
     * with the saved list.
     */
    public static ArrayList<Class<?>> activities = new ArrayList<Class<?>>();
    /**
     * The app-wide preferences file named after the package; it holds the app-updated flag and the
     * "profile" used for the badge count.
     */
    private static SharedPreferences user = Constants.CONTEXT.getSharedPreferences(Constants.CONTEXT.getPackageName(),
            Context.MODE_PRIVATE);
    /**
     * Set by setKeyModule, which onCreate calls before onStart applies the header and status bar
     * colors; every color setter catches any failure and only logs it.
     */
    public String keyModule;
    /**
     * Optional overrides keyed by the names getColor is asked for, such as "status_bar_color",
     * plus "header_background_image"; color values must be strings accepted by Color.parseColor.
     */
    public HashMap<String, String> colorsMap;
    /* Use this for track the screen */
    protected String screenName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Because classes are stored, a second instance of the same screen adds nothing to the
        // list.
        if (!activities.contains(getClass()))
            activities.add(this.getClass());

        // The flag is cleared and committed before acting on it, so only the first activity
        // created after an update runs the forced device sync and updatedApp; in that case the
        // daily login runs here and again at the end of onCreate.
        if (user.getBoolean("com.melralor.app-updated", false)) {
            SharedPreferences.Editor editor = user.edit();
            editor.putBoolean("com.melralor.app-updated", false);
            editor.commit();
            callDailyLogin();
            DeviceConfig conf = new DeviceConfig();
            conf.syncDeviceConfig(true, this);
            updatedApp();

        }

        // Must come before onStart, so that keyModule is known when the header colors are applied.
        setKeyModule();

        RegisterUser.registerDeviceForPN();

        NotificationCore.syncNotifications(false);

        callDailyLogin();

    }

    /**
     * Builds a DailyLogin around a listener created by reflection from the class named under "app"
     * and "dailyLogin" in ModulesModel, then executes it with false and this activity.
     */
    private void callDailyLogin() {
        DailyLoginListener dailyLoginListener = null;
        // Falls back to DailyLoginImpl when the configured class is missing, lacks a constructor
        // taking ActivityMelralor, or fails to construct.
        Class dailyLoginListenerImpl = ReflectionMelralor
                .getClass(ModulesModel.getInstance().getClass("app", "dailyLogin"));

        try {
            // getConstructor matches the exact parameter type, so the configured class needs a
            // public constructor declared with ActivityMelralor itself, not with a subclass.
            Constructor<?> classCons = dailyLoginListenerImpl.getConstructor(ActivityMelralor.class);
            dailyLoginListener = (DailyLoginListener) classCons.newInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DailyLogin dailyLogin;

        if (dailyLoginListener != null) {
            dailyLogin = new DailyLogin(dailyLoginListener);
        } else {
            dailyLogin = new DailyLogin(new DailyLoginImpl(this));
        }

        dailyLogin.execute(false, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subclasses must set screenName before onStart, for example in onCreate, for the screen
        // to be tracked; when it is null, tracking is skipped.
        if (screenName != null) {
            MelralorApplication.getInstance().sendTracker(this, screenName);
        }
        // Order matters: setHeaderBgImage runs after setHeaderBgColor, so when an image resolves
        // it replaces the solid color on the action bar.
        setHeaderBgColor();
        setHeaderLineColor();
        setHeaderBgImage();
        setStatusBarColor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mContext = this;
        isVisible = true;

        // A non-forced sync runs on every resume; the forced one, with true, runs only in onCreate
        // after an update.
        DeviceConfig conf = new DeviceConfig();
        conf.syncDeviceConfig(false, this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (hasAppBadge) {
            // The badge shows the unread total for the stored profile, which defaults to "public"
            // when none is saved.
            String profile = user.getString("profile", "public");
            int total = NotificationCoreModel.getInstance().getTotalUnread(profile);
            ShortcutBadger.applyCount(this.getApplicationContext(), total);
        } else {
            try {
                // NoClassDefFoundError is caught here so that clearing the badge logs instead of
                // crashing when ShortcutBadger is not packaged with the app.
                ShortcutBadger.removeCount(this.getApplicationContext());
            } catch (NoClassDefFoundError e) {
                Log.d(TAG, "Cannot clear the app badge because the library is not loaded in build.gradle of your app");
            }
        }
    }

    /**
     * Writes the whole class list, serialized by ObjectSerializer, under "activities" in the
     * KEY_PREF file; commit writes synchronously, and an IOException leaves the previously saved
     * value in place.
     */
    private void saveActivitiesOnModel() {
        SharedPreferences.Editor editor = getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE).edit();
        try {
            editor.putString("activities", ObjectSerializer.serialize(activities));
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving here puts the list on disk before the system may kill the process, so the static
        // block can restore it.
        saveActivitiesOnModel();

    }

    static {
        // Runs after the field initializers, so activities is still the fresh empty list and the
        // saved list is loaded every time the class loads; a null result becomes an empty list,
        // and an IOException keeps the empty list from the initializer.
        if (activities.size() == 0) {
            SharedPreferences pref = Constants.CONTEXT.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);
            try {
                activities = (ArrayList<Class<?>>) ObjectSerializer.deserialize(pref.getString("activities", null));
                if (activities == null)
                    activities = new ArrayList<Class<?>>();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * Call removeModel on every recorded activity class and clear the saved
     * list
     */
    public void removeAllModels() {
        // Each recorded class needs a public no-argument constructor and a public removeModel, and
        // the method runs on a new instance, not on a live activity; classes lacking either are
        // logged and skipped, and the list and its saved copy are cleared in every case.
        if (activities.size() > 0) {
            Constructor<?> classCons;
            Method method;
            for (Class<?> clazz : activities) {
                Object obj = null;
                try {
                    classCons = clazz.getConstructor();
                    if (classCons != null)
                        obj = classCons.newInstance();
                    method = clazz.getMethod("removeModel");
                    method.invoke(obj);
                } catch (Exception e) {
                    Log.i(TAG, "The " + clazz.getSimpleName() + " class doesn't implement removeModel");
                }
            }
            activities.clear();
            Constants.CONTEXT.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    /**
     * Uses the same reflection pattern as removeAllModels, calling onAppUpdated on a fresh
     * instance of each recorded class, but keeps the list.
     */
    private void updatedApp() {
        Log.d(TAG, "Notify to activities that app was updated. Total activities: " + activities.size());
        if (activities.size() > 0) {
            Constructor<?> classCons;
            Method method;
            for (Class<?> clazz : activities) {
                Object obj = null;
                try {
                    classCons = clazz.getConstructor();
                    if (classCons != null)
                        obj = classCons.newInstance();
                    method = clazz.getMethod("onAppUpdated");
                    method.invoke(obj);
                } catch (Exception e) {
                    Log.i(TAG, "The " + clazz.getSimpleName() + " class doesn't implement onAppUpdated");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Set the module used to take the colors of the toolbar
     */
    public abstract void setKeyModule();

    /**
     * Remove the model of the activity. Is called from removeAllModels
     */
    public abstract void removeModel();

    /**
     * The color span covers the whole title; if the color lookup or parsing fails, the plain title
     * is set instead.
     */
    public void setTitle(String title) {
        int color;
        try {
            color = this.getColor(keyModule, "header_title_color");
            Spannable text = new SpannableString(title);
            text.setSpan(new ForegroundColorSpan(color), 0, title.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(text);
        } catch (Exception e) {
            Log.d(TAG, "Cannot set the header_title_color for: " + keyModule);
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Works like setTitle, but with the "header_subtitle_color" key.
     */
    public void setSubtitle(String title) {
        int color;
        try {
            color = this.getColor(keyModule, "header_subtitle_color");
            Spannable text = new SpannableString(title);
            text.setSpan(new ForegroundColorSpan(color), 0, title.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            getSupportActionBar().setSubtitle(text);
        } catch (Exception e) {
            Log.d(TAG, "Cannot set the header_subtitle_color for: " + keyModule);
            getSupportActionBar().setSubtitle(title);
        }
    }

    public void setHeaderBgColor() {
        try {
            int color = this.getColor(keyModule, "header_background_color");
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        } catch (Exception e) {
            Log.d(TAG, "Cannot set the bg color for: " + keyModule);
        }
    }

    public void setHeaderLineColor() {
        try {
            // Only layouts that contain R.id.main_separator get the line color; for all others
            // this step is skipped.
            View viewLine = getWindow().getDecorView().findViewById(R.id.main_separator);
            if (viewLine != null) {
                int color = getColor(keyModule, "header_bottom_line_color");
                viewLine.setBackgroundColor(color);
            }
        } catch (Exception e) {
            Log.d(TAG, "Cannot set header line color for: " + keyModule);
        }
    }

    public void setHeaderBgImage() {
        try {
            // The image name from ModulesModel is replaced by colorsMap["header_background_image"]
            // when present, and StyleMelralor resolves the name to a drawable id.
            String nameImage = ModulesModel.getInstance().getHeaderBgImage(keyModule);
            if (colorsMap != null && colorsMap.containsKey("header_background_image")) {
                nameImage = colorsMap.get("header_background_image");
            }
            int image = StyleMelralor.getImage(this, nameImage);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(image));
        } catch (Exception e) {
            Log.d(TAG, "Cannot set the headerBackgroundImage for: " + keyModule);
        }
    }

    public void setStatusBarColor() {
        try {
            // Window.setStatusBarColor exists only from API 21, and the flag is needed for the
            // window to draw the bar background in that color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int color = this.getColor(keyModule, "status_bar_color");
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
        } catch (Exception e) {
            Log.d(TAG, "Cannot set the status bar color for: " + keyModule);
        }
    }

    /**
     * Example: with colorsMap {"status_bar_color": "#FF0000"}, the module color is replaced by
     * 0xFFFF0000 from Color.parseColor; a malformed string throws IllegalArgumentException, which
     * every caller catches.
     */
    private int getColor(String keyModule, String color) {
        int style = ModulesModel.getInstance().getCustomColor(keyModule, color);
        if (colorsMap != null && colorsMap.containsKey(color)) {
            style = Color.parseColor(colorsMap.get(color));
        }
        return style;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context passes through ContextWrapper.wrap with
        // MelralorApplication.getAppLocale() before the activity uses it for resources.
        super.attachBaseContext(ContextWrapper.wrap(newBase,
                MelralorApplication.getAppLocale()));
    }

}
