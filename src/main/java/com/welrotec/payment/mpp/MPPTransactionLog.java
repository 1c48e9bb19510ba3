package com.welrotec.payment.mpp;

import com.welrotec.payment.CurrencyTable;
import com.welrotec.payment.generic.AbstractLogElements;
import com.welrotec.payment.generic.AbstractTransactionLog;

public class MPPTransactionLog extends AbstractTransactionLog
{
    public MPPTransactionLog()
    {
    }

    /**
     * Needs at least 40 hex chars (20 bytes), and shorter input throws
     * StringIndexOutOfBoundsException. Anything past char 40 is ignored.
     * CRYPTOGRAM_INFORMATION_DATA is the byte MPPApplet.getTransactionStatus reads.
     */
    public MPPTransactionLog(String response)
    {
        this();

        StringBuffer buffer = new StringBuffer(response);

        // Fields are taken at fixed offsets of the hex-encoded log record
        addLogElement(AbstractLogElements.LOG, response);
        addLogElement(AbstractLogElements.CRYPTOGRAM_INFORMATION_DATA, buffer.substring(0, 2));
        addLogElement(AbstractLogElements.AMOUNT_AUTHORIZED, buffer.substring(2, 14));
        addLogElement(AbstractLogElements.TRANSACTION_CURRENCY_CODE, buffer.substring(14, 18));
        addLogElement(AbstractLogElements.TRANSACTION_DATE, buffer.substring(18, 24));
        addLogElement(AbstractLogElements.APPLICATION_TRANSACTION_COUNTER, buffer.substring(24, 28));
        addLogElement(AbstractLogElements.CARD_VERIFICATION_RESULTS, buffer.substring(28, 40));
        // Must follow TRANSACTION_CURRENCY_CODE, since the currency lookup reads it.
        addLogElement(AbstractLogElements.TRANSACTION_CURRENCY_NAME, CurrencyTable.getCurrency(getDataElement(AbstractLogElements.TRANSACTION_CURRENCY_CODE)));

    }

}
