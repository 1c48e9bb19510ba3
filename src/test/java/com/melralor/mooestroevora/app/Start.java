/*
 * Launches the app from its manifest launcher intent under Robolectric and prints a text
 * description of each screen reached. launch follows the chain of activities, each taken from the
 * intent the previous one started. start builds each activity and lets the main looper and the
 * stub server settle. describe walks the window's views through tree and adds the visible
 * action-bar menu items. run installs MicroSDService before launching, with the stub rule active
 * around it.
 */
package com.melralor.mooestroevora.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melralor.stub.MicroSDService;
import com.melralor.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (the host's part): runs the stub server, launches the manifest's launcher activity
 * under Robolectric, follows each activity it starts and prints what each shows.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * JUnit applies this public rule around run, so the stub server answers while the screens
     * load.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void run() {
        MicroSDService.install();
        for (Activity activity : launch()) {
            System.out.println(describe(activity));
        }
    }

    /** Starts the launcher activity and each activity started after it; returns them in order. */
    public static List<Activity> launch() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        List<Activity> shown = new ArrayList<>();
        // Stops when an activity starts nothing or after 10 activities, so a chain that keeps
        // redirecting still ends.
        while (intent != null && shown.size() < 10) {
            Activity activity = start(intent);
            shown.add(activity);
            // Only the first intent the activity recorded is followed.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return shown;
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // The class comes from the intent's component, so an intent without an explicit
            // component fails here with a NullPointerException.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Advances the main looper by 500 ms of virtual time, so posts delayed by up to that
            // long run before the next started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            StubServerRule.settle();
            return activity;
        } catch (ClassNotFoundException e) {
            // A missing class becomes an unchecked exception, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** The activity's title, its visible views (class, id, text) and its action-bar menu items. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle() + "\n");
        tree(activity.getWindow().getDecorView(), 0, out);
        // The menu is listed only when the bar is a support Toolbar; any other bar is left out.
        View bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        if (bar instanceof Toolbar) {
            Menu menu = ((Toolbar) bar).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) out.append("  menu: ").append(menu.getItem(i).getTitle()).append('\n');
            }
        }
        return out.toString();
    }

    private static void tree(View view, int depth, StringBuilder out) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for ids that are not in the resources, such as
                // generated ones, and then the raw number is printed instead.
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0
                ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Views without an id or text are not printed, but their children still are, indented one
        // step deeper per level.
        if (!id.isEmpty() || !text.isEmpty()) {
            out.append("  ".repeat(depth + 1)).append(view.getClass().getSimpleName()).append(id).append(text).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tree(((ViewGroup) view).getChildAt(i), depth + 1, out);
            }
        }
    }
}
