/*
 * Tests the microSD access-control screen against a stub card service and the Robolectric NFC,
 * package and storage shadows, without the stub server rule. A working card has its firmware shown
 * and is switched to contactless mode, then back to no mode when the screen pauses. The start-up
 * checks each end in their own dialog; each case clears the previous condition before setting the
 * next, so every dialog is reached with only its own condition present. A screen destroyed while
 * the card is still probed must leave the card with no mode.
 */
package com.melralor.mooestroevora.tui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.stub.MicroSDService;
import com.melralor.testing.StubServerRule;
import com.welrotec.android.microsd.MicroSDMode;
import com.welrotec.android.microsd.service.MicroSDAccessRemoteServiceClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class MicrosdCardActivityTest {

    /**
     * A field initializer, so the stub card is installed anew for each test, since JUnit builds
     * one instance per test method; mode() reports what the screen last set.
     */
    private final MicroSDService card = MicroSDService.install();

    /** The message of the last dialog shown, once the checks have shown one other than the wait. */
    private static String dialogShown() {
        // A dialog with the card-detecting text can be the latest one while the checks run, so
        // that text is skipped and the poll ends only on a different message.
        StubServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                        .equals(RuntimeEnvironment.getApplication().getString(R.string.tui_accesscontrol_carddetecting)));
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void theCardIsFoundSwitchedToContactlessAndReleasedOnLeaving() {
        ActivityController<MicrosdCardActivity> screen = Robolectric.buildActivity(MicrosdCardActivity.class).setup();
        TextView firmware = (TextView) screen.get().findViewById(R.id.firmwareMicroSD);
        // Waiting on visibility is how the test knows the probe has answered before the firmware
        // text is read.
        StubServerRule.await(() -> firmware.getVisibility() == View.VISIBLE);

        assertEquals("Welrotec MicroSD Firmware: TUI-uSD 1.07", firmware.getText().toString());
        assertEquals(screen.get().getString(R.string.tui_accesscontrol_text),
                ((TextView) screen.get().findViewById(R.id.texto)).getText().toString());
        assertEquals(MicroSDMode.CONTACTLESS, card.mode());

        // Pausing alone is enough to release the card; stop and destroy are not needed for that.
        screen.pause();
        assertEquals(MicroSDMode.NO_MODE, card.mode());
    }

    @Test
    public void theChecksStopAtNfcOnNoServiceAppOrNoCard() {
        // NFC has to exist both in hardware and as a system feature before getDefaultAdapter
        // returns an adapter that can be enabled.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(nfc).setEnabled(true);
        Robolectric.buildActivity(MicrosdCardActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tui_accesscontrol_activatednfc_message), dialogShown());

        shadowOf(nfc).setEnabled(false);
        // NFC is turned off first, so the removed service package is the first check to fail on
        // this run.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .removePackage(MicroSDAccessRemoteServiceClient.SERVICE_PACKAGE_NAME);
        Robolectric.buildActivity(MicrosdCardActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tui_accesscontrol_noservice_message), dialogShown());

        // The library takes a phone without mounted storage for one without the microSD.
        MicroSDService.install();
        // The service was just installed again, so removed storage is the only failing condition
        // on this run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Robolectric.buildActivity(MicrosdCardActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tui_accesscontrol_nomicrosd_message), dialogShown());
    }

    @Test
    public void leavingWhileTheCardIsProbedLeavesItOff() {
        ActivityController<MicrosdCardActivity> screen = Robolectric.buildActivity(MicrosdCardActivity.class).setup();
        screen.pause().stop().destroy();

        // The probe goes on (about 2.2 s at most) and reports to the screen left.
        long end = System.currentTimeMillis() + 3000;
        // Polling until the clock passes a 3000 ms deadline outlasts the probe's longest run, so
        // any late mode change has already happened.
        StubServerRule.await(() -> System.currentTimeMillis() > end);
        // NO_MODE here shows that the probe's late report to the destroyed screen did not switch
        // the card on.
        assertEquals(MicroSDMode.NO_MODE, card.mode());
    }
}
