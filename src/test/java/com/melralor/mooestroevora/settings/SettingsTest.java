/*
 * Tests the settings screen of a logged-in student and where its choices end up. These are the
 * notification categories saved on the stub server and applied by a later sync, the list size from
 * the performance row used by the message list request, the help list filtered by role, the
 * version text in the about row, and the privacy page from the device configuration. tap() finds a
 * row by its shown name, not its position, and fails naming the missing string. category() reads a
 * checkbox from the notification list by child position.
 */
package com.melralor.mooestroevora.settings;

import static com.melralor.testing.StubServerRule.await;
import static com.melralor.testing.StubServerRule.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.message.MessageActivity;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.help.HelpActivity;
import com.melralor.mooestroevora.settings.model.SettingsHelpVO;
import com.melralor.mooestroevora.settings.model.SettingsVO;
import com.melralor.testing.StubServerRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private SettingsActivity settings;

    @Before
    public void openSettings() throws Exception {
        stub.loginAs("ana.silva");
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Taps the settings row of that name. */
    private void tap(int name) {
        ListView rows = (ListView) settings.findViewById(R.id.settings_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Compares the string of the resource id with each row's name. The matching index is
            // passed as both position and id.
            if (settings.getString(name).equals(((SettingsVO) rows.getAdapter().getItem(i)).getName())) {
                rows.performItemClick(null, i, i);
                return;
            }
        }
        // No row matched, so the error carries the name that was searched for.
        throw new AssertionError(settings.getString(name));
    }

    private CheckBox category(int position) {
        ListView list = (ListView) settings.findViewById(R.id.settings_notif_list);
        // getChildAt counts only laid-out rows, so the position must fall within the rows the list
        // has drawn.
        return (CheckBox) list.getChildAt(position).findViewById(R.id.settings_notification_check);
    }

    @Test
    public void theNotificationCategoriesChosenAreKeptByTheServer() throws Exception {
        tap(R.string.settings_notifications);
        await(() -> settings.findViewById(R.id.settings_notif_list) != null);
        // In the stub data the announcement category starts checked and the news category starts
        // unchecked.
        CheckBox announcements = category(1);
        CheckBox news = category(3);
        assertTrue(announcements.isChecked());
        assertFalse(news.isChecked());

        announcements.setChecked(false);
        news.setChecked(true);
        // The select action sends the checked categories to the server and confirms with a toast.
        settings.findViewById(R.id.menu_settings_select).performClick();

        await(() -> settings.getString(R.string.settings_notif_save_changes).equals(ShadowToast.getTextOfLatestToast()));
        JSONObject ana = stub.server.data().getJSONArray("users").getJSONObject(0);
        // The categories saved for the first stub user are compared as the JSON text of their
        // array.
        assertEquals("[\"1\",\"3\",\"4\",\"5\"]", ana.getJSONArray("notifCategories").toString());
        // The server sends no more announcement notifications.
        prefs().edit().putLong("dateSyncNotifications", 0).commit();
        NotificationCore.syncNotifications(true);
        await(() -> prefs().getLong("dateSyncNotifications", 0) > 0);
        // The unread counts by role and category show no announcements left and one message.
        assertEquals(0, NotificationCoreModel.getInstance().getUnreadByCategory("student", "ann", null));
        assertEquals(1, NotificationCoreModel.getInstance().getUnreadByCategory("student", "msg", null));
    }

    @Test
    public void listsAskForTheNumberOfItemsSetInPerformance() throws Exception {
        tap(R.string.settings_performance);
        EditText number = (EditText) settings.findViewById(R.id.settings_performance_edit_text);
        assertEquals("20", number.getText().toString());
        // Replacing both digits of "20" with a 5 leaves "5" in the field.
        number.getText().replace(0, 2, "5");
        assertEquals("A digit typed over the selected number takes its place", "5", number.getText().toString());
        number.setText("20");
        // Deleting the first character would leave "0", and the field keeps "20" instead.
        number.getText().delete(0, 1);
        assertEquals("20", number.getText().toString());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        number.setText("0");
        // A zero is refused and leaves the field empty.
        assertEquals("", number.getText().toString());
        // With an empty field the key event is consumed, so Back does not leave the screen.
        assertTrue("Back is kept while the field is empty", number.dispatchKeyEvent(back));
        number.setText("10");
        // Appending 0 to "10" would give "100", and the field keeps "10".
        number.append("0");
        assertEquals("10", number.getText().toString());
        number.setText("5");
        // With a valid value the field does not consume Back.
        assertFalse(number.dispatchKeyEvent(back));
        settings.onBackPressed();
        // Leaving settings stores the field's value under numMaxList.
        assertEquals("5", prefs().getString("numMaxList", ""));

        // Builds the content extra that the message screen reads: a dashboard type and the student
        // dashboard key.
        HashMap<String, Object> content = new HashMap<>();
        content.put("com.melralor.type", "TYPE_DASH");
        content.put("com.melralor.key", "com.melralor.dashStudent");
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("com.melralor.content", content)).setup().get();
        messages.findViewById(R.id.menu_messages_refresh).performClick();
        // Waits until the stub server has received a message list request.
        await(() -> stub.server.lastParams("msgGetListByUserClient") != null);
        // The request's numMax parameter carries the value saved above.
        assertEquals("5", stub.server.lastParams("msgGetListByUserClient").getString("numMax"));
    }

    private static List<String> help(String roleId) {
        // The role id is written to preferences before the help activity is built, since the list
        // is filled during setup.
        prefs().edit().putString("roleId", roleId).commit();
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class,
                new Intent().putExtra("com.melralor.key", "com.melralor.dashStudent")).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.settings_help_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((SettingsHelpVO) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void theHelpListsTheModulesOfMyRoleByName() {
        String finance = settings.getString(R.string.settings_help_finance);
        String projects = settings.getString(R.string.settings_help_projects);
        String assignments = settings.getString(R.string.settings_help_assignment);

        // Each role id's list is checked for a module that only that role should see.
        List<String> student = help("2");
        assertTrue(student.contains(finance) && !student.contains(projects));
        List<String> sorted = new ArrayList<>(student);
        sorted.sort(null);
        // A sorted copy equals the list, so the student help list is already in natural string
        // order.
        assertEquals(sorted, student);
        List<String> professor = help("1");
        assertTrue(professor.contains(projects) && !professor.contains(finance));
        List<String> staff = help("3");
        // The staff list has seven entries and no assignments row.
        assertEquals(7, staff.size());
        assertFalse(staff.contains(assignments));
    }

    @Test
    public void aboutUsShowsTheInstalledVersion() throws Exception {
        tap(R.string.settings_about_us);

        // The expected version is read from the package manager, so the test follows whatever
        // version is installed.
        String version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
        assertEquals(settings.getString(R.string.settings_about_us_version, version),
                ((TextView) settings.findViewById(R.id.settings_about_us_version)).getText().toString());
    }

    @Test
    public void thePrivacyNoticeOpensTheAddressOfTheDeviceConfiguration() throws Exception {
        // Waits for the device configuration urls before tapping, because the privacy row opens
        // the address stored there.
        await(() -> prefs().contains("urls"));
        tap(R.string.settings_privacy);

        MelralorWebView page = Robolectric.buildActivity(MelralorWebView.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // The web view loads the privacy address from the stub's device configuration.
        assertEquals(stub.server.data().getJSONObject("deviceConfig").getJSONObject("urls").getString("privacy"),
                shadowOf((WebView) page.findViewById(R.id.melralor_web_view)).getLastLoadedUrl());
    }
}
