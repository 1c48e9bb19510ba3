package com.melralor.mooestroevora.app;

import com.melralor.stub.MicroSDService;
import com.melralor.testing.StubServerRule;
import com.welrotec.android.microsd.MicroSD;
import com.welrotec.android.microsd.apdu.ResponseAPDU;
import com.welrotec.osmosis.hexparse.BERTLV;
import com.welrotec.osmosis.hexparse.StringTool;
import com.welrotec.payment.factory.AppletFactory;
import com.welrotec.payment.generic.AbstractEMVApplet;
import com.welrotec.payment.generic.AbstractLogElements;
import com.welrotec.payment.generic.AbstractTransactionLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * An example of the com.welrotec libraries, as a caller uses them: a payment applet on the microSD
 * card (the card service stand-in over stubs/microsd.json), its counters, its last transaction log
 * and a PIN check, and a BER-TLV answer of the card parsed by tag.
 * Run: mvn -q test -Dtest=CardExample
 */
@RunWith(RobolectricTestRunner.class)
public class CardExample {

    /** The PIN of the made-up card's CAMPUS DEBITO applet in stubs/microsd.json. */
    private static final String PIN = "2468";

    @Test
    public void run() throws Exception {
        MicroSDService.install();
        AbstractEMVApplet applet = AppletFactory.createApplet(RuntimeEnvironment.getApplication(),
                AppletFactory.MCHIP_ADVANCE_APPLET);
        // The card service is bound in the background: wait until it is connected.
        StubServerRule.await(() -> "0".equals(MicroSD._status));

        ResponseAPDU select = applet.select();
        System.out.println(applet.getName() + " (" + applet.getAID() + ") selected: " + select.getSWString());
        System.out.println("last ATC: " + applet.getLastATC());
        System.out.println("PIN tries left: " + applet.getPINTryCounter());

        AbstractTransactionLog log = applet.getLastTransactionLogDetails();
        System.out.println("last transaction log:");
        for (Field element : AbstractLogElements.class.getFields()) {
            String value = log.getDataElement(element.getByte(null));
            if (!value.isEmpty()) System.out.println("  " + element.getName() + ": " + value);
        }

        ResponseAPDU wrong = applet.verifyPIN("0000");
        System.out.println("VERIFY 0000: " + wrong.getSWString() + ", PIN tries left: " + applet.getPINTryCounter());
        System.out.println("VERIFY " + PIN + ": " + applet.verifyPIN(PIN).getSWString());

        // The SELECT's answer is the applet's FCI: tag 50 holds its label.
        String label = BERTLV.findTLVbyTag("50", select.getDataOutString()).get(0).getValue();
        System.out.println("FCI " + select.getDataOutString() + ", tag 50: " + StringTool.hexToAscii(label));
    }
}
