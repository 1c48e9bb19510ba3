package com.welrotec.payment.puremobile;

import com.welrotec.payment.CurrencyTable;
import com.welrotec.payment.generic.AbstractLogElements;
import com.welrotec.payment.generic.AbstractTransactionLog;

public class PureMobileTransactionLog extends AbstractTransactionLog
{

    public PureMobileTransactionLog() {}

    /**
     * Needs at least 64 hex chars (32 bytes), and shorter input throws
     * StringIndexOutOfBoundsException. Anything past char 64 is ignored, and LOG keeps
     * the whole record.
     */
    public PureMobileTransactionLog(String message)
    {
        this();

        // Fields are taken at fixed offsets of the hex-encoded log record
        addLogElement(AbstractLogElements.LOG, message);

        addLogElement(AbstractLogElements.AMOUNT_AUTHORIZED, message.substring(0, 12));

        addLogElement(AbstractLogElements.TRANSACTION_CURRENCY_CODE, message.substring(12, 16));

        addLogElement(AbstractLogElements.TRANSACTION_DATE, message.substring(16, 22));

        addLogElement(AbstractLogElements.APPLICATION_TRANSACTION_COUNTER, message.substring(22, 26));

        addLogElement(AbstractLogElements.CVM_RESULTS, message.substring(26, 32));

        addLogElement(AbstractLogElements.CARD_VERIFICATION_RESULTS, message.substring(32, 42));

        addLogElement(AbstractLogElements.TERMINAL_COUNTRY_CODE, message.substring(42, 46));

        addLogElement(AbstractLogElements.TERMINAL_VERIFICATION_RESULTS, message.substring(46, 56));

        addLogElement(AbstractLogElements.TRANSACTION_TYPE, message.substring(56, 58));

        addLogElement(AbstractLogElements.AUTH_RESPONSE_CODE, message.substring(58, 62));

        addLogElement(PureMobileLogElements.CARD_INTERFACE_NUMBER, message.substring(62, 64));

        // Must come after TRANSACTION_CURRENCY_CODE is added, since the currency is looked up from it.
        addLogElement(AbstractLogElements.TRANSACTION_CURRENCY_NAME, CurrencyTable.getCurrency(getDataElement(AbstractLogElements.TRANSACTION_CURRENCY_CODE)));
    }
}
