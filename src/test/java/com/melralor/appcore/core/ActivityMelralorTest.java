/*
 * Replaces the application's analytics hook with a recorder of "screen profile" strings and opens
 * three screens, checking that each reports exactly one entry, in order.
 */
package com.melralor.appcore.core;

import static org.junit.Assert.assertEquals;

import com.melralor.mooestroevora.home.HomeActivity;
import com.melralor.mooestroevora.publicinfo.PublicInfoActivity;
import com.melralor.mooestroevora.publicinfo.WelcomeActivity;
import com.melralor.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityMelralorTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void eachScreenShownIsReportedWithTheUsersProfile() throws Exception {
        List<String> sent = new ArrayList<>();
        // Assigned before any activity is built, so the first screen's report is caught.
        MelralorApplication.getInstance().melralorAnalytics = (activity, screen, profile) -> sent.add(screen + " " + profile);

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Robolectric.buildActivity(PublicInfoActivity.class).setup();
        // The login between the second and third screen is what changes the profile in the third
        // entry from public to alumni.
        stub.loginAs("rita.costa");
        Robolectric.buildActivity(HomeActivity.class).setup();

        assertEquals(Arrays.asList("WELCOME public", "PUBLIC DASHBOARD public", "DASHBOARD alumni"), sent);
    }
}
