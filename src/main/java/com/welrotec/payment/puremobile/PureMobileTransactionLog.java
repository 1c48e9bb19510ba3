package com.welrotec.payment.puremobile;

import com.welrotec.payment.CurrencyTable;
import com.welrotec.payment.generic.AbstractTransactionLog;

public class PureMobileTransactionLog extends AbstractTransactionLog
{

    public PureMobileTransactionLog() {}

    /**
     * Needs at least 64 hex chars (32 bytes), and shorter input throws
     * StringIndexOutOfBoundsException. Anything past char 64 is ignored, and element 0x10 keeps
     * the whole record.
     */
    public PureMobileTransactionLog(String message)
    {
        this();

        // Fields are taken at fixed offsets of the hex-encoded log record
        addLogElement((byte) 0x10, message);

        addLogElement((byte) 0x03, message.substring(0, 12));

        addLogElement((byte) 0x04, message.substring(12, 16));

        addLogElement((byte) 0x06, message.substring(16, 22));

        addLogElement((byte) 0x01, message.substring(22, 26));

        addLogElement((byte) 0x0B, message.substring(26, 32));

        addLogElement((byte) 0x09, message.substring(32, 42));

        addLogElement((byte) 0x0D, message.substring(42, 46));

        addLogElement((byte) 0x0C, message.substring(46, 56));

        addLogElement((byte) 0x08, message.substring(56, 58));

        addLogElement((byte) 0x0E, message.substring(58, 62));

        addLogElement(PureMobileLogElements.CARD_INTERFACE_NUMBER, message.substring(62, 64));

        // Must come after element 0x04 is added, since the currency is looked up from it.
        addLogElement((byte) 0x05, CurrencyTable.getCurrency(getDataElement((byte) 0x04)));
    }
}
