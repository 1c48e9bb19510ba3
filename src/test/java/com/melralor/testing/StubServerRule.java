package com.melralor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.DailyLogin;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.home.HomeActivity;
import com.melralor.mooestroevora.publicinfo.PublicInfoActivity;
import com.melralor.stub.MashupServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/**
 * Runs the stub mashup server in-process for one test and points the app at it (pref "server" in
 * the preferences file "server").
 */
public class StubServerRule extends ExternalResource {

    public MashupServer server;

    @Override
    protected void before() throws Throwable {
        // The library's statics outlive a test's application: start each test from none.
        ActivityMelralor.mContext = null;
        DailyLogin.isRefreshing = false;
        server = MashupServer.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("server", Context.MODE_PRIVATE).edit()
                .putString("server", server.url()).commit();
        if (CookieHandler.getDefault() instanceof CookieManager) {
            ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        }
    }

    @Override
    protected void after() {
        // Calls still in flight finish against this server, so no list is left marked as loading.
        settle();
        server.stop();
    }

    /**
     * Leaves the app as a login of that stub user leaves it (the preferences LoginTask writes); the
     * session itself is opened by the first call's 401 and the daily login, as after a restart.
     */
    public void loginAs(String username) throws JSONException {
        JSONObject user = user(username);
        prefs().edit().putBoolean("login", true).putBoolean("firstTime", false)
                .putString("userId", user.getString("userId")).putString("roleId", user.getString("roleId"))
                .putString("userNC", user.getString("userNC")).putString("userToken", user.getString("userToken"))
                .putString("name", user.getString("name")).putString("shortname", user.getString("shortname"))
                .putString("profile", user.getString("profile")).putString("userData", user.get("userData").toString())
                .putString("email", user.getString("email")).putString("username", username)
                .putString("password", user.getString("password")).putString("numMaxList", "20")
                .putBoolean("isMultiprofile", user.getString("roleId").isEmpty())
                .putLong("dailyLogin", System.currentTimeMillis()).commit();
    }

    /** The stub's user with that username. */
    public JSONObject user(String username) throws JSONException {
        JSONArray users = server.data().getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("username").equals(username)) {
                return users.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException(username);
    }

    /**
     * Logs in as that stub user through the public screen's login form, as a user does; returns the
     * dashboard the login opens.
     */
    public HomeActivity logInThroughForm(PublicInfoActivity screen, String username) throws JSONException {
        screen.findViewById(R.id.minidash_login).performClick();
        ((EditText) screen.findViewById(R.id.username_edit_text)).setText(username);
        ((EditText) screen.findViewById(R.id.password_edit_text)).setText(user(username).getString("password"));
        screen.findViewById(R.id.login_btn).performClick();
        await(screen::isFinishing);
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    /**
     * Runs the step with the app pointed at a server that answers every call with HTTP 200 and an
     * empty body (no mashup answer), lets its calls finish, and points the app back at the stub.
     */
    public void withEmptyAnswers(Runnable step) throws IOException {
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        empty.start();
        SharedPreferences address = RuntimeEnvironment.getApplication().getSharedPreferences("server", Context.MODE_PRIVATE);
        address.edit().putString("server", "http://127.0.0.1:" + empty.getAddress().getPort()).commit();
        step.run();
        settle();
        address.edit().putString("server", server.url()).commit();
        empty.stop(0);
    }

    public static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (the calls run on background threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the calls in flight finish. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
