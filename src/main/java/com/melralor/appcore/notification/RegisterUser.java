/*
 * Keeps the server's push registration for this install in step with the logged-in user and
 * profile. registerDeviceForPN reads userNC, profile and the login flag from the package-named
 * preferences and sends "register" through NotificationCore. Only a successful answer records
 * "userNC/profile" under registeredPush, so a failed call is simply tried again on the next
 * registration. deregisterUser clears that record before sending "unregister", so the next login
 * registers again whatever the server answers.
 */
package com.melralor.appcore.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.UtilsMelralor;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Registers this device with the server for the pushes of the logged-in user, and removes it at
 * logout.
 */
public class RegisterUser {

    /**
     * Holds the "userNC/profile" pair last confirmed by the server; when it is absent there is no
     * confirmed registration.
     */
    private static final String KEY_REGISTERED = "registeredPush";

    /**
     * Registers once per user and profile; does nothing while logged out or already registered.
     */
    public static void registerDeviceForPN() {
        final SharedPreferences prefs = prefs();
        final String userNC = prefs.getString("userNC", "");
        final String profile = prefs.getString("profile", "");
        // Joining the two values makes a profile change for the same user count as a new
        // registration, e.g. "u1/student" and then "u1/teacher".
        final String registration = userNC + "/" + profile;
        if (!prefs.getBoolean("login", false) || registration.equals(prefs.getString(KEY_REGISTERED, null))) {
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userNC", userNC);
        params.put("roleId", profile);
        // The same per-install id that deregisterUser sends, so the server can match the two
        // calls.
        params.put("deviceId", UtilsMelralor.getUUID());
        params.put("platform", "android");
        NotificationCore.call("register", "registerResponse", params, new NotificationCore.Answer() {
            @Override
            public void onOk(JSONObject answer) {
                // Written only in the success callback, so a refused or failed call leaves the key
                // unset and the next call retries.
                prefs.edit().putString(KEY_REGISTERED, registration).commit();
            }
        });
    }

    public static void deregisterUser(String userNC) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userNC", userNC);
        params.put("deviceId", UtilsMelralor.getUUID());
        // Cleared before the call, with no callback, so nothing here depends on the server's
        // answer.
        prefs().edit().remove(KEY_REGISTERED).commit();
        NotificationCore.call("unregister", "registerResponse", params, null);
    }

    private static SharedPreferences prefs() {
        return Constants.CONTEXT.getSharedPreferences(Constants.CONTEXT.getPackageName(), Context.MODE_PRIVATE);
    }
}
