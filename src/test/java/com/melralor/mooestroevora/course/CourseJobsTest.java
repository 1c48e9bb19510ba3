/*
 * Robolectric tests of the course screens for both roles. A student goes from the dashboard's
 * course button to a list grouped by semester, which must hold her courses and not the professor's
 * course, and then opens one course with files and one without. A professor opens a course and,
 * through its careers button, sees the programmes it belongs to. Screens are checked as text from
 * Start.describe, which the assertions expect to hold view ids after # and texts in quotes.
 */
package com.melralor.mooestroevora.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.app.Start;
import com.melralor.mooestroevora.home.HomeActivity;
import com.melralor.testing.CourseScreens;
import com.melralor.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void aStudentSeesHerCoursesBySemesterFromTheDashboardAndOpensOne() throws Exception {
        stub.loginAs("ana.silva");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The dashboard's own loads are allowed to settle before its course button is pressed.
        StubServerRule.settle();
        home.findViewById(R.id.dash_course_btn).performClick();
        Activity courses = CourseScreens.start(shadowOf(home).getNextStartedActivity());
        CourseScreens.pull(courses);

        // Passing the described text as the assertion message prints the whole screen when a check
        // fails.
        String list = Start.describe(courses);
        assertTrue(list, list.contains("\"1.º semestre\"") && list.contains("\"Genética\"")
                && list.contains("\"Bioquímica Estrutural\"") && list.contains("\"2.º semestre\"") && list.contains("\"Biologia Celular\""));
        // Química Geral is the course the professor test expects in its list, so its absence shows
        // this is the student's list.
        assertFalse(list, list.contains("Química Geral"));

        CourseScreens.open(courses, "Genética");
        String detail = Start.describe(courses);
        assertTrue(detail, detail.contains("#coursedetail_coursename \"Genética\"") && detail.contains("#coursedetail_credits \"6\"")
                && detail.contains("#coursedetail_year \"2025/26\""));
        assertTrue(courses.findViewById(R.id.coursedetail_container_files).isShown());

        // A course outside the learning platform (courseIdLMS "0") has no files or assignments.
        courses.onBackPressed();
        // Going back first returns from the detail to the list, so the next course opens in the
        // same activity.
        CourseScreens.open(courses, "Biologia Celular");
        // The check is for INVISIBLE, not GONE, so hiding the container with GONE would fail this
        // test.
        assertEquals(View.INVISIBLE, courses.findViewById(R.id.coursedetail_container_files).getVisibility());
        assertEquals(View.INVISIBLE, courses.findViewById(R.id.coursedetail_container_task).getVisibility());
    }

    @Test
    public void aProfessorOpensACourseHeTeachesAndSeesItsProgrammes() throws Exception {
        stub.loginAs("joao.pereira");
        Activity courses = CourseScreens.courses("com.melralor.dashProfessor", "Química Geral");

        CourseScreens.open(courses, "Genética");
        // For the professor login, the main container must hold CourseDetailProfessorFragment.
        assertTrue(((FragmentActivity) courses).getSupportFragmentManager().findFragmentById(R.id.main_container)
                instanceof CourseDetailProfessorFragment);
        courses.findViewById(R.id.coursedetail_careers_btn).performClick();
        // The programme list comes from a load started by the click, so the test settles before
        // describing the screen.
        StubServerRule.settle();

        String screen = Start.describe(courses);
        assertTrue(screen, screen.contains("#professor_name \"Licenciatura em Biologia\"") && screen.contains("#professor_type \"L-BIO\"")
                && screen.contains("#professor_name \"Licenciatura em Bioquímica\""));
    }
}
