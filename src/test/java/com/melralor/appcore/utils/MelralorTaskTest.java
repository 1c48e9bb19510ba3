/*
 * Checks MelralorTask's paths against the server of StubServerRule: an answer that reaches the
 * task's callback and ends in saved preferences, a 401 that is retried after the daily login, a
 * refused daily login that ends the session, and a connection failure that reaches the error
 * callback.
 */
package com.melralor.appcore.utils;

import static com.melralor.testing.StubServerRule.await;
import static com.melralor.testing.StubServerRule.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.melralor.appcore.R;
import com.melralor.appcore.core.DeviceConfig;
import com.melralor.appcore.notification.NotificationActivity;
import com.melralor.testing.StubServerRule;
import com.melralor.zubron.exception.MelralorException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MelralorTaskTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Writes the preferences a finished login leaves, with the daily login stamped now, so tasks
     * run as this user.
     */
    private static void loggedInAs(String username, String password) {
        prefs().edit().putBoolean("login", true).putString("username", username).putString("password", password)
                .putString("roleId", "2").putString("profile", "student").putString("userNC", "l41234")
                .putLong("dailyLogin", System.currentTimeMillis()).commit();
    }

    @Test
    public void anOkAnswerReachesTheTaskCallback() {
        new DeviceConfig().syncDeviceConfig(true, RuntimeEnvironment.getApplication());

        // The device config answer is stored in the preferences, so its arrival is waited for
        // there.
        await(() -> prefs().contains("urls"));
        assertTrue(prefs().getString("urls", "").contains("portal"));
        assertTrue(prefs().getLong("secondsToChangeBackground", 0) > 0);
    }

    @Test
    public void aRequestWhoseSessionExpiredRunsAgainAfterTheDailyLogin() {
        loggedInAs("ana.silva", "aluna2024");
        long before = prefs().getLong("dailyLogin", 0);

        // No session cookie yet: the notification sync answers 401, is kept, the daily login runs
        // and the sync runs again.
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.notification_list);

        // The list fills only once the retried sync has answered.
        await(() -> list.getAdapter().getCount() > 0);
        assertTrue(prefs().getLong("dailyLogin", 0) >= before);
        assertTrue(prefs().getBoolean("login", false));
    }

    @Test
    public void aRefusedDailyLoginEndsTheSession() {
        loggedInAs("ana.silva", "wrong");
        // A zero stamp makes the daily login due at once, and the wrong password makes the server
        // refuse it.
        prefs().edit().putLong("dailyLogin", 0).commit();

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();

        await(() -> !prefs().getBoolean("login", true));
        assertTrue(prefs().getBoolean("showAlertDaily", false));
        // After the session ends the splash screen is started from the open activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.melralor.mooestroevora.app.SplashScreen", next.getComponent().getClassName());
    }

    @Test
    public void aNetworkFailureReachesTheErrorPath() {
        // Points the task at a local port expected to refuse the connection, so the request fails
        // before any HTTP status.
        RuntimeEnvironment.getApplication().getSharedPreferences("server", Context.MODE_PRIVATE).edit()
                .putString("server", "http://127.0.0.1:1").commit();
        final Object[] error = new Object[1];
        // Only callMashup is exercised; both callbacks write error[0], the success one the marker
        // "answered".
        MelralorTask task = new MelralorTask(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean executeTask(String action, String operation, HashMap<String, Object> params) {
                return callMashup(operation, params);
            }

            @Override
            public void mashupFinishedWithError(Object e) throws MelralorException {
                error[0] = e;
            }

            @Override
            public void mashupFinishedWithResponse(Object raw) throws MelralorException {
                error[0] = "answered";
            }
        };

        // true means the call was started; the failure then must arrive through
        // mashupFinishedWithError, the only override that records something other than "answered".
        assertTrue(task.executeTask("x", "deviceGetConfig", new HashMap<String, Object>()));
        await(() -> error[0] != null);
        assertNotNull(error[0]);
        assertFalse("answered".equals(error[0]));
    }
}
