/*
 * Exercises the course participants screen against the stub server: a student logs in, opens a
 * course tile's participants button and pulls to load the list. The participants() helper fixes
 * the state each test starts from, and tap() opens one participant card by its list position. The
 * tests check that the email action starts a send intent to the chosen person, that the user's own
 * card and a card without an address behave differently, and that a reload after the user is
 * removed from the course keeps the earlier list.
 */
package com.melralor.mooestroevora.participant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.melralor.mooestroevora.R;
import com.melralor.testing.CourseScreens;
import com.melralor.testing.StubServerRule;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParticipantListTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Logs in before any screen is built, because the course list is fetched for the logged-in
     * user. The pull at the end waits for the participants to load, so callers get a filled list.
     */
    private Activity participants() throws Exception {
        stub.loginAs("ana.silva");
        Activity participants = CourseScreens.tile(CourseScreens.courses("com.melralor.dashStudent", "Genética"),
                "Genética", R.id.coursedetail_participant_btn);
        CourseScreens.pull(participants);
        return participants;
    }

    /**
     * The position is the adapter index, so the first test's tap at 1 opens the second of the five
     * rows.
     */
    private static void tap(Activity participants, int position) {
        ListView list = participants.findViewById(R.id.participant_list);
        shadowOf(list).performItemClick(position);
    }

    @Test
    public void aStudentSeesTheParticipantsOfHerCourseAndEmailsOne() throws Exception {
        Activity participants = participants();
        assertEquals(5, ((ListView) participants.findViewById(R.id.participant_list)).getAdapter().getCount());

        tap(participants, 1);
        participants.findViewById(R.id.participant_email).performClick();

        // The started activity carries the mail intent in its EXTRA_INTENT extra, so the action
        // and recipients are read from that inner intent.
        Intent send = shadowOf(participants).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"jcpereira@univ.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void herOwnCardCannotBeMessagedAndACardWithoutAnAddressSendsNoMail() throws Exception {
        Activity participants = participants();

        // Index 2 is the logged-in student's own row, the same entry the last test removes. Her
        // own card's send-message button is not clickable.
        tap(participants, 2);
        assertFalse(participants.findViewById(R.id.participant_send_message_btn).isClickable());

        // Back closes the card and returns to the list, so the next tap reaches a list row again.
        participants.onBackPressed();
        tap(participants, 4);
        participants.findViewById(R.id.participant_email).performClick();
        // No activity is started, so a card with no address sends nothing.
        assertNull(shadowOf(participants).getNextStartedActivity());
    }

    @Test
    public void aStudentTakenOffTheCourseIsToldSoAndKeepsTheList() throws Exception {
        Activity participants = participants();
        // The stub's data is changed in place, and the next pull sees the change without a server
        // restart. Dropping the logged-in user from the first course's participants makes the
        // server refuse her.
        JSONArray members = stub.server.data().getJSONArray("courses").getJSONObject(0).getJSONArray("participants");
        members.remove(2); // Ana

        CourseScreens.pull(participants);

        assertEquals("Não tem acesso a esta unidade curricular.", ShadowToast.getTextOfLatestToast());
        // The count stays at five because the refused reload leaves the earlier list on screen.
        assertEquals(5, ((ListView) participants.findViewById(R.id.participant_list)).getAdapter().getCount());
    }
}
