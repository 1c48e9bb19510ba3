/*
 * Checks the lesson summary list of a course, reached through the shared CourseScreens helpers:
 * courses opens the student's course list, tile opens a course and taps its summary button, and
 * pull runs a refresh of the list. Besides the list-then-detail flow, it checks that a load with
 * an empty answer still lets the next pull finish its refresh, and that destroying the summary
 * screen clears the fragment's static activity and adapter fields.
 */
package com.melralor.mooestroevora.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.testing.CourseScreens;
import com.melralor.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SummaryListTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void aStudentSeesTheLessonSummariesOfACourseAndOneSummary() throws Exception {
        stub.loginAs("ana.silva");
        Activity summaries = CourseScreens.tile(CourseScreens.courses("com.melralor.dashStudent", "Genética"),
                "Genética", R.id.coursedetail_summary_btn);
        CourseScreens.pull(summaries);
        ListView list = summaries.findViewById(R.id.summary_list);
        assertEquals(3, list.getAdapter().getCount());

        // Position 1 is the second row; the title and date views are then looked up in the same
        // activity, so the detail opens there.
        shadowOf(list).performItemClick(1);

        assertEquals("Aula 2 - Leis de Mendel", ((TextView) summaries.findViewById(R.id.summary_title)).getText().toString());
        assertEquals("2025-09-29 10:00", ((TextView) summaries.findViewById(R.id.summary_datetime)).getText().toString());
    }

    @Test
    public void aLoadWithNoMashupAnswerDoesNotBlockTheNextPull() throws Exception {
        stub.loginAs("ana.silva");
        Activity summaries = CourseScreens.tile(CourseScreens.courses("com.melralor.dashStudent", "Genética"),
                "Genética", R.id.coursedetail_summary_btn);
        // withEmptyAnswers wraps only this one pull, so the pull after it gets the normal stub
        // data.
        stub.withEmptyAnswers(() -> CourseScreens.pull(summaries));

        CourseScreens.pull(summaries);
        // mSwipeRefreshLayout is static and read from the class; it must be idle after the good
        // pull even though the empty pull ran first.
        assertFalse(SummaryListFragment.mSwipeRefreshLayout.isRefreshing());
        assertEquals(3, ((ListView) summaries.findViewById(R.id.summary_list)).getAdapter().getCount());
    }

    @Test
    public void aClosedSummaryScreenIsNotKeptByTheListsStaticFields() throws Exception {
        stub.loginAs("ana.silva");
        Activity courses = CourseScreens.courses("com.melralor.dashStudent", "Genética");
        CourseScreens.open(courses, "Genética");
        courses.findViewById(R.id.coursedetail_summary_btn).performClick();
        Intent intent = shadowOf(courses).getNextStartedActivity();
        // The controller runs pause, stop and destroy back to back, and settle follows so the
        // checks run only once any outstanding load has been handled.
        Robolectric.buildActivity(SummaryActivity.class, intent).setup().pause().stop().destroy();
        StubServerRule.settle();

        assertNull(SummaryListFragment.activity);
        assertNull(SummaryListFragment.mAdapter);
    }
}
