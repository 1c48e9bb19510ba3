/*
 * Tests the microSD card client under Robolectric, against the stub card service that the field
 * initializer installs. The card tests connect, switch between contact and contactless mode, check
 * which calls each mode permits, and exchange APDUs. The other two tests need no card: one
 * round-trips a command through a Parcel, the other makes watcher listeners remove themselves
 * while the watcher fires.
 */
package com.welrotec.android.microsd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Parcel;

import com.melralor.stub.MicroSDService;
import com.melralor.testing.StubServerRule;
import com.welrotec.android.microsd.apdu.CommandAPDU;
import com.welrotec.android.microsd.apdu.ResponseAPDU;
import com.welrotec.android.microsd.applicationevent.ApplicationEventWatcher;
import com.welrotec.android.microsd.applicationevent.IApplicationEvent;
import com.welrotec.android.microsd.exception.WrongModeException;
import com.welrotec.android.microsd.field.FieldStateWatcher;
import com.welrotec.android.microsd.field.IFieldState;
import com.welrotec.android.microsd.service.NoServiceException;
import com.welrotec.osmosis.hexparse.StringTool;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MicroSDTest {

    /**
     * JUnit creates a new instance for each test, so every test installs a fresh stub card and
     * keeps it here to read its mode directly.
     */
    private final MicroSDService card = MicroSDService.install();

    private static MicroSD connect() {
        // StubServerRule.await runs the main looper until the static _status reads "0"; no card
        // call is made before that.
        MicroSD microSD = MicroSD.getInstance(RuntimeEnvironment.getApplication());
        StubServerRule.await(() -> "0".equals(MicroSD._status));
        return microSD;
    }

    @Test
    public void switchesTheCardsModesAndExchangesApdus() throws Exception {
        MicroSD microSD = connect();
        assertEquals("TUI-uSD 1.07", StringTool.hexToAscii(microSD.getFirmwareVersion()));

        microSD.selectMode(MicroSDMode.CONTACTLESS);
        assertEquals(MicroSDMode.CONTACTLESS, microSD.getCurrentMode());
        assertFalse(microSD.getFieldPresence());

        microSD.selectMode(MicroSDMode.CONTACT);
        assertEquals("3B8A800154554920555344203130", microSD.coldReset());
        CommandAPDU select = new CommandAPDU("00A4040007A000000004101000");
        // T=0: the card keeps the answer for a GET RESPONSE, which the client sends when chaining.
        microSD.enableAPDUChaining(false);
        // With chaining off, the first answer is only the status 611C: SW1 61 says response bytes
        // are waiting, and SW2 0x1C counts them as 28 bytes.
        assertEquals("611C", microSD.sendAPDU(select).getSWString());
        microSD.enableAPDUChaining(true);
        ResponseAPDU fci = microSD.sendAPDU(select);
        // After chaining, the data is those 28 bytes (56 hex characters), and 9000 is the final
        // status.
        assertEquals("6F1A8407A0000000041010A50F500D43414D5055532044454249544F", fci.getDataOutString());
        assertEquals(0x9000, fci.getSw());
        assertArrayEquals(new int[] {14, 52}, microSD.getAntennaXYAbsoluteLocation());

        // The mode is read from the stub service itself, not through the client, to show that
        // terminate reached the card.
        microSD.terminate();
        assertEquals(MicroSDMode.NO_MODE, card.mode());
    }

    @Test
    public void refusesCallsInTheWrongModeOrWithoutTheService() throws Exception {
        MicroSD microSD = connect();
        microSD.selectMode(MicroSDMode.CONTACTLESS);
        // Cold reset and APDU exchange belong to contact mode and field presence to contactless
        // mode; a call made in the other mode throws WrongModeException.
        assertThrows(WrongModeException.class, microSD::coldReset);
        assertThrows(WrongModeException.class, () -> microSD.sendAPDU(new CommandAPDU("00B2015C00")));
        microSD.selectMode(MicroSDMode.CONTACT);
        assertThrows(WrongModeException.class, microSD::getFieldPresence);
        microSD.terminate();

        // Without mounted storage the client does not bind the service.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The method reference evaluates connect() before assertThrows runs, so only
        // getFirmwareVersion is expected to throw, not the connecting.
        assertThrows(NoServiceException.class, connect()::getFirmwareVersion);
    }

    @Test
    public void keepsTheCaseOfAnApduPassedThroughAParcel() throws Exception {
        Parcel parcel = Parcel.obtain();
        new CommandAPDU("00A4040007A000000004101000").writeToParcel(parcel, 0);
        // Rewinding to 0 makes createFromParcel read from where writeToParcel began; the rebuilt
        // command must still be case 4.
        parcel.setDataPosition(0);
        assertEquals(CommandAPDU.CASE_4, CommandAPDU.CREATOR.createFromParcel(parcel).getCase());
        parcel.recycle();
    }

    @Test
    public void letsAListenerUnregisterWhileTheWatcherFires() {
        // One-shot listeners: each removes itself while its watcher goes through its listeners.
        List<Integer> heard = new ArrayList<>();
        FieldStateWatcher fields = new FieldStateWatcher(null);
        fields.addFieldListener(new IFieldState() {
            @Override
            public void fieldStateChanged(int state) {
                heard.add(state);
                fields.removeFieldListener(this);
            }
        });
        // The listener removes itself during this fire, and heard records its single call.
        fields.fireFieldChangeEvent(IFieldState.UNDETECTED);
        ApplicationEventWatcher events = new ApplicationEventWatcher(null);
        events.addApplicationEventListener(new IApplicationEvent() {
            @Override
            public void applicationEventPerformed(int event) {
                heard.add(event);
                events.removeApplicationEventListener(this);
            }
        });
        events.fireApplicationEvent(IApplicationEvent.TRANSACTION_COMPLETED);
        assertEquals(List.of(IFieldState.UNDETECTED, IApplicationEvent.TRANSACTION_COMPLETED), heard);
        // Both watchers end with no listeners, so each self-removal took effect.
        assertTrue(fields.isEmpty() && events.isEmpty());
    }
}
