/*
 * Runs a fresh login with the username, password and roleId kept in the package preferences, plus
 * the device id and the app version. The static isRefreshing flag lets one login run at a time
 * across all instances, and the timed path also needs "login" true and more than the interval
 * since the "dailyLogin" stamp. Each outcome clears the flag and then settles the NetworkQueue: an
 * OK status replays its tasks, and anything else fails them.
 */
package com.melralor.appcore.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.appcore.utils.UtilsMelralor;
import com.melralor.zubron.exception.MelralorException;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;

/**
 * Logs in again with the stored credentials: once a day (execute(false, ...)) or at once when the
 * server said the session expired (execute(true, ...)). On success the kept requests run again.
 */
public class DailyLogin {

    /**
     * Static, so every DailyLogin shares it; set just before the task starts, and cleared in each
     * callback and when the task does not start.
     */
    public static volatile boolean isRefreshing;
    private DailyLoginListener listener;

    public DailyLogin(DailyLoginListener listener) {
        this.listener = listener;
    }

    public void execute(final boolean refresh, Context ctx) {
        execute(refresh, ctx, null);
    }

    /**
     * As execute(refresh, ctx), sending the given login params (HomeActivity.dailyLogin builds them)
     * in place of the ones read from the preferences, when not null.
     */
    public void execute(final boolean refresh, Context ctx, HashMap<String, Object> given) {
        final SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        // Checked before refresh, so even a forced login is dropped while one is running; the
        // queued tasks then wait for that login's outcome.
        if (isRefreshing) {
            return;
        }
        if (!refresh) {
            long interval = prefs.getLong("secondsToCheckDailyLogin", Constants.DEFAULT_SECONDS_TO_CHECK_DAILY_LOGIN);
            // Example: with the default interval of 86,400,000 and a stamp one hour old, the
            // difference is 3,600,000, which is not above the interval, so no call is made; with
            // no stamp the difference is the whole epoch time and the login runs.
            if (!prefs.getBoolean("login", false)
                    || new Date().getTime() - prefs.getLong("dailyLogin", 0) <= interval) {
                return;
            }
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("username", prefs.getString("username", ""));
        params.put("password", prefs.getString("password", ""));
        params.put("roleId", prefs.getString("roleId", ""));
        params.put("deviceId", UtilsMelralor.getUUID());
        try {
            params.put("clientVersion", ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            params.put("clientVersion", "");
        }
        if (given != null) {
            // Given values win over the stored ones for the same key.
            params.putAll(given);
        }
        MelralorTask task = new MelralorTask(ctx) {
            @Override
            public boolean executeTask(String action, String operation, HashMap<String, Object> p) {
                return callMashup(operation, p);
            }

            @Override
            public void mashupFinishedWithResponse(Object raw) throws MelralorException {
                super.mashupFinishedWithResponse(raw);
                JSONObject login = response == null ? null : response.optJSONObject("loginResponse");
                // Cleared before the listener and the queue run, so a login they start is not
                // dropped by the guard.
                isRefreshing = false;
                if ("OK".equals(JsonParser.getString(login, "status", ""))) {
                    // The new stamp restarts the daily interval checked above.
                    prefs.edit().putLong("dailyLogin", new Date().getTime()).commit();
                    listener.onDailyLoginSuccess(refresh);
                    NetworkQueue.getInstance().replayAll();
                } else {
                    String message = JsonParser.getString(login, "message", "");
                    NetworkQueue.getInstance().failAll(message);
                    listener.onDailyLoginError(message);
                }
            }

            @Override
            public void mashupFinishedWithError(Object error) throws MelralorException {
                isRefreshing = false;
                NetworkQueue.getInstance().failAll(error);
            }

            @Override
            public void mashupNetworkError(Object error) throws MelralorException {
                mashupFinishedWithError(error);
            }
        };
        isRefreshing = true;
        // False means the call did not start; the flag is cleared here and the kept tasks end with
        // "dailyLogin" as the error.
        if (!task.executeTask("dailyLogin", ModulesModel.getInstance().getMashupName("app", "dailyLogin"), params)) {
            isRefreshing = false;
            NetworkQueue.getInstance().failAll("dailyLogin");
        }
    }
}
