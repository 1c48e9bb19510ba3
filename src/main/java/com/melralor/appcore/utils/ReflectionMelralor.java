package com.melralor.appcore.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Reaches the classes that the modules name in their configuration.
 */
public class ReflectionMelralor {

    private static final String TAG = ReflectionMelralor.class.getSimpleName();

    /**
     * @return the class of that name, or null when the name is null or unknown
     */
    public static Class<?> getClass(String className) {
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Class not found: " + className);
            return null;
        }
    }

    /**
     * Starts the activity of that class with the content in the extra "com.melralor.content".
     */
    public static void startActivity(Activity activity, String className, HashMap<String, Object> content) {
        Intent intent = createIntent(activity, className, content);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Like startActivity, but the result goes back to the fragment.
     */
    public static void startActivityForResult(Activity activity, Fragment fragment, String className,
                                              HashMap<String, Object> content, int requestCode) {
        Intent intent = createIntent(activity, className, content);
        if (intent != null) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    private static Intent createIntent(Activity activity, String className, HashMap<String, Object> content) {
        Class<?> cls = getClass(className);
        if (cls == null) {
            return null;
        }
        Intent intent = new Intent(activity, cls);
        intent.putExtra("com.melralor.content", content);
        return intent;
    }

    /**
     * Calls the getter on the object itself (the class name is the module's configured one, while
     * the object may be of another class with the same getters).
     *
     * @return the value as text, or null when the getter fails or returns null
     */
    public static String getStringField(String className, Object obj, String getterName) {
        Object value = invoke(obj, getterName);
        return value != null ? value.toString() : null;
    }

    /**
     * @return the getter's JSONObject, or the object written in the text it returns, or null
     */
    public static JSONObject getJsonObjectField(String className, Object obj, String getterName) {
        Object value = invoke(obj, getterName);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value != null) {
            try {
                return new JSONObject(value.toString());
            } catch (JSONException e) {
                Log.e(TAG, "Not a JSON object: " + getterName);
            }
        }
        return null;
    }

    private static Object invoke(Object obj, String getterName) {
        try {
            return obj.getClass().getMethod(getterName).invoke(obj);
        } catch (Exception e) {
            Log.e(TAG, "Cannot call " + getterName + ": " + e);
            return null;
        }
    }
}
