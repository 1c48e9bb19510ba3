package com.melralor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.course.CourseActivity;
import com.melralor.mooestroevora.course.model.CourseVO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * Opens the course screens as a user reaches them: the course list as a dashboard's courses tile
 * opens it, a course from it, and the activity one of the course's tiles starts.
 */
public final class CourseScreens {

    private CourseScreens() {
    }

    /** Starts the activity an intent names and lets its first calls finish. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            StubServerRule.settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The course list as the dashboard with that key opens it, once it shows the named course. */
    public static Activity courses(String dashKey, String courseName) {
        HashMap<String, Object> content = new HashMap<>();
        content.put("com.melralor.type", "TYPE_DASH");
        content.put("com.melralor.key", dashKey);
        Activity courses = start(new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class)
                .putExtra("com.melralor.content", content));
        StubServerRule.await(() -> position(courses, courseName) >= 0);
        return courses;
    }

    /** Taps the named course in the course list. */
    public static void open(Activity courses, String courseName) {
        ListView list = courses.findViewById(R.id.course_list);
        shadowOf(list).performItemClick(position(courses, courseName));
        StubServerRule.settle();
    }

    /** Opens the named course and taps the tile; returns the activity the tile starts. */
    public static Activity tile(Activity courses, String courseName, int tileId) {
        open(courses, courseName);
        courses.findViewById(tileId).performClick();
        return start(shadowOf(courses).getNextStartedActivity());
    }

    /** Pulls the screen's list down (a forced refresh) and lets the call finish. */
    public static void pull(Activity activity) {
        ((SwipeRefreshLayout.OnRefreshListener) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.main_container)).onRefresh();
        StubServerRule.settle();
    }

    private static int position(Activity courses, String courseName) {
        ListView list = courses.findViewById(R.id.course_list);
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (courseName.equals(((CourseVO) list.getAdapter().getItem(i)).getCourseName())) {
                return i;
            }
        }
        return -1;
    }
}
