/*
 * Tests the student's timetable list. Each test opens it from the student dashboard after clearing
 * the cached schedule model, then waits until the shared adapter holds the two timetables from the
 * stub data. Tapping a row opens its document with an ACTION_VIEW intent. Other tests cover a row
 * whose link is empty and a refresh that finds no timetables.
 */
package com.melralor.mooestroevora.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.home.HomeActivity;
import com.melralor.mooestroevora.schedule.model.ScheduleModel;
import com.melralor.testing.StubServerRule;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private Activity activity;

    @Before
    public void openFromTheStudentDashboard() throws Exception {
        // Clears the singleton model so that the screen loads from the stub server and not from an
        // earlier test's cache.
        ScheduleModel.getInstance().removeModel();
        stub.loginAs("ana.silva");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.dash_schedule_btn).performClick();
        activity = Robolectric.buildActivity(ScheduleActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Two rows, one per timetable in the stub data. Item 1 is the second semester.
        StubServerRule.await(() -> ScheduleListFragment.mAdapter.getCount() == 2);
    }

    @Test
    public void aTapOnATimetableOpensItsDocument() {
        assertEquals("2.º semestre", ScheduleListFragment.mAdapter.getItem(1).getSemester());

        shadowOf((ListView) activity.findViewById(R.id.schedule_list)).performItemClick(1);

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The intent's data is the row's link exactly as stored in the stub data.
        assertEquals("https://horarios.univ.example/2024-2025/s2/l41234.pdf", view.getDataString());
    }

    @Test
    public void aTapOnATimetableWithoutALinkOpensNothing() throws Exception {
        // The second timetable's link is blanked, and the refresh reloads the list with it. settle
        // waits for that load to end.
        stub.server.data().getJSONArray("schedules").getJSONObject(1).put("link", "");
        ((ScheduleListFragment) ((ScheduleActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.main_container)).onRefresh();
        StubServerRule.settle();

        shadowOf((ListView) activity.findViewById(R.id.schedule_list)).performItemClick(1);

        // A row with an empty link starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRefreshThatFindsNoTimetableEmptiesTheList() throws Exception {
        // An empty schedules array makes the next refresh return no timetables.
        stub.server.data().put("schedules", new JSONArray());

        ((ScheduleListFragment) ((ScheduleActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.main_container)).onRefresh();

        StubServerRule.await(() -> ScheduleListFragment.mAdapter.getCount() == 0);
        // With no rows the empty-state view is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.schedule_empty).getVisibility());
    }
}
