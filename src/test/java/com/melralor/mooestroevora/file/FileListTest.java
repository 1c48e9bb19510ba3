/*
 * Robolectric tests of a course's file list, reached as a student through the course list and its
 * files tile. One test opens a file whose stored address lacks a scheme and checks the address in
 * the view intent. The other marks this list's key as refreshing, persists the model and clears
 * the singleton field, then checks that the next pull still ends with the spinner off and both
 * rows shown.
 */
package com.melralor.mooestroevora.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.file.model.FileModel;
import com.melralor.testing.CourseScreens;
import com.melralor.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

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
        // Two rows must be loaded before a row can be clicked by index.
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(list).performItemClick(1);

        Intent view = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://moodle.univ.example/pluginfile.php/3412/aula03-mendel.pdf", view.getDataString());
    }

    @Test
    public void aListSavedWhileItsLoadWasInFlightLoadsAfterTheAppRestarts() throws Exception {
        stub.loginAs("ana.silva");
        Activity files = CourseScreens.tile(CourseScreens.courses("com.melralor.dashStudent", "Genética"),
                "Genética", R.id.coursedetail_files_btn);
        // Another list's answer saves the model while this list's load is in flight; then the process dies.
        FileModel.getInstance().setLastRefresh(FileListFragment.key, true);
        FileModel.getInstance().persistData();
        // The private static sFileModel is set to null by reflection, so the model is no longer
        // held in memory.
        Field instance = FileModel.class.getDeclaredField("sFileModel");
        instance.setAccessible(true);
        instance.set(null, null);

        CourseScreens.pull(files);
        // The saved mark must neither leave the spinner on nor stop the load.
        assertFalse(FileListFragment.mSwipeRefreshLayout.isRefreshing());
        assertEquals(2, ((ListView) files.findViewById(R.id.file_list)).getAdapter().getCount());
    }
}
