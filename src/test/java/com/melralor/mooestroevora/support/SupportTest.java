/*
 * Exercises the support contacts flow as the professor: the home dashboard's support tile starts
 * the support activity, its list waits for three contacts, and the first one is opened. From there
 * one test dials the contact's phone and the others send a message through the mail form. Blank
 * text, 250-character text and a server refusal each end in an alert with its own text, while only
 * an accepted message lands in the stub's supportMessages array, and its OK returns to the list
 * fragment.
 */
package com.melralor.mooestroevora.support;

import static com.melralor.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.home.HomeActivity;
import com.melralor.testing.StubServerRule;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /** Logs in as the professor, taps the dashboard's support tile and the first contact. */
    private SupportActivity openFirstContact() throws Exception {
        stub.loginAs("joao.pereira");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.dash_support_btn).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class, intent).setup().get();
        ListView list = (ListView) support.findViewById(R.id.support_list);
        // The contacts load asynchronously; three is the stub's contact count, and row 0 is the
        // contact the name, phone and message assertions expect.
        await(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return support;
    }

    /** Types the text in the message form and sends it; returns the alert shown with that message. */
    private static AlertDialog send(SupportActivity support, String text, String expected) {
        ((EditText) support.findViewById(R.id.email)).setText(text);
        support.findViewById(R.id.send).performClick();
        // Both the local checks and the server answer end in an alert, and an earlier alert stays
        // the latest until a new one shows, so the poll matches on the expected message rather
        // than on any alert being present.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && expected.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aProfessorFindsAContactAndPhonesIt() throws Exception {
        SupportActivity support = openFirstContact();

        assertEquals("Serviços de Informática", ((TextView) support.findViewById(R.id.supportName)).getText().toString());
        support.findViewById(R.id.telephone).performClick();
        Intent dial = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL with a tel: URI only opens the dialer with the number filled in, spaces kept
        // as the contact shows them.
        assertEquals("tel:+351 266 000 101", dial.getDataString());
    }

    @Test
    public void aMessageGoesToTheChosenContactAndOkReturnsToTheList() throws Exception {
        SupportActivity support = openFirstContact();
        support.findViewById(R.id.mail).performClick();

        AlertDialog alert = send(support, "O projetor da sala 124 não liga.",
                "Mensagem enviada para Serviços de Informática. A resposta segue para jcpereira@univ.example.");
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the fragment change queued by the OK button before the
        // container is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(support.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof SupportListFragment);
        // Reading index 0 relies on the stub's supportMessages array holding no message before
        // this send.
        assertEquals("O projetor da sala 124 não liga.",
                stub.server.data().getJSONArray("supportMessages").getJSONObject(0).getString("text"));
    }

    @Test
    public void anEmptyOrTooLongMessageStaysHereAndARefusalShowsTheServerMessage() throws Exception {
        SupportActivity support = openFirstContact();
        support.findViewById(R.id.mail).performClick();

        send(support, "   ", "Por favor, insira uma mensagem");
        // A string of exactly 250 characters already brings the length alert.
        send(support, new String(new char[250]).replace('\0', 'a'), "Mensagem não pode exceder mais de 250 caracteres");
        JSONArray categories = stub.server.data().getJSONArray("supportCategories");
        // Removing the first category from the stub data is what makes the server refuse the next
        // send with its unknown-category message, after the local checks pass.
        categories.remove(0);
        send(support, "Olá", "Categoria de apoio desconhecida.");
        // Zero stored messages shows that none of the three refused sends reached the store.
        assertEquals(0, stub.server.data().getJSONArray("supportMessages").length());
    }
}
