package com.melralor.appcore.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.utils.MelralorPush;

/**
 * Receives a push (action com.melralor.mooestroevora.PUSH, extra "type" the category): syncs the
 * notifications and tells the visible activity.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationCore.syncNotifications(true);
        if (ActivityMelralor.isVisible && ActivityMelralor.mContext instanceof MelralorPush) {
            ((MelralorPush) ActivityMelralor.mContext).onPushReceived(intent.getStringExtra("type"));
        }
    }
}
