/*
 * Drives the events screens under Robolectric against the server held by StubServerRule. Each test
 * logs in a user and reaches an events screen the way the app does, through the dashboard button
 * or a course tile. It then checks the lists, the details, the calendar intent or the new-event
 * form. dashboardEventsIntent and courseEvents build these two routes, and pick and send drive the
 * form. Loading is asynchronous, so checks either poll with await or run after settle. Tests can
 * also edit the stub server's data partway through to change what the server answers.
 */
package com.melralor.event;

import static com.melralor.testing.StubServerRule.await;
import static com.melralor.testing.StubServerRule.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroevora.home.HomeActivity;
import com.melralor.testing.CourseScreens;
import com.melralor.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

    /**
     * JUnit applies this public rule around each test. The helpers use its loginAs and its
     * server's data.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** The events screen as the student's dashboard opens it. */
    private Activity dashboardEvents() throws Exception {
        // The login happens inside dashboardEventsIntent, so this only starts the screen from the
        // recorded intent.
        return CourseScreens.start(dashboardEventsIntent());
    }

    private Intent dashboardEventsIntent() throws Exception {
        // The login must come before HomeActivity is started, because the dashboard read right
        // after depends on who is logged in.
        stub.loginAs("ana.silva");
        Activity home = CourseScreens.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.findViewById(com.melralor.mooestroevora.R.id.dash_events_btn).performClick();
        // Under Robolectric the click does not launch anything: it records the intent, and this
        // line reads it back. aRecreatedEventsScreenHoldsOneList needs the raw intent to build its
        // own ActivityController.
        return shadowOf(home).getNextStartedActivity();
    }

    /** The events of a course the professor teaches, as its course screen opens them, refreshed. */
    private Activity courseEvents() throws Exception {
        stub.loginAs("joao.pereira");
        // CourseScreens.tile takes the professor's course list, the course name and the events
        // button id, and returns the events screen that button opens.
        Activity events = CourseScreens.tile(CourseScreens.courses("com.melralor.dashProfessor", "Bioquímica Estrutural"),
                "Bioquímica Estrutural", com.melralor.mooestroevora.R.id.coursedetail_event_btn);
        CourseScreens.pull(events);
        // With the list refreshed, the new-event item opens the form. settle lets the form appear
        // before callers fill its fields.
        bar(events).getMenu().performIdentifierAction(R.id.menu_event_new, 0);
        settle();
        return events;
    }

    private static Toolbar bar(Activity activity) {
        // The id is appcompat's action_bar, so the menu checked is the one inflated into the
        // support bar.
        return (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks a day and then an hour in the dialogs the date field opens. */
    private static void pick(Activity activity, int field, int year, int month, int day, int hour) {
        // The casts expect the field to open a DatePickerDialog first and a TimePickerDialog next;
        // any other dialog order throws ClassCastException.
        activity.findViewById(field).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based as in DatePicker, so the tests' 5 means June.
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the date dialog's positive button open the time dialog before
        // getLatestDialog fetches it.
        settle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Minutes are always 0, so cases differ by the hour only; for example, a start at 12 and
        // an end at 10 on the same day give an end before the start.
        time.updateTime(hour, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Sends the form; returns the alert it shows. */
    private static String send(Activity activity) {
        bar(activity).getMenu().performIdentifierAction(R.id.menu_event_send, 0);
        settle();
        // Reads the message of the most recent alert dialog, which is the one this send shows
        // whenever the send shows one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aStudentSeesTheCurrentEventsOfHerCoursesOpensOneAndAddsItToTheCalendar() throws Exception {
        Activity events = dashboardEvents();
        ListView list = (ListView) events.findViewById(R.id.event_list);

        // The student gets two current events from the stub. The count is polled because the list
        // fills asynchronously.
        await(() -> list.getCount() == 2);
        // A student's menu has no new-event item.
        assertNull(bar(events).getMenu().findItem(R.id.menu_event_new));
        list.performItemClick(null, 0, 0);
        // settle lets the detail view replace the list before its fields are read.
        settle();
        assertEquals("Reunião do departamento", text(events, R.id.event_name));
        assertEquals("BQE", text(events, R.id.event_code));

        // Job 22: the event goes to the device calendar with its times.
        bar(events).getMenu().performIdentifierAction(R.id.menu_event_add, 0);
        // The calendar app is not launched; the recorded intent is read back and its action, title
        // and times are checked.
        Intent calendar = shadowOf(events).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Reunião do departamento", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertTrue(calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)
                > calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void thePastTabShowsTheEventsThatEnded() throws Exception {
        Activity events = dashboardEvents();

        ((TabLayout) events.findViewById(R.id.tabs)).getTabAt(1).select();
        // The past list replaces the current one once the tab's transaction runs, and shows its
        // rows once its call ends: both are looked up again on each try.
        await(() -> events.findViewById(R.id.event_name) != null
                && ((ListView) events.findViewById(R.id.event_list)).getCount() == 2
                && text(events, R.id.event_name).equals("Apresentação dos trabalhos de grupo"));
    }

    @Test
    public void aRecreatedEventsScreenHoldsOneList() throws Exception {
        // An ActivityController is used instead of CourseScreens.start because recreate needs the
        // controller; setup takes the activity through create, start and resume.
        ActivityController<EventActivity> controller = Robolectric.buildActivity(EventActivity.class,
                dashboardEventsIntent()).setup();
        settle();
        // recreate destroys the activity and rebuilds it from saved state, and the fragment
        // manager restores the list fragment by itself.
        controller.recreate();
        settle();

        // A count of 2 would mean the restored fragment and a newly added one are both in
        // main_container.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment.getId() == R.id.main_container).count());
    }

    @Test
    public void aProfessorCreatesAnEventInHisCourseAndItShowsInItsList() throws Exception {
        Activity events = courseEvents();

        ((TextView) events.findViewById(R.id.event_new_name)).setText("Sessão de dúvidas");
        // From 10 to 12 on the same day, so the dates are ordered and, with the name set, the form
        // passes its local checks.
        pick(events, R.id.event_new_date_start, 2031, 5, 20, 10);
        pick(events, R.id.event_new_date_end, 2031, 5, 20, 12);
        bar(events).getMenu().performIdentifierAction(R.id.menu_event_send, 0);

        // No alert appears on success: the form gives way to the list, so the list is looked up
        // again on every try until it holds 2 rows.
        await(() -> events.findViewById(R.id.event_list) != null
                && ((ListView) events.findViewById(R.id.event_list)).getCount() == 2);
    }

    @Test
    public void theFormWantsANameAndOrderedDatesAndShowsTheServersRefusal() throws Exception {
        Activity events = courseEvents();

        // An untouched form fails on the empty name first, before its dates are looked at.
        assertEquals(events.getString(R.string.event_error_empty_name), send(events));
        ((TextView) events.findViewById(R.id.event_new_name)).setText("Sessão de dúvidas");
        pick(events, R.id.event_new_date_start, 2031, 5, 20, 12);
        pick(events, R.id.event_new_date_end, 2031, 5, 20, 10);
        // A start at 12:00 and an end at 10:00 on the same day give the dates-order error.
        assertEquals(events.getString(R.string.event_error_dates_order), send(events));
        // Only the end moves, to 14:00; the start keeps 12:00, so the dates are now ordered.
        pick(events, R.id.event_new_date_end, 2031, 5, 20, 14);
        // Dropping the first teacher of the second course in the stub's data makes the server
        // refuse, so this send shows the server's message instead of a local error.
        stub.server.data().getJSONArray("courses").getJSONObject(1).getJSONArray("teachers").remove(0); // João
        assertEquals("Só pode criar eventos nas unidades curriculares que leciona.", send(events));
        // After a refusal the form stays on screen.
        assertTrue(events.findViewById(R.id.event_new_name).isShown());
    }
}
