package com.melralor.appcore.notification.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The notifications of each profile, saved as one serialized object in app-private storage. A
 * notification is a map of the server's fields: id, category, itemId, parentId, title, text, date
 * and read ("1" when read).
 */
public class NotificationCoreModel implements Serializable {

    private static final transient long serialVersionUID = 1L;
    private static transient String TAG = NotificationCoreModel.class.getSimpleName();
    private static transient String FILENAME = "NotificationCoreModel.fwd";

    private static transient NotificationCoreModel sNotificationCoreModel;

    private HashMap<String, ArrayList<HashMap<String, String>>> notifications = new HashMap<>();

    private NotificationCoreModel() {
        loadData();
    }

    public static NotificationCoreModel getInstance() {
        if (sNotificationCoreModel == null) {
            synchronized (NotificationCoreModel.class) {
                sNotificationCoreModel = new NotificationCoreModel();
            }
        }
        return sNotificationCoreModel;
    }

    private void loadData() {
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            notifications = ((NotificationCoreModel) is.readObject()).notifications;
            is.close();
            fis.close();
        } catch (IOException | ClassNotFoundException e) {
            Log.d(TAG, "No saved notifications: " + e);
        }
    }

    public synchronized void persistData() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(this);
            os.close();
        } catch (IOException e) {
            Log.e(TAG, "Error while writing the file " + e);
        }
    }

    /**
     * Keeps the list as the notifications of the profile, in place of the former ones.
     */
    public synchronized void setNotifications(String profile, ArrayList<HashMap<String, String>> list) {
        notifications.put(profile, list);
    }

    public synchronized ArrayList<HashMap<String, String>> getNotifications(String profile) {
        ArrayList<HashMap<String, String>> list = notifications.get(profile);
        return list != null ? list : new ArrayList<HashMap<String, String>>();
    }

    /**
     * Marks read the profile's notifications of the category; a null itemId or parentId matches
     * any.
     */
    public synchronized void markRead(String profile, String category, String itemId, String parentId) {
        for (HashMap<String, String> notification : getNotifications(profile)) {
            if (matches(notification, category, parentId, itemId)) {
                notification.put("read", "1");
            }
        }
    }

    public synchronized int getTotalUnread(String profile) {
        return getUnreadByCategory(profile, null, null);
    }

    /**
     * @param category the category, or null for any
     * @param parentId the parent (course, user...), or null for any
     */
    public synchronized int getUnreadByCategory(String profile, String category, String parentId) {
        int total = 0;
        for (HashMap<String, String> notification : getNotifications(profile)) {
            if (isUnread(notification) && matches(notification, category, parentId, null)) {
                total++;
            }
        }
        return total;
    }

    /**
     * Whether the current profile (preference "profile") has an unread notification of the
     * category for that parent and item; a null parentId or id matches any.
     */
    public synchronized boolean isNotificationUnread(String category, String parentId, String id) {
        String profile = Constants.CONTEXT.getSharedPreferences(Constants.CONTEXT.getPackageName(),
                Context.MODE_PRIVATE).getString("profile", "public");
        for (HashMap<String, String> notification : getNotifications(profile)) {
            if (isUnread(notification) && matches(notification, category, parentId, id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the profile's notifications (logout).
     */
    public synchronized void removeModel(String profile) {
        notifications.remove(profile);
        persistData();
    }

    private static boolean isUnread(HashMap<String, String> notification) {
        return !"1".equals(notification.get("read"));
    }

    private static boolean matches(HashMap<String, String> notification, String category, String parentId,
                                   String itemId) {
        return (category == null || category.equals(notification.get("category")))
                && (parentId == null || parentId.equals(notification.get("parentId")))
                && (itemId == null || itemId.equals(notification.get("itemId")));
    }
}
