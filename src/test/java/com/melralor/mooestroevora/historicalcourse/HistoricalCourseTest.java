/*
 * Robolectric tests of the academic record screen. Each test starts it with the intent fired by
 * the student dashboard's record button, after the cached record is cleared. One test waits for
 * five rows and checks their view types, which give group rows over grade rows. One recreates the
 * screen and expects a single list fragment. One selects the summary option and checks the summary
 * fields stored in the model under a key ending in INFO.
 */
package com.melralor.mooestroevora.historicalcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.historicalcourse.model.HistoricalCourseInfoVO;
import com.melralor.mooestroevora.historicalcourse.model.HistoricalCourseModel;
import com.melralor.mooestroevora.home.HomeActivity;
import com.melralor.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class HistoricalCourseTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void theAcademicRecordTileListsTheGradesUnderTheirGroupRows() throws Exception {
        Robolectric.buildActivity(HistoricalCourseActivity.class, fromTheDashboard()).setup();

        // The adapter comes from a static field, so it is the one set by the activity just built.
        HistoricalCourseAdapter list = HistoricalCourseListFragment.mAdapter;
        StubServerRule.await(() -> list.getCount() == 5);
        // The view type is the row level: 0 and 1 are the two group rows and 2 marks the three
        // grade rows, so row 4 is the last grade.
        int[] levels = {0, 1, 2, 2, 2};
        for (int i = 0; i < levels.length; i++) {
            assertEquals(levels[i], list.getItemViewType(i));
        }
        assertEquals("Ecologia", list.getItem(4).getCourseName());
        assertEquals("17", list.getItem(4).getFinalGrade());
    }

    @Test
    public void aRotatedRecordScreenKeepsOneList() throws Exception {
        ActivityController<HistoricalCourseActivity> screen = Robolectric.buildActivity(HistoricalCourseActivity.class, fromTheDashboard()).setup();
        StubServerRule.settle();

        screen.recreate();

        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof HistoricalCourseListFragment).count());
    }

    @Test
    public void theAcademicSummaryOptionLoadsTheSummary() throws Exception {
        ActivityController<HistoricalCourseActivity> screen = Robolectric.buildActivity(HistoricalCourseActivity.class, fromTheDashboard()).setup();
        StubServerRule.settle();
        // The summary must be absent before the option is chosen, so its later presence shows the
        // option loaded it.
        assertNull(HistoricalCourseModel.getInstance().getHistoricalCourseInfo("com.melralor.dashStudentINFO"));

        // The menu item goes straight to the fragment as a RoboMenuItem, without the toolbar menu.
        screen.get().getSupportFragmentManager().findFragmentById(R.id.main_container)
                .onOptionsItemSelected(new RoboMenuItem(R.id.menu_historical_detail));
        StubServerRule.await(() -> HistoricalCourseModel.getInstance().getHistoricalCourseInfo("com.melralor.dashStudentINFO") != null);

        HistoricalCourseInfoVO info = HistoricalCourseModel.getInstance().getHistoricalCourseInfo("com.melralor.dashStudentINFO");
        assertEquals("Licenciatura em Biologia", info.getCarrer());
        // Values are compared as the formatted strings held in the model, with comma decimals and
        // a percent sign.
        assertEquals("15,00", info.getCarrerAverage());
        assertEquals("3", info.getApprovedCourses());
        assertEquals("10%", info.getCurriculumProgress());
    }

    private Intent fromTheDashboard() throws Exception {
        // Clearing the model first keeps data from earlier tests out of both the list and the
        // summary check.
        HistoricalCourseModel.getInstance().removeModel();
        stub.loginAs("ana.silva");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.dash_historical_course_btn).performClick();
        return shadowOf(home).getNextStartedActivity();
    }
}
