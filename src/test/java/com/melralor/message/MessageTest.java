/*
 * Tests the messaging screens under Robolectric against the stub server: a student's conversation
 * list, one conversation's messages, replies, a new message started from a course's participants,
 * and reloads driven by a push broadcast. conversations logs in, follows the dashboard's messages
 * button and refreshes the list. rows turns a list into newline-joined text that await can compare
 * while the screen changes. Some tests append to or read the stub server's data directly to set up
 * or check what the server holds.
 */
package com.melralor.message;

import static com.melralor.testing.StubServerRule.await;
import static com.melralor.testing.StubServerRule.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroevora.home.HomeActivity;
import com.melralor.testing.CourseScreens;
import com.melralor.testing.StubServerRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * JUnit applies this public rule around each test. It gives loginAs and the server data the
     * tests edit and inspect.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** The student's conversations, opened from her dashboard and refreshed. */
    private Activity conversations() throws Exception {
        stub.loginAs("ana.silva");
        Activity home = CourseScreens.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        home.findViewById(com.melralor.mooestroevora.R.id.dash_msg_btn).performClick();
        // The dashboard click only records the intent; CourseScreens.start builds the messages
        // screen from it.
        Activity messages = CourseScreens.start(shadowOf(home).getNextStartedActivity());
        refresh(messages);
        return messages;
    }

    /** The refresh menu item: an earlier test's cached list is shown at first. */
    private static void refresh(Activity activity) {
        // settle runs first so the screen's menu holds the refresh item when it is invoked.
        settle();
        ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu()
                .performIdentifierAction(R.id.menu_messages_refresh, 0);
    }

    private static ListView list(Activity activity, int id) {
        // Returns null when the id is not in the current layout, for example when the conversation
        // view has replaced the list.
        return (ListView) activity.findViewById(id);
    }

    /** The texts of a list's rows, one per line. */
    private static String rows(Activity activity, int listId, int textId) {
        StringBuilder out = new StringBuilder();
        ListView list = list(activity, listId);
        // A missing list gives an empty string instead of an exception, so await can keep polling
        // while the screen switches.
        for (int i = 0; list != null && i < list.getCount(); i++) {
            // getView with a null convertView builds a fresh row for every position, including
            // rows that are not laid out, so the text does not depend on what is on screen.
            out.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText()).append('\n');
        }
        return out.toString();
    }

    private static void reply(Activity activity, String text) {
        ((TextView) activity.findViewById(R.id.message_reply)).setText(text);
        activity.findViewById(R.id.message_reply_btn).performClick();
    }

    private static void push() {
        // Sends the app's push action with type msg, the broadcast that makes the open messages
        // screen reload.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.melralor.mooestroevora.PUSH").putExtra("type", "msg"));
    }

    private void messageFromProfessor(String text) throws Exception {
        // Appends a message from the teacher's id to the student's id in the stub's data, the
        // reverse of the pair checked in the participant test.
        stub.server.data().getJSONArray("messages").put(new JSONObject().put("from", "20417").put("to", "10231")
                .put("source", "MOODLE").put("courseId", "QUI2304").put("text", text).put("date", "2030-01-01 10:00:00"));
    }

    @Test
    public void aStudentSeesHerConversationsLatestFirst() throws Exception {
        Activity messages = conversations();

        // The two conversation partners, latest first, each followed by the newline that rows
        // adds.
        await(() -> rows(messages, R.id.message_list, R.id.message_user).equals("Miguel Ângelo Santos\nJoão Carlos Pereira\n"));
        // Index 1 of the split is the second conversation's title, the conversation the other
        // tests open.
        assertEquals("Professor, posso marcar um atendimento?", rows(messages, R.id.message_list, R.id.message_title).split("\n")[1]);
    }

    @Test
    public void openingAConversationShowsItsMessagesAndMarksThemRead() throws Exception {
        Activity messages = conversations();
        // Both rows must be loaded before the click, or position 1 would not exist.
        await(() -> list(messages, R.id.message_list).getCount() == 2);

        list(messages, R.id.message_list).performItemClick(null, 1, 0);
        refresh(messages);
        await(() -> rows(messages, R.id.messages_list, R.id.message_detail_text)
                .equals("O relatório pode ser entregue até sexta.\nProfessor, posso marcar um atendimento?\n"));
        assertEquals("João Carlos Pereira", ((TextView) messages.findViewById(R.id.message_detail_username)).getText().toString());
        // Opening the conversation marks its notification read on the server: the second
        // notification's read field becomes "1". This is polled because the call is asynchronous.
        await(() -> stub.server.data().optJSONArray("notifications").optJSONObject(1).optString("read").equals("1"));
    }

    @Test
    public void aReplyShowsInTheConversationAndInTheList() throws Exception {
        Activity messages = conversations();
        await(() -> list(messages, R.id.message_list).getCount() == 2);
        list(messages, R.id.message_list).performItemClick(null, 1, 0);
        refresh(messages);

        // A text of only spaces counts as empty and shows the error alert instead of being sent.
        reply(messages, "  ");
        assertEquals(messages.getString(R.string.message_error_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        reply(messages, "Obrigada, professor.");
        await(() -> rows(messages, R.id.messages_list, R.id.message_detail_text).endsWith("Obrigada, professor.\n"));
        // Back leaves the conversation for the list. The reply must then be the first title, so
        // the list was reloaded with it as the latest message.
        messages.onBackPressed();
        await(() -> rows(messages, R.id.message_list, R.id.message_title).startsWith("Obrigada, professor.\n"));
    }

    @Test
    public void aMessageToATeacherChosenInACourseShowsItsRecipientsAndIsSent() throws Exception {
        stub.loginAs("ana.silva");
        // Goes through the student's course list to the course's participants, refreshes them,
        // picks the first participant and starts the new-message screen from the intent its send
        // button records.
        Activity participants = CourseScreens.tile(CourseScreens.courses("com.melralor.dashStudent", "Bioquímica Estrutural"),
                "Bioquímica Estrutural", com.melralor.mooestroevora.R.id.coursedetail_participant_btn);
        CourseScreens.pull(participants);
        list(participants, com.melralor.mooestroevora.R.id.participant_list).performItemClick(null, 0, 0);
        participants.findViewById(com.melralor.mooestroevora.R.id.participant_send_message_btn).performClick();
        Activity message = CourseScreens.start(shadowOf(participants).getNextStartedActivity());

        // The recipient line is filled in from the chosen participant.
        assertEquals("Para: João Carlos Pereira", ((TextView) message.findViewById(R.id.message_new_recipients)).getText().toString());
        // Tapping the recipients line shows them as a list, and back returns to the form.
        message.findViewById(R.id.message_new_recipients).performClick();
        settle();
        assertEquals("João Carlos Pereira\n", rows(message, R.id.recipient_list, R.id.participant_list_name_text_view));
        message.onBackPressed();
        settle();
        Toolbar bar = (Toolbar) message.findViewById(android.support.v7.appcompat.R.id.action_bar);
        bar.getMenu().performIdentifierAction(R.id.menu_messages_send, 0);
        // An empty text is refused locally, before anything reaches the server.
        assertEquals(message.getString(R.string.message_error_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((TextView) message.findViewById(R.id.message_new_text)).setText("Posso entregar o relatório na segunda?");
        bar.getMenu().performIdentifierAction(R.id.menu_messages_send, 0);

        await(message::isFinishing);
        // A successful send finishes the screen with result code 200 and shows the sent toast.
        assertEquals(200, shadowOf(message).getResultCode());
        assertEquals(message.getString(R.string.message_sent), ShadowToast.getTextOfLatestToast());
        JSONArray sent = stub.server.data().getJSONArray("messages");
        JSONObject last = sent.getJSONObject(sent.length() - 1);
        // The stored message holds the student's id as sender, the teacher's id as receiver and
        // the course id. They are joined with spaces so that one comparison checks them all.
        assertEquals("10231 20417 QUI2304 Posso entregar o relatório na segunda?",
                last.getString("from") + " " + last.getString("to") + " " + last.getString("courseId") + " " + last.getString("text"));
    }

    @Test
    public void aMessagePushReloadsTheOpenConversationOrTheList() throws Exception {
        Activity messages = conversations();
        await(() -> list(messages, R.id.message_list).getCount() == 2);
        list(messages, R.id.message_list).performItemClick(null, 1, 0);
        // settle is enough here: the push, not a refresh, has to bring the new message.
        settle();

        messageFromProfessor("Pode vir amanhã às 10h.");
        push();
        // With the conversation open, the push reloads its messages.
        await(() -> rows(messages, R.id.messages_list, R.id.message_detail_text).endsWith("Pode vir amanhã às 10h.\n"));
        messages.onBackPressed();
        settle();
        messageFromProfessor("Sala 2.15.");
        push();
        // After back, the same kind of push reloads the list instead, whose first row now shows
        // the newest text.
        await(() -> rows(messages, R.id.message_list, R.id.message_title).startsWith("Sala 2.15.\n"));
    }
}
