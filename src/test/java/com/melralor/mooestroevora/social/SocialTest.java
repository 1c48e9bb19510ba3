/*
 * Drives the social screen under Robolectric against the stub server. A dashboard tile click only
 * records a start request, so the helper builds the social activity from that intent and polls its
 * list until the stub's three posts load. The public info screen and the logged-in home dashboard
 * both reach the same screen through that helper. Tapping the first post must start the in-app web
 * view with that post's link.
 */
package com.melralor.mooestroevora.social;

import static com.melralor.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.home.HomeActivity;
import com.melralor.mooestroevora.publicinfo.PublicInfoActivity;
import com.melralor.mooestroevora.social.model.SocialVO;
import com.melralor.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /** Taps the dashboard's tile and returns the social screen's list once the posts show, newest first. */
    private static ListView open(Activity dashboard, int tile) {
        dashboard.findViewById(tile).performClick();
        // The click only queues the start request in the dashboard's shadow, so the activity is
        // built by hand from that intent to carry its extras into the social screen.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        SocialActivity social = Robolectric.buildActivity(SocialActivity.class, intent).setup().get();
        ListView list = (ListView) social.findViewById(R.id.social_list);
        // The posts arrive asynchronously, so the count is polled; three is the stub's post count,
        // and the network of item 0 checks the ordering.
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("Instagram", ((SocialVO) list.getAdapter().getItem(0)).getNetwork());
        return list;
    }

    @Test
    public void thePostsShowFromThePublicAndTheLoggedInDashboardsAndAPostOpensItsLink() throws Exception {
        ListView list = open(Robolectric.buildActivity(PublicInfoActivity.class).setup().get(), R.id.minidash_social_img);
        // performItemClick needs a row view, so one is inflated from the adapter for position 0;
        // the list's context is the social activity, whose shadow then holds the web view intent.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent web = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(MelralorWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("https://social.univ.example/ig/88", web.getStringExtra(MelralorWebView.KEY_URL));

        // Logging in before the home dashboard is built makes the second pass go through the
        // logged-in tile id instead of the public one.
        stub.loginAs("ana.silva");
        open(Robolectric.buildActivity(HomeActivity.class).setup().get(), R.id.dash_social_btn);
    }
}
