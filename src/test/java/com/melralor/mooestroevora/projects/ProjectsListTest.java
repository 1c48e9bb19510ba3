/*
 * Covers a professor's projects list, reached from his dashboard: the sections with their
 * projects, the unread marker, and how loads behave when the server sends empty answers, when the
 * model is cleared mid-load, and when a load ends while the screen is paused. fromTheDashboard()
 * logs in, waits for the dashboard's own requests and returns the intent that the projects tile
 * starts. The list adapter is a static field and the model a singleton, both shared across
 * screens. That is why one test clears the model first and the assertions read
 * ProjectsListFragment.mAdapter directly.
 */
package com.melralor.mooestroevora.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.app.Start;
import com.melralor.mooestroevora.home.HomeActivity;
import com.melralor.mooestroevora.projects.model.ProjectsModel;
import com.melralor.testing.CourseScreens;
import com.melralor.testing.StubServerRule;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProjectsListTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void aProfessorSeesHisProjectsBySectionWithTheUnreadOneMarked() throws Exception {
        Activity projects = CourseScreens.start(fromTheDashboard());
        CourseScreens.pull(projects);

        String screen = Start.describe(projects);
        // Start.describe returns a text dump of the screen with its shown texts quoted. One
        // assertion checks both section headers and a project under each, and the dump is the
        // failure message.
        assertTrue(screen, screen.contains("\"Projetos em curso\"") && screen.contains("\"Enzimas de extremófilos do Alentejo\"")
                && screen.contains("\"Projetos concluídos\"") && screen.contains("\"Polifenóis no azeite\""));
        ListView list = projects.findViewById(R.id.projects_list);
        // Child 0 is the first section header, so children 1 and 2 are projects. Only the first of
        // them shows the unread image.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.project_notif_image).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.project_notif_image).getVisibility());
    }

    @Test
    public void aLoadWithNoMashupAnswerDoesNotBlockTheNextPull() throws Exception {
        Activity projects = CourseScreens.start(fromTheDashboard());
        // The pull made under empty answers gets nothing back, and the rest of the test checks
        // that it does not stop the next pull.
        stub.withEmptyAnswers(() -> CourseScreens.pull(projects));

        stub.server.data().put("projects", new JSONArray());
        CourseScreens.pull(projects);
        // An empty result shows as a single placeholder item, so item 0 holds its text instead of
        // a section name.
        assertEquals("Sem projetos registados.", ProjectsListFragment.mAdapter.getItem(0).getName());
    }

    @Test
    public void aLogoutWhileALoadIsInFlightLetsTheLoadEndAndTheNextOneRun() throws Exception {
        ProjectsActivity projects = (ProjectsActivity) CourseScreens.start(fromTheDashboard());
        ProjectsListFragment list = (ProjectsListFragment) projects.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // The refresh and the model removal both run while answers are empty, so the removal lands
        // while that load is still in flight.
        stub.withEmptyAnswers(() -> {
            list.onRefresh();
            // As the logout does, before the load ends.
            projects.removeModel();
        });

        CourseScreens.pull(projects);
        // Item 0 is a section header again, which shows that the later pull ran and filled the
        // list.
        assertEquals("Projetos em curso", ProjectsListFragment.mAdapter.getItem(0).getName());
    }

    @Test
    public void aLoadThatEndsWhileTheScreenIsPausedShowsWhenItResumes() throws Exception {
        // Clearing the singleton model makes the screen's setup start a fresh load instead of
        // showing cached projects.
        ProjectsModel.getInstance().removeModel();
        Intent intent = fromTheDashboard();
        ActivityController<ProjectsActivity> screen;
        // The stub answers one call at a time: holding it keeps the first load in flight until the screen is paused.
        synchronized (stub.server) {
            // setup() takes the activity through create, start and resume, and then pause() runs.
            // Locking the server keeps the load's answer back until after the pause.
            screen = Robolectric.buildActivity(ProjectsActivity.class, intent).setup().pause();
        }
        // The model fills while the screen is still paused.
        StubServerRule.await(() -> ProjectsModel.getInstance().getProjectsList(ProjectsListFragment.key).size() > 0);

        screen.resume();
        // Resuming must copy the model into the shared adapter, so equal counts show that the load
        // finished during the pause was not lost.
        assertEquals(ProjectsModel.getInstance().getProjectsList(ProjectsListFragment.key).size(), ProjectsListFragment.mAdapter.getCount());
    }

    private Intent fromTheDashboard() throws Exception {
        stub.loginAs("joao.pereira");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for the dashboard's start-up requests so they do not mix with the projects load.
        StubServerRule.settle();
        home.findViewById(R.id.dash_project_btn).performClick();
        return shadowOf(home).getNextStartedActivity();
    }
}
