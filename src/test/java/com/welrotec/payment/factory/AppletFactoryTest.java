/*
 * Checks the EMV applets that AppletFactory builds over the stub microSD card installed before
 * each test. An applet selected on the card reports its counters, status and transaction log. An
 * unknown type, a call made before select, a missing log record and an applet the card does not
 * hold are all refused.
 */
package com.welrotec.payment.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.melralor.stub.MicroSDService;
import com.melralor.testing.StubServerRule;
import com.welrotec.android.microsd.MicroSD;
import com.welrotec.payment.exception.AppletTypeNotSupportedException;
import com.welrotec.payment.exception.NoTransactionLogException;
import com.welrotec.payment.exception.TransactionException;
import com.welrotec.payment.generic.AbstractEMVApplet;
import com.welrotec.payment.generic.AbstractLogElements;
import com.welrotec.payment.generic.AbstractTransactionLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppletFactoryTest {

    @Before
    public void insertCard() {
        MicroSDService.install();
    }

    /** An applet of the type, once the card service it binds is connected. */
    private static AbstractEMVApplet applet(int type) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AbstractEMVApplet applet = AppletFactory.createApplet(context, type);
        // Waiting until _status reads "0" gives the applet a connected card before its first APDU.
        StubServerRule.await(() -> "0".equals(MicroSD._status));
        return applet;
    }

    @Test
    public void readsTheTransactionLogAndCountersOfAnAppletOnTheCard() throws Exception {
        AbstractEMVApplet applet = applet(AppletFactory.MCHIP_ADVANCE_APPLET);

        assertEquals(0x9000, applet.select().getSw());
        // The last ATC, 0x12, is the same counter that the latest log record holds as 0012.
        assertEquals(0x12, applet.getLastATC());
        assertEquals(3, applet.getPINTryCounter());
        assertEquals(AbstractEMVApplet.TRANSACTION_APPROVED, applet.getTransactionStatus());
        AbstractTransactionLog last = applet.getLastTransactionLogDetails();
        assertEquals("0012", last.getDataElement(AbstractLogElements.APPLICATION_TRANSACTION_COUNTER));
        assertEquals("000000000350", last.getDataElement(AbstractLogElements.AMOUNT_AUTHORIZED));
        assertEquals("EUR", last.getDataElement(AbstractLogElements.TRANSACTION_CURRENCY_NAME));
        assertEquals("250314", last.getDataElement(AbstractLogElements.TRANSACTION_DATE));
        // Record 2 holds counter 0011, one below the latest, so it is the transaction before it.
        assertEquals("0011", applet.getTransactionLogDetails((byte) 2)
                .getDataElement(AbstractLogElements.APPLICATION_TRANSACTION_COUNTER));

        // A counter with a non-zero high byte: all four hex digits of the VMPA applet's 9F36.
        AbstractEMVApplet vmpa = applet(AppletFactory.VMPA_APPLET);
        vmpa.select();
        // 0x0105 is 261; keeping only the low byte would give 5.
        assertEquals(0x0105, vmpa.getLastATC());
    }

    @Test
    public void refusesWhatTheCardDoesNotHold() throws Exception {
        // The factory refuses type number 5 with AppletTypeNotSupportedException instead of
        // building an applet.
        assertThrows(AppletTypeNotSupportedException.class, () -> AppletFactory.createApplet(RuntimeEnvironment.getApplication(), 5));

        AbstractEMVApplet applet = applet(AppletFactory.MCHIP_ADVANCE_APPLET);
        // Before select() the card is in no mode: no APDU reaches it.
        assertThrows(TransactionException.class, () -> applet.readRecord(applet.getTransactionLogSFI(), (byte) 1));
        applet.select();
        // This applet's log has no record 3, which is reported as NoTransactionLogException.
        assertThrows(NoTransactionLogException.class, () -> applet.getTransactionLogDetails((byte) 3));

        // An applet the card does not hold is still created; its select answers 6A82 (application
        // not found) instead of throwing.
        assertEquals(0x6A82, applet(AppletFactory.MPP_APPLET).select().getSw());
    }
}
