package com.melralor.appcore.core;

import android.graphics.Color;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The configuration of each module, read from a JSON file in the assets. A file holds the sections
 * "classes" (class names), "mashups" (operation names) and "appearance" (colours and header image),
 * and other values at its top level.
 */
public class ModulesModel {

    private static final String TAG = ModulesModel.class.getSimpleName();
    private static ModulesModel sModulesModel;

    private HashMap<String, JSONObject> modules = new HashMap<>();

    private ModulesModel() {
    }

    public static ModulesModel getInstance() {
        if (sModulesModel == null) {
            synchronized (ModulesModel.class) {
                sModulesModel = new ModulesModel();
            }
        }
        return sModulesModel;
    }

    /**
     * Reads the module's file from the assets through Constants.CONTEXT. A file that cannot be read
     * leaves the module without configuration.
     */
    public void setConfigModule(String module, String fileName) {
        try {
            InputStream in = Constants.CONTEXT.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            modules.put(module, new JSONObject(out.toString("UTF-8")));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Cannot read the config " + fileName + " of module " + module + ": " + e.getMessage());
        }
    }

    private JSONObject getConfig(String module) {
        JSONObject config = modules.get(module);
        return config != null ? config : new JSONObject();
    }

    private String getValue(String module, String section, String key) {
        JSONObject values = getConfig(module).optJSONObject(section);
        if (values == null || !values.has(key) || values.isNull(key)) {
            return null;
        }
        return values.optString(key);
    }

    /**
     * @return the class name configured for the key, or null
     */
    public String getClass(String module, String key) {
        return getValue(module, "classes", key);
    }

    /**
     * @return the server operation configured for the key, or null
     */
    public String getMashupName(String module, String key) {
        return getValue(module, "mashups", key);
    }

    /**
     * @throws IllegalArgumentException when the module has no such colour
     */
    public int getCustomColor(String module, String key) {
        String color = getValue(module, "appearance", key);
        if (color == null) {
            throw new IllegalArgumentException("No colour " + key + " in module " + module);
        }
        return Color.parseColor(color);
    }

    /**
     * @return the name of the drawable behind the header, or null
     */
    public String getHeaderBgImage(String module) {
        return getValue(module, "appearance", "header_background_image");
    }

    /**
     * @return a copy of the module's appearance values
     */
    public HashMap<String, String> getAppearance(String module) {
        HashMap<String, String> appearance = new HashMap<>();
        JSONObject values = getConfig(module).optJSONObject("appearance");
        if (values != null) {
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                appearance.put(key, values.optString(key));
            }
        }
        return appearance;
    }

    /**
     * @return the array at the top level of the module's file; empty when there is none
     */
    public JSONArray getJSONArrayConfig(String module, String key) {
        JSONArray array = getConfig(module).optJSONArray(key);
        return array != null ? array : new JSONArray();
    }

    /**
     * @return the string at the top level of the module's file, or null
     */
    public String getStringFromModule(String module, String key) {
        JSONObject config = getConfig(module);
        if (!config.has(key) || config.isNull(key)) {
            return null;
        }
        return config.optString(key);
    }

    /**
     * @return whether the launcher icon shows the unread notifications ("app_badge" of the app)
     */
    public boolean hasAppBadge() {
        return getConfig("app").optBoolean("app_badge", false);
    }
}
