/*
 * Exercises the login form on the public screen. It checks that each user role reaches its own
 * dashboard fragment, that blank fields and wrong credentials are reported without logging in, and
 * that the how-to-login help is fetched from the server or refused. loginScreen() builds the
 * public activity and taps its login row. logIn() fills both fields and presses the button, so one
 * test can call it several times on the same screen.
 */
package com.melralor.mooestroevora.publicinfo;

import static com.melralor.testing.StubServerRule.await;
import static com.melralor.testing.StubServerRule.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.home.DashboardProfessorFragment;
import com.melralor.mooestroevora.home.DashboardStaffFragment;
import com.melralor.mooestroevora.home.DashboardStudentFragment;
import com.melralor.mooestroevora.home.HomeActivity;
import com.melralor.testing.StubServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /** The public dashboard with its login row tapped. */
    private static PublicInfoActivity loginScreen() {
        // setup() brings the activity to the resumed state, so the login row is laid out and can
        // be clicked.
        PublicInfoActivity activity = Robolectric.buildActivity(PublicInfoActivity.class).setup().get();
        activity.findViewById(R.id.minidash_login).performClick();
        return activity;
    }

    private static void logIn(Activity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.username_edit_text)).setText(username);
        ((EditText) activity.findViewById(R.id.password_edit_text)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void aStudentAProfessorAndStaffEachReachTheirDashboard() throws Exception {
        // Each row pairs a stub user name with the dashboard fragment class expected for that
        // user's role.
        Object[][] dashboards = {{"ana.silva", DashboardStudentFragment.class},
                {"joao.pereira", DashboardProfessorFragment.class}, {"rita.costa", DashboardStaffFragment.class}};
        for (Object[] dashboard : dashboards) {
            JSONObject user = stub.user((String) dashboard[0]);
            // A fresh public screen is built for each user. logInThroughForm returns the home
            // activity reached after the form login.
            HomeActivity home = stub.logInThroughForm(Robolectric.buildActivity(PublicInfoActivity.class).setup().get(),
                    user.getString("username"));
            assertEquals(dashboard[1], home.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass());
            // The dashboard's name field shows the name stored for that user on the stub server.
            assertEquals(user.getString("name"), ((TextView) home.findViewById(R.id.dash_name)).getText().toString());
        }
    }

    @Test
    public void emptyFieldsAndWrongCredentialsAreTold() {
        PublicInfoActivity activity = loginScreen();

        // A password of spaces only counts as empty and raises the fields alert.
        logIn(activity, "ana.silva", "  ");
        assertEquals(activity.getString(R.string.login_alert_user_and_pass),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        logIn(activity, "ana.silva", "errada");
        // The wrong-credentials answer arrives asynchronously, so the test waits for a toast
        // before reading it.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Nome de utilizador ou palavra-passe incorretos.", ShadowToast.getTextOfLatestToast());
        // The login flag in preferences stays false and the login screen stays open.
        assertFalse(prefs().getBoolean("login", false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void howToLogInShowsTheServersHelpOrItsRefusal() throws Exception {
        PublicInfoActivity activity = loginScreen();

        activity.findViewById(R.id.howtologin_btn).performClick();
        // The help text view only exists once the help is shown, so its presence marks the
        // server's answer.
        await(() -> activity.findViewById(R.id.howtologin_text_view) != null);
        assertEquals(stub.server.data().getString("loginHelp"),
                ((TextView) activity.findViewById(R.id.howtologin_text_view)).getText().toString());

        // The image on the help view goes back to the form, and the test waits for the help button
        // before pressing it again.
        activity.findViewById(R.id.how_to_login_img).performClick();
        await(() -> activity.findViewById(R.id.howtologin_btn) != null);
        // With the help text removed from the stub data, the server refuses the next help request.
        stub.server.data().remove("loginHelp");
        activity.findViewById(R.id.howtologin_btn).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("A ajuda de acesso não está disponível.", ShadowToast.getTextOfLatestToast());
        // After the refusal the form, with its login button, is still on screen.
        assertNotNull(activity.findViewById(R.id.login_btn));
    }
}
