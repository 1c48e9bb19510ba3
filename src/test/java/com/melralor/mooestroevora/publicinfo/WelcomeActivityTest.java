/*
 * Checks the first-run path: the launch shows the welcome pages second, their login button opens
 * the public screen, and a later launch skips the welcome pages.
 */
package com.melralor.mooestroevora.publicinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.app.Start;
import com.melralor.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void theWelcomePagesLeadToThePublicScreensWhichOpenDirectlyAfterwards() {
        // Index 1 is the screen shown right after the first activity of the launch.
        Activity welcome = Start.launch().get(1);
        assertEquals(WelcomeActivity.class, welcome.getClass());

        ((ViewPager) welcome.findViewById(R.id.welcome_container)).setCurrentItem(1);
        welcome.findViewById(R.id.welcome_login).performClick();
        assertEquals(PublicInfoActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // A second launch in the same test goes straight to the public screen, so having passed
        // through the welcome pages is remembered.
        assertEquals(PublicInfoActivity.class, Start.launch().get(1).getClass());
    }
}
