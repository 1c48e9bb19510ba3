package com.melralor.mooestroevora.historicalcourse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.historicalcourse.model.HistoricalCourseModel;
import com.melralor.mooestroevora.home.HomeActivity;
import com.melralor.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoricalCourseTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void theAcademicRecordTileListsTheGradesUnderTheirGroupRows() throws Exception {
        HistoricalCourseModel.getInstance().removeModel();
        stub.loginAs("ana.silva");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.dash_historical_course_btn).performClick();
        Robolectric.buildActivity(HistoricalCourseActivity.class, shadowOf(home).getNextStartedActivity()).setup();

        HistoricalCourseAdapter list = HistoricalCourseListFragment.mAdapter;
        StubServerRule.await(() -> list.getCount() == 5);
        int[] levels = {0, 1, 2, 2, 2};
        for (int i = 0; i < levels.length; i++) {
            assertEquals(levels[i], list.getItemViewType(i));
        }
        assertEquals("Ecologia", list.getItem(4).getCourseName());
        assertEquals("17", list.getItem(4).getFinalGrade());
    }
}
