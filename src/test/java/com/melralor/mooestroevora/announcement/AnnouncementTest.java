/*
 * Tests the announcements screens under Robolectric against the stub server. It covers a student
 * reading from the dashboard and from a course's tile, the staff reading the general tab, and a
 * professor posting from either route, with local checks and a server refusal. fromDashboard
 * builds HomeActivity directly and then AnnouncementActivity1 from the intent its button records;
 * ofCourse goes through the course list instead. titles waits until the list holds exactly the
 * expected number of rows and reads each row's title through the adapter. For the dashboard post,
 * results are handed back by hand along the chain announcements, course list, form, using
 * receiveResult.
 */
package com.melralor.mooestroevora.announcement;

import static com.melralor.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.home.HomeActivity;
import com.melralor.testing.CourseScreens;
import com.melralor.testing.StubServerRule;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {

    /**
     * JUnit applies this public rule around each test. It gives loginAs and the server data the
     * tests read and change.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** The dashboard's announcement screen of the user. */
    private Activity fromDashboard(String username) throws Exception {
        stub.loginAs(username);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.dash_ann_btn).performClick();
        // Builds the screen as AnnouncementActivity1 from the intent the dashboard button
        // recorded.
        return Robolectric.buildActivity(AnnouncementActivity1.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The announcement screen that the course's tile opens, from the user's course list. */
    private static Activity ofCourse(String dashKey, String courseName) {
        return CourseScreens.tile(CourseScreens.courses(dashKey, courseName), courseName, R.id.coursedetail_announcement_btn);
    }

    /** The titles of the visible list, once it holds rows. */
    private static List<String> titles(Activity activity, int rows) {
        // The list is looked up again on each try, because a tab switch or a closing form replaces
        // it. The count must match exactly, so a caller that asks for fewer rows than are loaded
        // waits until await gives up.
        await(() -> activity.findViewById(R.id.ann_list) != null
                && ((ListView) activity.findViewById(R.id.ann_list)).getAdapter().getCount() == rows);
        ListView list = (ListView) activity.findViewById(R.id.ann_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            titles.add(row(list, i, R.id.ann_title_list_text_view));
        }
        return titles;
    }

    private static String row(ListView list, int row, int id) {
        // Builds a fresh row view from the adapter, so rows that are not laid out can still be
        // read.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static void tap(Activity activity, int row) {
        ListView list = (ListView) activity.findViewById(R.id.ann_list);
        // getChildAt gives null when the row is not laid out. The row index serves as both
        // position and id.
        list.performItemClick(list.getChildAt(row), row, row);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean offersNew(Activity activity) {
        // Idling the main looper runs pending work, such as building the menu, so the check sees
        // the final menu.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu()
                .findItem(R.id.menu_ann_new) != null;
    }

    private static void send(Activity activity, String title, String detail) {
        ((EditText) activity.findViewById(R.id.ann_new_title_edit_text)).setText(title);
        ((EditText) activity.findViewById(R.id.ann_new_detail_edit_text)).setText(detail);
        // clickMenuItem goes through the activity's own menu handling, as a tap on the send item
        // would.
        shadowOf(activity).clickMenuItem(R.id.menu_ann_send);
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null when no alert was shown or the latest one has been dismissed, so a closed
        // earlier alert is not read as the current one.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void aStudentReadsTheAnnouncementsOfHerCoursesAndOneOfThem() throws Exception {
        Activity ann = fromDashboard("ana.silva");

        assertEquals(List.of("Mudança de sala", "Entrega do relatório", "Bibliografia recomendada"), titles(ann, 3));
        assertFalse(offersNew(ann));
        // The first announcement starts unread on the notification model; opening it must clear
        // the flag, which is checked at the end.
        await(() -> NotificationCoreModel.getInstance().isNotificationUnread("ann", null, "501"));
        tap(ann, 0);

        assertEquals("Mudança de sala", text(ann, R.id.ann_title_text_view));
        assertEquals("GEN", text(ann, R.id.ann_code_text_view));
        // A course announcement shows its date with the time; the staff announcement below shows
        // the day only.
        assertEquals("05/11/2025 09:46", text(ann, R.id.ann_date_text_view));
        assertFalse(NotificationCoreModel.getInstance().isNotificationUnread("ann", null, "501"));
    }

    @Test
    public void aCourseScreenShowsTheAnnouncementsOfThatCourseOnly() throws Exception {
        stub.loginAs("ana.silva");
        Activity ann = ofCourse("com.melralor.dashStudent", "Genética");

        // Only two of the three announcements the student sees on her dashboard belong to this
        // course.
        assertEquals(List.of("Mudança de sala", "Bibliografia recomendada"), titles(ann, 2));
    }

    @Test
    public void theStaffReadsTheGeneralAnnouncementsAndOneOfThem() throws Exception {
        Activity ann = fromDashboard("rita.costa");
        ((TabLayout) ann.findViewById(R.id.tabs)).getTabAt(1).select();

        // Tab 1 holds the general announcements.
        assertEquals(List.of("Encerramento na época natalícia", "Formação em gestão documental"), titles(ann, 2));
        assertFalse(offersNew(ann));
        tap(ann, 1);

        assertEquals("Formação em gestão documental", text(ann, R.id.ann_title_text_view));
        assertEquals("22/10/2025", text(ann, R.id.ann_date_text_view));
        assertEquals("RH", text(ann, R.id.ann_code_text_view));
    }

    @Test
    public void aProfessorPostsAnAnnouncementForACourseChosenOnTheCourseScreen() throws Exception {
        Activity ann = fromDashboard("joao.pereira");
        // Waiting for the three rows makes sure the first load has finished, so the later four-row
        // check counts the new post.
        titles(ann, 3);
        shadowOf(ann).clickMenuItem(R.id.menu_ann_new);
        // From the dashboard, the new item first asks for a course: it starts the course list for
        // a result.
        Intent pick = shadowOf(ann).getNextStartedActivityForResult().intent;
        Activity courses = CourseScreens.start(pick);
        // Waits until the course list has laid out 5 children before opening one by name.
        StubServerRule.await(() -> ((ListView) courses.findViewById(R.id.course_list)).getChildCount() == 5);
        CourseScreens.open(courses, "Química Geral");
        Intent form = shadowOf(courses).getNextStartedActivityForResult().intent;
        Activity post = CourseScreens.start(form);
        assertEquals("Química Geral", text(post, R.id.ann_course_text_view));

        send(post, "Aula de dúvidas", "Na segunda-feira às 10h, na sala 2.15.");
        await(post::isFinishing);
        // Robolectric does not deliver results by itself. The form's result goes to the course
        // list, which finishes, and the course list's result then reaches the announcement screen,
        // which reloads with the new post first.
        shadowOf(courses).receiveResult(form, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        assertTrue(courses.isFinishing());
        shadowOf(ann).receiveResult(pick, shadowOf(courses).getResultCode(), shadowOf(courses).getResultIntent());

        assertEquals("Aula de dúvidas", titles(ann, 4).get(0));
        // The new row carries the code of the course chosen in the list.
        assertEquals("QG", row((ListView) ann.findViewById(R.id.ann_list), 0, R.id.ann_code_list_text_view));
    }

    @Test
    public void aProfessorPostsFromACoursesAnnouncementsAndTheNewOneIsInTheList() throws Exception {
        stub.loginAs("joao.pereira");
        Activity ann = ofCourse("com.melralor.dashProfessor", "Bioquímica Estrutural");
        // From a course screen, the form opens in the same activity with the course already set,
        // so no course list is involved.
        titles(ann, 1);
        shadowOf(ann).clickMenuItem(R.id.menu_ann_new);
        assertEquals("Bioquímica Estrutural", text(ann, R.id.ann_course_text_view));

        send(ann, "Aula de dúvidas", "Na segunda-feira às 10h, na sala 2.15.");

        // The post goes to the top of the course's list, above the one it already held.
        assertEquals(List.of("Aula de dúvidas", "Entrega do relatório"), titles(ann, 2));
    }

    @Test
    public void theFormAsksForATitleAndADetailBeforeSending() throws Exception {
        stub.loginAs("joao.pereira");
        Activity ann = ofCourse("com.melralor.dashProfessor", "Bioquímica Estrutural");
        shadowOf(ann).clickMenuItem(R.id.menu_ann_new);

        // Fields holding only spaces count as empty. Both empty, title only and detail only each
        // give a different alert.
        send(ann, "  ", "");
        assertEquals("Indique o título e a descrição.", alert());
        send(ann, " ", "Texto");
        assertEquals("Indique o título.", alert());
        send(ann, "Título", "");
        assertEquals("Indique a descrição.", alert());
        StubServerRule.settle();
        // After settling, the stub still holds 4 announcements, so none of the refused sends
        // reached the server.
        assertEquals(4, stub.server.data().getJSONArray("announcements").length());
    }

    @Test
    public void aRefusalOfTheServerIsShownAndTheFormStays() throws Exception {
        stub.loginAs("joao.pereira");
        Activity ann = ofCourse("com.melralor.dashProfessor", "Bioquímica Estrutural");
        shadowOf(ann).clickMenuItem(R.id.menu_ann_new);
        // Emptying the second course's teachers in the stub's data makes the server refuse the
        // post.
        stub.server.data().getJSONArray("courses").getJSONObject(1).put("teachers", new JSONArray());

        send(ann, "Aula de dúvidas", "Na segunda-feira.");

        // The server's message is awaited because the refusal arrives asynchronously; the form
        // must still be shown afterwards.
        await(() -> "Só os docentes da unidade curricular podem publicar avisos.".equals(alert()));
        assertTrue(ann.findViewById(R.id.ann_new_title_edit_text).isShown());
    }
}
