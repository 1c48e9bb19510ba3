/*
 * Replaces the mashup backend's push registration and notification operations (see MashupServer):
 * the notifications, categories and each user's category choices come from stubs/data.json; a user
 * receives only the notifications of the categories chosen.
 */
package com.melralor.stub;

import static com.melralor.stub.MashupServer.each;
import static com.melralor.stub.MashupServer.nok;
import static com.melralor.stub.MashupServer.ok;

import com.melralor.stub.MashupServer.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class OpsNotif {

    private static final String[] FIELDS = {"id", "category", "itemId", "parentId", "title", "text", "date", "read"};

    private OpsNotif() {
    }

    static void add(MashupServer s) {
        s.op("notifRegisterDevice", "registerResponse", OpsNotif::register);
        s.op("notifUnregisterDevice", "registerResponse", OpsNotif::unregister);
        s.op("notifGetNotifications", "notifications", OpsNotif::notifications);
        s.op("notifMarkRead", "notifMarkReadResponse", OpsNotif::markRead);
        s.op("notifGetUserPreference", "catNotification", OpsNotif::categories);
        s.op("notifSaveUserPreference", "notifSaveResponse", OpsNotif::saveCategories);
    }

    /** Registers a device for the pushes of a userNC and profile; public, as the app registers before login too. */
    private static JSONObject register(Call c) throws JSONException {
        if (c.str("deviceId").isEmpty()) {
            return nok("Falta o identificador do dispositivo.");
        }
        unregister(c);
        c.array("devices").put(new JSONObject().put("deviceId", c.str("deviceId")).put("userNC", c.str("userNC"))
                .put("profile", c.str("roleId")).put("platform", c.str("platform")));
        return ok();
    }

    /** Public: the app removes the device at logout, when the session may be gone. */
    private static JSONObject unregister(Call c) throws JSONException {
        JSONArray devices = c.array("devices");
        for (int i = devices.length() - 1; i >= 0; i--) {
            if (devices.getJSONObject(i).getString("deviceId").equals(c.str("deviceId"))) {
                devices.remove(i);
            }
        }
        return ok();
    }

    /** Whether a notification is for the session's user in the profile of the call's roleId. */
    private static boolean mine(JSONObject n, Call c) throws Exception {
        String profile = n.optString("profile");
        return n.getString("userNC").equals(c.user().getString("userNC"))
                && (profile.isEmpty() || profile.equals(c.str("roleId")));
    }

    /** Whether the array holds the text. */
    private static boolean has(JSONArray a, String value) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            if (a.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the user receives the notification's category: chosen, or not one of the choosable ones. */
    private static boolean wanted(JSONObject n, Call c) throws Exception {
        JSONObject cat = c.find("notificationCategories", "code", n.getString("category"));
        return cat == null || has(c.user().getJSONArray("notifCategories"), cat.getString("id"));
    }

    /** The user's notifications of the categories received, dated after since ("0" or absent: all). */
    private static JSONObject notifications(Call c) throws Exception {
        long since = c.str("since").isEmpty() ? 0 : Long.parseLong(c.str("since"));
        JSONArray list = new JSONArray();
        for (JSONObject n : each(c.array("notifications"))) {
            if (mine(n, c) && wanted(n, c) && Long.parseLong(n.getString("date")) > since) {
                list.put(new JSONObject(n, FIELDS));
            }
        }
        return ok().put("date", String.valueOf(System.currentTimeMillis())).put("list", list);
    }

    /** Marks read the user's notifications of a category, narrowed by itemId and parentId when given. */
    private static JSONObject markRead(Call c) throws Exception {
        for (JSONObject n : each(c.array("notifications"))) {
            if (mine(n, c) && n.getString("category").equals(c.str("category"))
                    && (c.str("itemId").isEmpty() || c.str("itemId").equals(n.getString("itemId")))
                    && (c.str("parentId").isEmpty() || c.str("parentId").equals(n.getString("parentId")))) {
                n.put("read", "1");
            }
        }
        return ok();
    }

    private static JSONObject categories(Call c) throws Exception {
        JSONArray chosen = c.user().getJSONArray("notifCategories");
        JSONArray list = new JSONArray();
        for (JSONObject cat : each(c.array("notificationCategories"))) {
            list.put(new JSONObject().put("id", cat.getString("id")).put("name", cat.getString("name"))
                    .put("checked", has(chosen, cat.getString("id")) ? "1" : "0"));
        }
        return ok().put("list", list);
    }

    /** Keeps the checked categories of itemsSel {"categories":[{"id":"3"}]} as the user's choice. */
    private static JSONObject saveCategories(Call c) throws Exception {
        JSONArray sel = c.obj("itemsSel").optJSONArray("categories");
        JSONArray chosen = new JSONArray();
        for (JSONObject cat : each(sel == null ? new JSONArray() : sel)) {
            chosen.put(cat.getString("id"));
        }
        c.user().put("notifCategories", chosen);
        return ok();
    }
}
