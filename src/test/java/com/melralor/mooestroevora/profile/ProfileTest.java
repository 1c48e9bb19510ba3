/*
 * Drives the profile screens from the student dashboard: opening the profile from the name row,
 * editing contact fields, and the server's refusals and failures. Each test starts from a fresh
 * dashboard built in dashboard(), with the cached profile model cleared first so the tap has to
 * ask the stub server. tapName() waits for the started intent because the profile activity is only
 * started once the server answers. Tests then start the profile and editor with Start.start.
 * Saving writes to the stub server's data, which the tests read back.
 */
package com.melralor.mooestroevora.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.app.Start;
import com.melralor.mooestroevora.profile.model.ProfileModel;
import com.melralor.mooestroevora.profile.model.ProfileVO;
import com.melralor.testing.StubServerRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * The activity the launch ends on, which the tests click on.
     */
    private Activity home;

    @Before
    public void dashboard() throws Exception {
        // The cached profile outlives a test: the dashboard then asks the server again.
        ProfileModel.getInstance().removeModel();
        stub.loginAs("ana.silva");
        // Start.launch returns the shown activities in order, so the last one is where the user
        // lands.
        List<Activity> shown = Start.launch();
        home = shown.get(shown.size() - 1);
    }

    /** Taps the name row of the dashboard and returns the activity it starts. */
    private Intent tapName() {
        home.findViewById(R.id.names).performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found. The wait ends as soon as
        // any activity has been started.
        StubServerRule.await(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theNameRowOpensMyProfileWithPhotoAndBarcode() {
        Intent intent = tapName();
        // The intent also carries the profile as a serialized extra, which is checked below.
        Activity profile = Start.start(intent);

        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Ana Margarida Silva", text(profile, R.id.profile_name));
        assertEquals("l41234@alunos.univ.example", text(profile, R.id.profile_top_email));
        assertEquals("900100231", text(profile, R.id.profile_doc_id));
        assertEquals("910000231", text(profile, R.id.profile_telemovil));
        assertEquals("Arraiolos", text(profile, R.id.profile_location_Alternative));
        ProfileVO shown = (ProfileVO) intent.getSerializableExtra("com.melralor.content");
        // The photo and barcode urls are prefixed with the stub server's own url, so the expected
        // values follow wherever the server runs.
        assertEquals(stub.server.url() + "/files/foto-10231.png", shown.getImageUrl());
        assertEquals(stub.server.url() + "/files/codigo-l41234.png", shown.getBarcodeUrl());
    }

    @Test
    public void anEditedContactShowsOnTheProfileAfterSaving() throws Exception {
        Activity profile = Start.start(tapName());
        shadowOf(profile).clickMenuItem(R.id.menu_profile_edit);
        Activity editor = Start.start(shadowOf(profile).getNextStartedActivity());
        ((TextView) editor.findViewById(R.id.profile_telemovil)).setText("919876543");
        ((TextView) editor.findViewById(R.id.profile_email_personal)).setText(" ana.nova@correio.example ");
        ((TextView) editor.findViewById(R.id.profile_location_alt)).setText("Estremoz");

        shadowOf(editor).clickMenuItem(R.id.menu_profile_save);
        // The profile screen only shows the new number after the server has answered, so the test
        // waits on that screen rather than on the editor.
        StubServerRule.await(() -> text(profile, R.id.profile_telemovil).equals("919876543"));

        // On a successful save the editor finishes with result code 200.
        assertEquals(200, shadowOf(editor).getResultCode());
        // The spaces typed around the address are gone, so the saved email is trimmed.
        assertEquals("ana.nova@correio.example", text(profile, R.id.profile_bottom_email));
        assertEquals("Estremoz", text(profile, R.id.profile_location_Alternative));
        JSONObject stored = stub.server.data().getJSONArray("profiles").getJSONObject(0);
        assertEquals("919876543", stored.getString("personalCellNumber"));
        // The street was never touched in the editor and keeps its stored value after the save.
        assertEquals("Rua das Oliveiras, 12, 1.º Dto.", stored.getString("addressStreet"));
    }

    @Test
    public void theServersRefusalsShowAsToasts() throws Exception {
        Activity profile = Start.start(tapName());
        shadowOf(profile).clickMenuItem(R.id.menu_profile_edit);
        Activity editor = Start.start(shadowOf(profile).getNextStartedActivity());
        ((TextView) editor.findViewById(R.id.profile_email_personal)).setText("ana.nova");
        shadowOf(editor).clickMenuItem(R.id.menu_profile_save);
        StubServerRule.await(() -> "O email alternativo não é válido.".equals(ShadowToast.getTextOfLatestToast()));
        // On a refusal the editor stays open and the stored alternative email is unchanged.
        assertFalse(editor.isFinishing());
        assertEquals("ana.m.silva@correio.example",
                stub.server.data().getJSONArray("profiles").getJSONObject(0).getString("emailAlternative"));

        // A user without a profile on the server: the screen does not open.
        ProfileModel.getInstance().removeModel();
        // With the cache cleared just above, removing the only stored profile makes the server
        // answer that none was found.
        stub.server.data().getJSONArray("profiles").remove(0);
        home.findViewById(R.id.names).performClick();
        StubServerRule.await(() -> "Não foi encontrado o perfil do utilizador.".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal is shown as a toast and no profile screen is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aSaveThatCannotReachTheServerClosesItsWaitDialog() throws Exception {
        Activity profile = Start.start(tapName());
        shadowOf(profile).clickMenuItem(R.id.menu_profile_edit);
        Activity editor = Start.start(shadowOf(profile).getNextStartedActivity());
        // Stopping the server makes the save's request fail.
        stub.server.stop();

        shadowOf(editor).clickMenuItem(R.id.menu_profile_save);
        // The dialog is read right after the click, while the save is still waiting on the
        // request.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        StubServerRule.await(() -> !wait.isShowing());
        // A failed save closes the wait dialog but leaves the editor open.
        assertFalse(editor.isFinishing());
    }
}
