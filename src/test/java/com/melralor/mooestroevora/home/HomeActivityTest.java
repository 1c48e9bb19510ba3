/*
 * Robolectric tests of the daily re-login. The stored dailyLogin time is set 25 hours back, and
 * then both a fresh start and a resumed home screen must log in again. The tests see this as a
 * newer dailyLogin time.
 */
package com.melralor.mooestroevora.home;

import static com.melralor.testing.StubServerRule.await;
import static com.melralor.testing.StubServerRule.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melralor.appcore.core.DailyLogin;
import com.melralor.mooestroevora.app.Start;
import com.melralor.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void aDayAfterTheLoginTheStartLogsInAgain() throws Exception {
        stub.loginAs("joao.pereira");
        // 25 hours puts the stored time more than a day back, clear of the edge at exactly 24.
        long yesterday = System.currentTimeMillis() - 25 * 3600 * 1000L;
        prefs().edit().putLong("dailyLogin", yesterday).commit();

        List<Activity> shown = Start.launch();

        // Index 1 is the screen after the splash, and with a stored login it must be the home
        // screen.
        assertEquals(HomeActivity.class, shown.get(1).getClass());
        await(() -> prefs().getLong("dailyLogin", 0) > yesterday);
        assertTrue(prefs().getBoolean("login", false));
    }

    @Test
    public void aResumeADayAfterTheLastLoginLogsInAgain() throws Exception {
        stub.loginAs("joao.pereira");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        StubServerRule.settle();
        // Waiting until no daily login is running keeps the setup's own login from overwriting the
        // backdated time.
        await(() -> !DailyLogin.isRefreshing);
        long yesterday = System.currentTimeMillis() - 25 * 3600 * 1000L;
        prefs().edit().putLong("dailyLogin", yesterday).commit();

        // Only a pause and resume happen, so any new login must come from the resume.
        home.pause().resume();

        await(() -> prefs().getLong("dailyLogin", 0) > yesterday);
        // The server's record of the last light login must carry the same user name.
        assertEquals("joao.pereira", stub.server.lastParams("authLoginLightClient").getString("username"));
    }
}
