/*
 * Opens a course's teachers screen as a student, loads it with a pull, emails the one teacher from
 * the card, and checks that going back restores the list subtitle showing when it was loaded. The
 * teacher card uses the same email view id as the participant card, so the click and intent checks
 * match the participants test.
 */
package com.melralor.mooestroevora.professors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.melralor.mooestroevora.R;
import com.melralor.testing.CourseScreens;
import com.melralor.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfessorListTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void aStudentSeesTheTeachersOfACourseEmailsOneAndComesBackToTheList() throws Exception {
        stub.loginAs("ana.silva");
        Activity teachers = CourseScreens.tile(CourseScreens.courses("com.melralor.dashStudent", "Bioquímica Estrutural"),
                "Bioquímica Estrutural", R.id.coursedetail_professor_btn);
        CourseScreens.pull(teachers);
        ListView list = teachers.findViewById(R.id.professor_list);
        // This course has a single teacher in the stub data, so position 0 below is the only row.
        assertEquals(1, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        teachers.findViewById(R.id.participant_email).performClick();
        // The mail intent sits inside the started activity's EXTRA_INTENT extra.
        Intent send = shadowOf(teachers).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"jcpereira@univ.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Back on the list, the subtitle tells again when the teachers were loaded.
        teachers.onBackPressed();
        CharSequence subtitle = ((AppCompatActivity) teachers).getSupportActionBar().getSubtitle();
        // The subtitle is also the failure message, so a null or different subtitle shows up in
        // the test report.
        assertTrue(String.valueOf(subtitle), subtitle != null && subtitle.toString().startsWith("Última atualização"));
    }
}
