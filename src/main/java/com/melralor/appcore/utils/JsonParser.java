package com.melralor.appcore.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads values from the JSON answers of the server.
 */
public class JsonParser {

    /**
     * @return the value as text (a nested object or array as its JSON), or def when the object is
     * null or the key is missing or null
     */
    public static String getString(JSONObject obj, String key, String def) {
        if (obj == null || !obj.has(key) || obj.isNull(key)) {
            return def;
        }
        return obj.opt(key).toString();
    }

    /**
     * @return the object written in the text, or null when the text is null or not a JSON object
     */
    public static JSONObject createJSONObject(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
