package com.melralor.appcore.utils;

/**
 * An activity that reacts to a push of a category (e.g. "msg") while it is visible.
 */
public interface MelralorPush {

    void onPushReceived(String pushType);
}
