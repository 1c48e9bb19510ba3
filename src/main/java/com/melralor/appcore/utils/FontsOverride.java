/*
 * Puts a font loaded from the app's assets into the platform's hidden system font map under
 * "sans-serif", so views using the default family draw with it. setDefaultFonts throws the
 * reflection errors, which callers can hand to logFontError.
 */
package com.melralor.appcore.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Replaces the system sans-serif font, the one of the app theme, with the font of the assets.
 */
public class FontsOverride {

    private static final String TAG = FontsOverride.class.getSimpleName();
    private static final String FONT = "fonts/Regular.ttf";

    @SuppressWarnings("unchecked")
    public static void setDefaultFonts(Context context) throws NoSuchFieldException, IllegalAccessException {
        Typeface regular = Typeface.createFromAsset(context.getAssets(), FONT);
        // sSystemFontMap is a hidden static field, so where the platform lacks it this throws
        // NoSuchFieldException.
        Field field = Typeface.class.getDeclaredField("sSystemFontMap");
        field.setAccessible(true);
        ((Map<String, Typeface>) field.get(null)).put("sans-serif", regular);
    }

    public static void logFontError(Exception e) {
        Log.e(TAG, "Cannot set the fonts of the app: " + e);
    }
}
