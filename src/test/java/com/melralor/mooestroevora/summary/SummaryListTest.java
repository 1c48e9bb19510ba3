package com.melralor.mooestroevora.summary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.testing.CourseScreens;
import com.melralor.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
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

        shadowOf(list).performItemClick(1);

        assertEquals("Aula 2 - Leis de Mendel", ((TextView) summaries.findViewById(R.id.summary_title)).getText().toString());
        assertEquals("2025-09-29 10:00", ((TextView) summaries.findViewById(R.id.summary_datetime)).getText().toString());
    }
}
