package com.melralor.appcore.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.appcore.utils.UtilsMelralor;
import com.melralor.zubron.exception.MelralorException;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Registers this device with the server for the pushes of the logged-in user, and removes it at
 * logout.
 */
public class RegisterUser {

    private static final String KEY_REGISTERED = "registeredPush";

    /**
     * Registers once per user and profile; does nothing while logged out or already registered.
     */
    public static void registerDeviceForPN() {
        final SharedPreferences prefs = prefs();
        final String userNC = prefs.getString("userNC", "");
        final String profile = prefs.getString("profile", "");
        final String registration = userNC + "/" + profile;
        if (!prefs.getBoolean("login", false) || registration.equals(prefs.getString(KEY_REGISTERED, null))) {
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userNC", userNC);
        params.put("roleId", profile);
        params.put("deviceId", UtilsMelralor.getUUID());
        params.put("platform", "android");
        call("register", params, new Runnable() {
            @Override
            public void run() {
                prefs.edit().putString(KEY_REGISTERED, registration).commit();
            }
        });
    }

    public static void deregisterUser(String userNC) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userNC", userNC);
        params.put("deviceId", UtilsMelralor.getUUID());
        prefs().edit().remove(KEY_REGISTERED).commit();
        call("unregister", params, null);
    }

    private static SharedPreferences prefs() {
        return Constants.CONTEXT.getSharedPreferences(Constants.CONTEXT.getPackageName(), Context.MODE_PRIVATE);
    }

    private static void call(String mashup, HashMap<String, Object> params, final Runnable onOk) {
        Context context = ActivityMelralor.mContext != null ? ActivityMelralor.mContext : Constants.CONTEXT;
        new MelralorTask(context) {
            @Override
            public boolean executeTask(String action, String operation, HashMap<String, Object> p) {
                return callMashup(operation, p);
            }

            @Override
            public void mashupFinishedWithResponse(Object raw) throws MelralorException {
                super.mashupFinishedWithResponse(raw);
                JSONObject answer = response == null ? null : response.optJSONObject("registerResponse");
                if (onOk != null && "OK".equals(JsonParser.getString(answer, "status", ""))) {
                    onOk.run();
                }
            }
        }.executeTask(mashup, ModulesModel.getInstance().getMashupName("notification", mashup), params);
    }
}
