/*
 * Robolectric tests of the document request screens opened from the student dashboard. Setup
 * clears both cached document models, logs in, opens the documents activity and waits for five
 * document rows. Each test then picks a document, picks a school year if needed, types an e-mail
 * and presses send. Results are read from the latest alert dialog and from the stub server's
 * recorded certificate requests. The cases covered are a successful request, local e-mail checks,
 * a server refusal, and loads or requests that get empty answers.
 */
package com.melralor.mooestroevora.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.document.model.DocumentModel;
import com.melralor.mooestroevora.document.model.DocumentYearModel;
import com.melralor.mooestroevora.home.HomeActivity;
import com.melralor.testing.StubServerRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private Activity activity;

    @Before
    public void openFromTheStudentDashboard() throws Exception {
        // Both models are cleared so that rows cached by an earlier test cannot meet the count of
        // five without a load.
        DocumentModel.getInstance().removeModel();
        DocumentYearModel.getInstance().removeModel();
        stub.loginAs("ana.silva");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.dash_doc_btn).performClick();
        activity = Robolectric.buildActivity(DocumentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The list fragment's static adapter is checked, so this relies on the fragment having set
        // it during setup.
        StubServerRule.await(() -> DocumentListFragment.mAdapter.getCount() == 5);
    }

    @Test
    public void aCertificateOfAYearIsAskedForByEmail() throws Exception {
        // Row 1 is a document with periods. A year list with two entries appears, and the title
        // keeps its label until a year is picked.
        shadowOf((ListView) activity.findViewById(R.id.document_list)).performItemClick(1);
        StubServerRule.await(() -> DocumentPeriodListFragment.mAdapter.getCount() == 2);
        assertEquals("Ano letivo", text(R.id.document_period_title));

        shadowOf((ListView) activity.findViewById(R.id.document_year_list)).performItemClick(1);
        // Once row 1 of the year list is clicked, the title shows that year, and that year is the
        // period sent in the request.
        assertEquals("2024/2025", text(R.id.document_period_title));
        send("ana@alunos.univ.example");

        StubServerRule.await(() -> alert().equals("O Certificado de matrícula (2024/2025) será enviado para ana@alunos.univ.example."));
        // The server data is checked directly: the first recorded request must carry the chosen
        // certificate id and year.
        JSONObject request = stub.server.data().getJSONArray("certificateRequests").getJSONObject(0);
        assertEquals("C10", request.getString("certificateId"));
        assertEquals("2024/2025", request.getString("period"));
    }

    @Test
    public void theEmailIsCheckedBeforeSendingAndARefusalShowsTheServersMessage() throws Exception {
        // Row 2 is a document without periods, so the period title is GONE and no year has to be
        // chosen.
        shadowOf((ListView) activity.findViewById(R.id.document_list)).performItemClick(2);
        assertEquals(View.GONE, activity.findViewById(R.id.document_period_title).getVisibility());

        // Blank input counts as empty. An address with a leading space is rejected as invalid, so
        // the address is checked as typed.
        send("  ");
        assertEquals("E-mail está vazia", alert());
        send(" ana@alunos.univ.example");
        assertEquals("Por favor insira um endereço de e-mail válido", alert());
        StubServerRule.settle();
        // Neither rejected input may reach the server, so the request list stays empty.
        assertEquals(0, stub.server.data().getJSONArray("certificateRequests").length());

        // With the certificates replaced by an empty array, the send must end in the server's
        // refusal shown as the alert.
        stub.server.data().put("certificates", new JSONArray());
        send("ana@alunos.univ.example");
        StubServerRule.await(() -> alert().equals("Certificado desconhecido."));
    }

    @Test
    public void aLoadOrARequestWithNoMashupAnswerLeavesNoSpinnerNorDialogBehind() throws Exception {
        DocumentListFragment list = (DocumentListFragment) ((DocumentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.main_container);
        // withEmptyAnswers wraps one refresh. A second refresh runs outside it, and after settling
        // the spinner must be off.
        stub.withEmptyAnswers(list::onRefresh);
        list.onRefresh();
        StubServerRule.settle();
        assertFalse(DocumentListFragment.mSwipeRefreshLayout.isRefreshing());

        shadowOf((ListView) activity.findViewById(R.id.document_list)).performItemClick(2);
        stub.withEmptyAnswers(() -> send("ana@alunos.univ.example"));
        // No progress dialog may be left showing after a request that got an empty answer.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void send(String email) {
        ((EditText) activity.findViewById(R.id.email_edittxt)).setText(email);
        activity.findViewById(R.id.document_send_btn).performClick();
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returning an empty string when no alert exists lets the await conditions use equals
        // without a null check.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }
}
