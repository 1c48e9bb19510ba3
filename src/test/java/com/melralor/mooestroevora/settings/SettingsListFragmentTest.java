/*
 * Walks the logout flow end to end. A student opens settings from the dashboard, cancels the
 * logout confirmation, then confirms it, after which the login flag is cleared and the stored user
 * becomes public. The dashboard then receives the settings result and starts the splash screen,
 * which leads to the welcome pages. Logging in again through the form brings back the student
 * dashboard from the same stub server. After each dialog click the main looper is idled so the
 * posted work runs before preferences are read.
 */
package com.melralor.mooestroevora.settings;

import static com.melralor.testing.StubServerRule.prefs;
import static com.melralor.testing.StubServerRule.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.app.SplashScreen;
import com.melralor.mooestroevora.home.DashboardStudentFragment;
import com.melralor.mooestroevora.home.HomeActivity;
import com.melralor.mooestroevora.publicinfo.PublicInfoActivity;
import com.melralor.mooestroevora.publicinfo.WelcomeActivity;
import com.melralor.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsListFragmentTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void loggingOutEndsTheSessionAndGoesBackToThePublicScreens() throws Exception {
        stub.loginAs("ana.silva");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.dash_settings_btn).performClick();
        Intent toSettings = shadowOf(home).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();

        settings.findViewById(R.id.settings_logout_button).performClick();
        // Lets the work started by the first click finish before the latest dialog is read.
        settle();
        // The negative button cancels, so the session stays logged in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getBoolean("login", false));

        settings.findViewById(R.id.settings_logout_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().getBoolean("login", false));
        // After logout the stored user key is the public one.
        assertEquals("public", prefs().getString("userNC", ""));

        // The settings result is handed to the dashboard by hand, because separate Robolectric
        // activities do not pass results to each other. The dashboard answers by starting the
        // splash screen.
        shadowOf(home).receiveResult(toSettings, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        Intent splash = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        SplashScreen start = Robolectric.buildActivity(SplashScreen.class, splash).setup().get();
        // Advances the main looper by 200 ms so the splash screen's delayed start of the next
        // screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent welcome = shadowOf(start).getNextStartedActivity();
        // With the session ended, the splash screen leads to the welcome pages.
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        // Logging in again through the form reaches the same server.
        WelcomeActivity pages = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        pages.findViewById(R.id.welcome_login).performClick();
        // The public screen is built from the intent that the welcome login button started.
        home = stub.logInThroughForm(Robolectric.buildActivity(PublicInfoActivity.class,
                shadowOf(pages).getNextStartedActivity()).setup().get(), "ana.silva");
        assertEquals(DashboardStudentFragment.class, home.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass());
    }
}
