/*
 * Asks the server for the device configuration at most once per stored interval unless forced,
 * sending the device id, the profile and the app version. An OK answer stamps the sync time and
 * writes "urls" and the four intervals into the package preferences. DailyLogin and
 * NotificationCore read their intervals from there on their next check.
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
 * Fetches the device configuration (the urls and the intervals) and keeps it in the preferences.
 */
public class DeviceConfig {

    /**
     * Read from the answer and stored under the same names; callers compare them with millisecond
     * differences, as they do the Constants defaults.
     */
    private static final String[] INTERVALS = {"secondsToChangeBackground", "secondsToRefreshList",
            "secondsToCheckDailyLogin", "secondsToSyncDeviceConfig"};

    public DeviceConfig() {
    }

    public void syncDeviceConfig(boolean force, Context ctx) {
        final SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        long interval = prefs.getLong("secondsToSyncDeviceConfig", Constants.DEFAULT_SECONDS_TO_SYNC_DEVICE_CONFIG);
        // With no stamp yet, the difference is the whole epoch time, so an unforced first call
        // goes ahead under the default day.
        if (!force && new Date().getTime() - prefs.getLong("dateSyncDeviceConfig", 0) <= interval) {
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("deviceId", UtilsMelralor.getUUID());
        // The role comes from "profile" here, not from the "roleId" key that DailyLogin sends.
        params.put("roleId", prefs.getString("profile", "public"));
        try {
            params.put("clientVersion", ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            params.put("clientVersion", "");
        }
        new MelralorTask(ctx) {
            @Override
            public boolean executeTask(String action, String operation, HashMap<String, Object> p) {
                return callMashup(operation, p);
            }

            @Override
            public void mashupFinishedWithResponse(Object raw) throws MelralorException {
                super.mashupFinishedWithResponse(raw);
                JSONObject config = response == null ? null : response.optJSONObject("deviceConfigResponse");
                if (!"OK".equals(JsonParser.getString(config, "status", ""))) {
                    // A failed answer changes nothing, not even the stamp, so the next call tries
                    // again.
                    return;
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("dateSyncDeviceConfig", new Date().getTime());
                if (config.has("urls")) {
                    editor.putString("urls", JsonParser.getString(config, "urls", "{}"));
                }
                for (String key : INTERVALS) {
                    try {
                        // Example: "300000" stores 300000; a missing key gives "", and a value
                        // like "5m" fails to parse, both keeping the old value.
                        editor.putLong(key, Long.parseLong(JsonParser.getString(config, key, "")));
                    } catch (NumberFormatException e) {
                        // not sent: the stored value stays
                    }
                }
                editor.commit();
            }
        }.executeTask("deviceConfig", ModulesModel.getInstance().getMashupName("app", "deviceConfig"), params);
    }
}
