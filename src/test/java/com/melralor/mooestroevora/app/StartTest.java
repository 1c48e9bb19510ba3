/*
 * Robolectric check of a fresh install's launch path. Start.launch returns the activities shown in
 * order, and the splash screen must come first with the welcome activity second.
 */
package com.melralor.mooestroevora.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.melralor.mooestroevora.publicinfo.WelcomeActivity;
import com.melralor.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void aFreshInstallReachesTheWelcomePagesThroughTheSplashScreen() {
        // No login is set up before the launch, which is what makes this a fresh install.
        List<Activity> shown = Start.launch();

        assertEquals(SplashScreen.class, shown.get(0).getClass());
        assertEquals(WelcomeActivity.class, shown.get(1).getClass());
    }
}
