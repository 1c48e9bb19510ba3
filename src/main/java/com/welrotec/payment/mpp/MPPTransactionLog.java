package com.welrotec.payment.mpp;

import com.welrotec.payment.CurrencyTable;
import com.welrotec.payment.generic.AbstractTransactionLog;

public class MPPTransactionLog extends AbstractTransactionLog
{
    public MPPTransactionLog()
    {
    }

    /**
     * Needs at least 40 hex chars (20 bytes), and shorter input throws
     * StringIndexOutOfBoundsException. Anything past char 40 is ignored. Element 2 is the byte
     * MPPApplet.getTransactionStatus reads.
     */
    public MPPTransactionLog(String response)
    {
        this();

        StringBuffer buffer = new StringBuffer(response);

        // Fields are taken at fixed offsets of the hex-encoded log record
        addLogElement((byte) 0x10, response);
        addLogElement((byte) 0x02, buffer.substring(0, 2));
        addLogElement((byte) 0x03, buffer.substring(2, 14));
        addLogElement((byte) 0x04, buffer.substring(14, 18));
        addLogElement((byte) 0x06, buffer.substring(18, 24));
        addLogElement((byte) 0x01, buffer.substring(24, 28));
        addLogElement((byte) 0x09, buffer.substring(28, 40));
        // Must follow element 0x04, since the currency lookup reads it.
        addLogElement((byte) 0x05, CurrencyTable.getCurrency(getDataElement((byte) 0x04)));

    }

}
