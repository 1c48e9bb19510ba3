/*
 * Robolectric tests of a course's assignments, reached as a student through the course list and
 * its assignments tile. The shared helper logs in, opens the assignments screen, pulls the list,
 * checks it has two rows and clicks the first. Both tests then read from that one activity. One
 * checks the detail fields shown, and the other checks that the schedule menu item starts a
 * calendar edit intent carrying the assignment's begin and end times, its title and an all-day
 * flag of false.
 */
package com.melralor.mooestroevora.assignment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.testing.CourseScreens;
import com.melralor.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class AssignmentJobsTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /** The first assignment of Genética, opened from the course's assignments tile. */
    private Activity assignment() throws Exception {
        stub.loginAs("ana.silva");
        Activity assignments = CourseScreens.tile(CourseScreens.courses("com.melralor.dashStudent", "Genética"),
                "Genética", R.id.coursedetail_task_btn);
        CourseScreens.pull(assignments);
        ListView list = assignments.findViewById(R.id.task_list);
        // Checking the count before the click makes a failed load show up here rather than as a
        // click on a missing row.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // The detail views are looked up in the same activity that showed the list, so that
        // activity is what the tests query.
        return assignments;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aStudentSeesTheAssignmentsOfACourseAndOneAssignment() throws Exception {
        Activity assignment = assignment();

        assertEquals("Relatório: cruzamentos em Drosophila", text(assignment, R.id.task_title));
        assertEquals("Nov. 10, 25", text(assignment, R.id.task_date_start));
        assertEquals("09:00", text(assignment, R.id.task_time_start));
        assertEquals("Nov. 24, 25", text(assignment, R.id.task_date_end));
        assertEquals("23:59", text(assignment, R.id.task_time_end));
    }

    @Test
    public void anAssignmentGoesToTheCalendarWithItsTimes() throws Exception {
        Activity assignment = assignment();

        shadowOf(assignment).clickMenuItem(R.id.menu_task_schedule);

        Intent edit = shadowOf(assignment).getNextStartedActivity();
        // Expected instants are parsed in the default time zone. For example, 10-11-2025 09:00 is
        // the start that the detail screen shows as Nov. 10, 25 and 09:00.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("vnd.android.cursor.item/event", edit.getType());
        // A default of 0 means a missing extra fails against the parsed time.
        assertEquals(format.parse("10-11-2025 09:00").getTime(), edit.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(format.parse("24-11-2025 23:59").getTime(), edit.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        // A default of true means the check fails if the extra is missing, not only if it is true.
        assertFalse(edit.getBooleanExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true));
        assertEquals("Relatório: cruzamentos em Drosophila", edit.getStringExtra(CalendarContract.Events.TITLE));
    }
}
