/*
 * Keeps the user's notifications in NotificationCoreModel in step with the server and with the
 * views that show them. syncNotifications and markRead each write the model, persist it and then
 * fire the one static observable, which NotificationActivity and other observers use to redraw;
 * highlightingIcon only reads the model. Both server calls go through call, which runs a
 * MelralorTask for a mashup named in the notification module and hands an OK answer to an Answer.
 * The profile, the login flag, userNC and the sync stamps all live in the package preferences
 * reached through Constants.CONTEXT.
 */
package com.melralor.appcore.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;

/**
 * The user's notifications: synced from the server, counted on the badge views, marked read when
 * their item is opened. Observers hear "com.melralor.notification" after each change.
 */
public class NotificationCore {

    public static final String NOTIFICATION = "com.melralor.notification";
    private static final NotificationObservable observable = new NotificationObservable();

    public interface Answer {
        void onOk(JSONObject answer);
    }

    /**
     * setChanged is protected in Observable, and notifyObservers does nothing without it, hence
     * this subclass.
     */
    private static class NotificationObservable extends Observable {
        void changed() {
            setChanged();
            notifyObservers(NOTIFICATION);
        }
    }

    public static Observable getObservableObject() {
        return observable;
    }

    /**
     * Fetches the notifications of the logged-in user when forced, when the interval passed
     * since the last sync or when the last sync was for another profile.
     */
    public static void syncNotifications(boolean force) {
        final SharedPreferences prefs = prefs();
        long interval = prefs.getLong("secondsToRefreshList", Constants.DEFAULT_SECONDS_TO_REFRESH_LIST);
        // Final and captured now, so the answer is stored under the profile the request was sent
        // for, even if the user switches meanwhile.
        final String profile = prefs.getString("profile", "public");
        // When not logged in it never syncs, even if forced. Otherwise it skips only when
        // unforced, the profile matches the last synced one (a missing one counts as a match) and
        // no more than the interval has passed. Example: interval 300,000, last sync 120,000 ms
        // ago for "public", now "admin": the profiles differ, so it syncs.
        if (!prefs.getBoolean("login", false) || !force && profile.equals(prefs.getString("profileSyncNotifications", profile))
                && new Date().getTime() - prefs.getLong("dateSyncNotifications", 0) <= interval) {
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userNC", prefs.getString("userNC", ""));
        params.put("roleId", profile);
        params.put("since", "0");
        call("sync", "notifications", params, new Answer() {
            @Override
            public void onOk(JSONObject answer) {
                ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                JSONArray items = answer.optJSONArray("list");
                // A missing list gives an empty one, which is still stored and stamped.
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    HashMap<String, String> notification = new HashMap<String, String>();
                    for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // Values are kept as strings, so the centre tests the read state against
                        // "1".
                        notification.put(key, JsonParser.getString(item, key, ""));
                    }
                    list.add(notification);
                }
                NotificationCoreModel.getInstance().setNotifications(profile, list);
                NotificationCoreModel.getInstance().persistData();
                // Stamped only on an OK answer; a failed sync leaves the old stamp, so the next
                // call retries.
                prefs.edit().putLong("dateSyncNotifications", new Date().getTime())
                        .putString("profileSyncNotifications", profile).commit();
                observable.changed();
            }
        });
    }

    public static void highlightingIcon(HashMap<String, TextView> badges) {
        highlightingIcon(badges, null);
    }

    /**
     * Shows on each badge (keyed by category) the unread count of that category for the parent
     * (any parent when null), and hides the badges with none.
     */
    public static void highlightingIcon(HashMap<String, TextView> badges, String parentId) {
        String profile = prefs().getString("profile", "public");
        for (Map.Entry<String, TextView> badge : badges.entrySet()) {
            TextView view = badge.getValue();
            if (view == null) continue;
            int count = NotificationCoreModel.getInstance().getUnreadByCategory(profile, badge.getKey(), parentId);
            view.setText(String.valueOf(count));
            // INVISIBLE keeps the badge's space in the layout, so nearby views do not shift when
            // the count drops to 0.
            view.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Marks read the notifications of the category for the item and parent (null matches any),
     * here and on the server.
     */
    public static void markRead(String category, String id, String parentId) {
        SharedPreferences prefs = prefs();
        String profile = prefs.getString("profile", "public");
        // The local state changes and observers hear before the server call. The server is told
        // only while logged in, so reads by a public user stay on the device.
        NotificationCoreModel.getInstance().markRead(profile, category, id, parentId);
        NotificationCoreModel.getInstance().persistData();
        observable.changed();
        if (prefs.getBoolean("login", false)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("userNC", prefs.getString("userNC", ""));
            params.put("roleId", profile);
            params.put("category", category);
            params.put("itemId", id == null ? "" : id);
            params.put("parentId", parentId == null ? "" : parentId);
            // No Answer is given, so the server's reply is ignored and the local read state is
            // kept whatever it says.
            call("mark_read", "notifMarkReadResponse", params, null);
        }
    }

    public static void markAllRead(String category, Context ctx) {
        // A null item and a null parent match any, so every notification of the category is
        // marked.
        markRead(category, null, null);
    }

    private static SharedPreferences prefs() {
        return Constants.CONTEXT.getSharedPreferences(Constants.CONTEXT.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Calls the notification module's mashup; an OK answer under rootKey goes to onOk.
     */
    static void call(String mashup, final String rootKey, HashMap<String, Object> params, final Answer onOk) {
        // The current activity's context when one is set, else the application context.
        Context context = ActivityMelralor.mContext != null ? ActivityMelralor.mContext : Constants.CONTEXT;
        new MelralorTask(context) {
            {
                // The answer belongs to no screen: keep it when the calling one is finishing.
                forceToResponse = true;
            }

            @Override
            public boolean executeTask(String action, String operation, HashMap<String, Object> p) {
                return callMashup(operation, p);
            }

            @Override
            public void mashupFinishedWithResponse(Object raw) throws MelralorException {
                super.mashupFinishedWithResponse(raw);
                // rootKey names the answer object: "notifications" for sync and
                // "notifMarkReadResponse" for mark_read.
                JSONObject answer = response == null ? null : response.optJSONObject(rootKey);
                if (onOk != null && "OK".equals(JsonParser.getString(answer, "status", ""))) {
                    onOk.onOk(answer);
                }
            }
        }.executeTask(mashup, ModulesModel.getInstance().getMashupName("notification", mashup), params);
    }
}
