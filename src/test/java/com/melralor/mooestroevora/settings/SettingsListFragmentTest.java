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
import com.melralor.mooestroevora.home.HomeActivity;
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
        settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getBoolean("login", false));

        settings.findViewById(R.id.settings_logout_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().getBoolean("login", false));
        assertEquals("public", prefs().getString("userNC", ""));
        // The logout clears every preference, the test's server address too: put it back.
        prefs().edit().putString("server", stub.server.url()).commit();

        shadowOf(home).receiveResult(toSettings, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        Intent splash = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
        SplashScreen start = Robolectric.buildActivity(SplashScreen.class, splash).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
