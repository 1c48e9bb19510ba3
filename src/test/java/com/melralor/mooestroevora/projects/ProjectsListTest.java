package com.melralor.mooestroevora.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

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
public class ProjectsListTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void aProfessorSeesHisProjectsBySectionWithTheUnreadOneMarked() throws Exception {
        stub.loginAs("joao.pereira");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StubServerRule.settle();
        home.findViewById(R.id.dash_project_btn).performClick();
        Activity projects = CourseScreens.start(shadowOf(home).getNextStartedActivity());
        CourseScreens.pull(projects);

        String screen = Start.describe(projects);
        assertTrue(screen, screen.contains("\"Projetos em curso\"") && screen.contains("\"Enzimas de extremófilos do Alentejo\"")
                && screen.contains("\"Projetos concluídos\"") && screen.contains("\"Polifenóis no azeite\""));
        ListView list = projects.findViewById(R.id.projects_list);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.project_notif_image).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.project_notif_image).getVisibility());
    }
}
