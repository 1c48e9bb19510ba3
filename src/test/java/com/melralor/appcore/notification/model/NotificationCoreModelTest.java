/*
 * Exercises the singleton NotificationCoreModel with two unread notifications for the student
 * profile: counts per profile and per category, unread lookups, and a read mark that lowers the
 * count.
 */
package com.melralor.appcore.notification.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melralor.appcore.core.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class NotificationCoreModelTest {

    /**
     * read "0" makes each notification unread; parentId may be null.
     */
    private static HashMap<String, String> notification(String category, String itemId, String parentId) {
        HashMap<String, String> n = new HashMap<>();
        n.put("category", category);
        n.put("itemId", itemId);
        n.put("parentId", parentId);
        n.put("read", "0");
        return n;
    }

    @Test
    public void countsTheUnreadOfTheProfileUntilMarkedRead() {
        // Stores "student" as the current profile in the package-named preferences before the
        // model is used.
        Constants.CONTEXT.getSharedPreferences(Constants.CONTEXT.getPackageName(), Context.MODE_PRIVATE)
                .edit().putString("profile", "student").commit();
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        list.add(notification("msg", "m1", "u7"));
        list.add(notification("evt", "e1", null));
        NotificationCoreModel model = NotificationCoreModel.getInstance();
        model.setNotifications("student", list);

        assertEquals(2, model.getTotalUnread("student"));
        // Counts are per profile; nothing was set for professor.
        assertEquals(0, model.getTotalUnread("professor"));
        assertEquals(1, model.getUnreadByCategory("student", "msg", "u7"));
        // The readers give (category, parentId, id); null matches any.
        assertTrue(model.isNotificationUnread("msg", "u7", null));
        assertTrue(model.isNotificationUnread("evt", null, "e1"));
        assertFalse(model.isNotificationUnread("evt", null, "e2"));

        // Marks the student's msg notification whose parent is u7, passed as the last argument, so
        // the total drops from 2 to 1 and the evt one stays unread.
        model.markRead("student", "msg", null, "u7");
        assertFalse(model.isNotificationUnread("msg", "u7", null));
        assertEquals(1, model.getTotalUnread("student"));
    }
}
