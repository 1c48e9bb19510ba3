package com.melralor.appcore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melralor.appcore.core.Constants;

import java.util.UUID;

public class UtilsMelralor {

    public static String capitalize(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * @return the id of this install, made once and kept in preferences of its own, which the
     * logout does not clear
     */
    public static synchronized String getUUID() {
        SharedPreferences device = Constants.CONTEXT.getSharedPreferences(UtilsMelralor.class.getName(),
                Context.MODE_PRIVATE);
        String uuid = device.getString("deviceId", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            device.edit().putString("deviceId", uuid).commit();
        }
        return uuid;
    }
}
