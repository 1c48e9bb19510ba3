package com.melralor.appcore.utils;

/**
 * Implemented by the activities that must act when the app is updated (new versionCode).
 */
public interface MelralorAppStates {

    void onAppUpdated();
}
