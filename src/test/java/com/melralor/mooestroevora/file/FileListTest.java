package com.melralor.mooestroevora.file;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.melralor.mooestroevora.R;
import com.melralor.testing.CourseScreens;
import com.melralor.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileListTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void aStudentSeesTheFilesOfACourseAndOpensOneWhoseAddressHasNoScheme() throws Exception {
        stub.loginAs("ana.silva");
        Activity files = CourseScreens.tile(CourseScreens.courses("com.melralor.dashStudent", "Genética"),
                "Genética", R.id.coursedetail_files_btn);
        CourseScreens.pull(files);
        ListView list = files.findViewById(R.id.file_list);
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(list).performItemClick(1);

        Intent view = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://moodle.univ.example/pluginfile.php/3412/aula03-mendel.pdf", view.getDataString());
    }
}
