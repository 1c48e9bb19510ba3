/*
 * Drives the notification screens against the server of StubServerRule. dashboard logs a user in
 * through the form and waits for the first notification sync; centre opens the notification centre
 * from the dashboard tile; tap clicks the first row of a category; data reads a collection
 * straight from the server's JSON. The tests check that a notification opens its module, that
 * badges follow reads and pushes, and that the device is registered at login and removed at
 * logout.
 */
package com.melralor.appcore.notification;

import static com.melralor.testing.StubServerRule.await;
import static com.melralor.testing.StubServerRule.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.announcement.AnnouncementActivity1;
import com.melralor.mooestroevora.publicinfo.PublicInfoActivity;
import com.melralor.mooestroevora.settings.SettingsActivity;
import com.melralor.testing.StubServerRule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /** The dashboard as a login through the form opens it, once the notifications are synced. */
    private Activity dashboard(String username) throws JSONException {
        Activity home = stub.logInThroughForm(Robolectric.buildActivity(PublicInfoActivity.class).setup().get(), username);
        // The sync started while the finishing login screen was the current one.
        await(() -> prefs().getLong("dateSyncNotifications", 0) > 0);
        return home;
    }

    /** Taps the dashboard's notification tile and opens the notification centre it starts. */
    private static Activity centre(Activity home) {
        home.findViewById(R.id.dash_notif_btn).performClick();
        // getNextStartedActivity takes the intent the click recorded; building from it gives the
        // centre the extras the dashboard set.
        return Robolectric.buildActivity(NotificationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static void tap(Activity centre, String category) {
        ListView list = (ListView) centre.findViewById(R.id.notification_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are maps of strings; a category with no row fails with its name as the message.
            if (category.equals(((HashMap<String, String>) list.getAdapter().getItem(i)).get("category"))) {
                // No row view; position and id are both i.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(category);
    }

    private JSONArray data(String key) {
        return stub.server.data().optJSONArray(key);
    }

    @Test
    public void aNotificationOpensItsItemsModule() throws Exception {
        Activity centre = centre(dashboard("ana.silva"));

        tap(centre, "ann");

        Intent open = shadowOf(centre).getNextStartedActivity();
        Activity announcements = Robolectric.buildActivity(AnnouncementActivity1.class, open).setup().get();
        assertEquals(2, ((TabLayout) announcements.findViewById(R.id.tabs)).getTabCount());
        assertNotNull(announcements.findViewById(R.id.ann_list));
    }

    @Test
    public void theDashboardBadgesCountTheUnreadUntilOpenedAndAPushBringsNewOnes() throws Exception {
        Activity home = dashboard("ana.silva");
        TextView ann = (TextView) home.findViewById(R.id.dash_badge_ann);
        TextView events = (TextView) home.findViewById(R.id.dash_badge_events);
        assertEquals(View.VISIBLE, ann.getVisibility());
        assertEquals("1", ann.getText().toString());
        // INVISIBLE, not GONE, while the user has no unread events.
        assertEquals(View.INVISIBLE, events.getVisibility());

        tap(centre(home), "ann");
        // Opening the row hides the dashboard badge at once, while the read mark reaches the
        // server later, hence the wait.
        assertEquals(View.INVISIBLE, ann.getVisibility());
        JSONObject read = data("notifications").getJSONObject(0);
        await(() -> "1".equals(read.optString("read")));

        // The append holds the server object's monitor, so it does not interleave with other code
        // that locks on it.
        synchronized (stub.server) {
            // An unread evt for user l41234, dated now.
            data("notifications").put(new JSONObject().put("id", "10").put("userNC", "l41234").put("category", "evt")
                    .put("itemId", "710").put("parentId", "BIO1201").put("title", "Novo evento").put("text", "Visita de estudo.")
                    .put("date", String.valueOf(System.currentTimeMillis())).put("read", "0"));
        }
        // The push broadcast is limited to this app's package; its evt type must bring the new
        // event's badge up.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.melralor.mooestroevora.PUSH")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("type", "evt"));
        await(() -> events.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theDeviceIsRegisteredAfterLoginAndRemovedAtLogout() throws Exception {
        dashboard("joao.pereira");
        // Registration happens after the login in the background, so the test waits for the server
        // to hold one device.
        await(() -> data("devices").length() == 1);
        JSONObject device = data("devices").getJSONObject(0);
        assertEquals("p2017", device.getString("userNC"));
        assertEquals("professor", device.getString("profile"));

        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_logout_button).performClick();
        // Confirms the logout dialog; removal of the device follows asynchronously.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> data("devices").length() == 0);
    }
}
