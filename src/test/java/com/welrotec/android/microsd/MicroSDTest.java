package com.welrotec.android.microsd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.os.Environment;

import com.melralor.stub.MicroSDService;
import com.melralor.testing.StubServerRule;
import com.welrotec.android.microsd.apdu.CommandAPDU;
import com.welrotec.android.microsd.apdu.ResponseAPDU;
import com.welrotec.android.microsd.exception.WrongModeException;
import com.welrotec.android.microsd.service.NoServiceException;
import com.welrotec.osmosis.hexparse.StringTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MicroSDTest {

    private final MicroSDService card = MicroSDService.install();

    private static MicroSD connect() {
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
        assertEquals("611C", microSD.sendAPDU(select).getSWString());
        microSD.enableAPDUChaining(true);
        ResponseAPDU fci = microSD.sendAPDU(select);
        assertEquals("6F1A8407A0000000041010A50F500D43414D5055532044454249544F", fci.getDataOutString());
        assertEquals(0x9000, fci.getSw());
        assertArrayEquals(new int[] {14, 52}, microSD.getAntennaXYAbsoluteLocation());

        microSD.terminate();
        assertEquals(MicroSDMode.NO_MODE, card.mode());
    }

    @Test
    public void refusesCallsInTheWrongModeOrWithoutTheService() throws Exception {
        MicroSD microSD = connect();
        microSD.selectMode(MicroSDMode.CONTACTLESS);
        assertThrows(WrongModeException.class, microSD::coldReset);
        assertThrows(WrongModeException.class, () -> microSD.sendAPDU(new CommandAPDU("00B2015C00")));
        microSD.selectMode(MicroSDMode.CONTACT);
        assertThrows(WrongModeException.class, microSD::getFieldPresence);
        microSD.terminate();

        // Without mounted storage the client does not bind the service.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertThrows(NoServiceException.class, connect()::getFirmwareVersion);
    }
}
