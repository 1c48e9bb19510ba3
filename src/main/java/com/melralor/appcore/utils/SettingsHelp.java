package com.melralor.appcore.utils;

import java.util.HashMap;

/**
 * Implemented by the modules that give a help entry ("title", "detail", "icon") for a profile.
 */
public interface SettingsHelp {

    HashMap<String, String> getHelp(String profileId);
}
