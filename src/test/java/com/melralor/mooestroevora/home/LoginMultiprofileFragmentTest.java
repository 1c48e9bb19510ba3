/*
 * Robolectric tests of the profile chooser shown to a user with two profiles. The first test picks
 * the student profile and checks the stored role, the user data and the student dashboard. It then
 * goes through settings back to the chooser, picks the professor profile and hands the chooser's
 * result back to settings. It follows the settings restart to a professor dashboard whose badge
 * and notification centre hold that profile's one notification. The second test picks a profile
 * and recreates the chooser right away, expecting the choice to be stored and the chooser to be
 * shown again.
 */
package com.melralor.mooestroevora.home;

import static com.melralor.testing.StubServerRule.await;
import static com.melralor.testing.StubServerRule.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.notification.NotificationActivity;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.settings.SettingsActivity;
import com.melralor.testing.StubServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LoginMultiprofileFragmentTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void aTwoProfileUserChoosesAfterLoginAndSwitchesFromSettings() throws Exception {
        stub.loginAs("miguel.santos");
        HomeActivity chooser = Robolectric.buildActivity(HomeActivity.class).setup().get();
        chooser.findViewById(R.id.multiprofile_student).performClick();
        // Choosing a profile ends with the chooser finishing, so the test waits for that before
        // reading the stored values.
        await(chooser::isFinishing);

        assertEquals("2", prefs().getString("roleId", ""));
        // The stored user data must be the student profile's, checked by its student number field.
        assertEquals("45120", new JSONObject(prefs().getString("userData", "")).getString("numeroAluno"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
        assertEquals(DashboardStudentFragment.class, home.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass());

        home.findViewById(R.id.dash_settings_btn).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) settings.findViewById(R.id.settings_list);
        // Select profile is the last settings row, so its index is the count minus one.
        int selectProfile = rows.getAdapter().getCount() - 1;
        // A real row view is built so the click reaches the list's item click listener with a
        // view.
        rows.performItemClick(rows.getAdapter().getView(selectProfile, null, rows), selectProfile, selectProfile);

        Intent toChooser = shadowOf(settings).getNextStartedActivity();
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, toChooser).setup().get();
        again.findViewById(R.id.multiprofile_professor).performClick();
        await(again::isFinishing);
        // Settings started the chooser for a result, so the chooser's result code and intent are
        // handed back by hand for settings to act on.
        shadowOf(settings).receiveResult(toChooser, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());

        assertEquals("1", prefs().getString("roleId", ""));
        assertEquals("professor", prefs().getString("profile", ""));
        // Settings answers that result by starting the home screen again, which must now show the
        // professor dashboard.
        Intent restart = shadowOf(settings).getNextStartedActivity();
        home = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        assertEquals(DashboardProfessorFragment.class, home.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass());
        // The professor's own notification is fetched for the new profile: on the badge and in the centre.
        TextView messages = (TextView) home.findViewById(R.id.dash_badge_msg);
        // The badge value comes from a load, so the test waits for it to read 1 before checking it
        // is visible.
        await(() -> "1".equals(messages.getText().toString()));
        assertEquals(View.VISIBLE, messages.getVisibility());
        home.findViewById(R.id.dash_notif_btn).performClick();
        NotificationActivity centre = Robolectric.buildActivity(NotificationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) centre.findViewById(R.id.notification_list);
        assertEquals(1, list.getAdapter().getCount());
        // Adapter items are hash maps, and the single notification must have the msg category.
        assertEquals("msg", ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("category"));
    }

    @Test
    public void aProfileChosenJustBeforeTheScreenTurnsIsKeptAndOfferedAgain() throws Exception {
        stub.loginAs("miguel.santos");
        ActivityController<HomeActivity> chooser = Robolectric.buildActivity(HomeActivity.class).setup();
        chooser.get().findViewById(R.id.multiprofile_student).performClick();
        // Recreating right after the click checks a choice made just before a configuration
        // change.
        chooser.recreate();

        await(() -> "2".equals(prefs().getString("roleId", "")));
        StubServerRule.settle();
        // After recreation, the main container holds the chooser again, not a dashboard.
        assertEquals(LoginMultiprofileFragment.class,
                chooser.get().getSupportFragmentManager().findFragmentById(R.id.main_container).getClass());
    }
}
