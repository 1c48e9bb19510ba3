/*
 * Checks that the public screen's portal and contact tiles open, in the app's web view activity,
 * the pages named in the device configuration that the stub server returns. pageOf() starts the
 * web view activity from the captured intent and reads the last url its WebView loaded.
 */
package com.melralor.mooestroevora.publicinfo;

import static com.melralor.testing.StubServerRule.await;
import static com.melralor.testing.StubServerRule.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.mooestroevora.R;
import com.melralor.testing.StubServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiniDashFragmentTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void thePortalAndContactTilesOpenThePagesOfTheDeviceConfiguration() throws Exception {
        PublicInfoActivity activity = Robolectric.buildActivity(PublicInfoActivity.class).setup().get();
        // The screen's resume syncs the device configuration, which brings the urls.
        await(() -> prefs().contains("urls"));
        // The expected urls come from the same stub data that the configuration sync reads.
        JSONObject urls = stub.server.data().getJSONObject("deviceConfig").getJSONObject("urls");

        activity.findViewById(R.id.minidash_portal_img).performClick();
        // getNextStartedActivity removes the intent it returns, so the contact click below is read
        // on its own.
        assertEquals(urls.getString("portal"), pageOf(shadowOf(activity).getNextStartedActivity()));

        activity.findViewById(R.id.minidash_contact_img).performClick();
        assertEquals(urls.getString("contactUs"), pageOf(shadowOf(activity).getNextStartedActivity()));
    }

    private static String pageOf(Intent intent) {
        MelralorWebView web = Robolectric.buildActivity(MelralorWebView.class, intent).setup().get();
        // The WebView is cast so that its shadow can report the url it was asked to load.
        return shadowOf((WebView) web.findViewById(R.id.melralor_web_view)).getLastLoadedUrl();
    }
}
