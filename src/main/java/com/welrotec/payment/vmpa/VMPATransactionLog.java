package com.welrotec.payment.vmpa;

import com.welrotec.payment.CurrencyTable;
import com.welrotec.payment.generic.AbstractLogElements;
import com.welrotec.payment.generic.AbstractTransactionLog;

public class VMPATransactionLog extends AbstractTransactionLog {

	public VMPATransactionLog() {
	};

	/**
	 * dataElements is a fixed-width string of at least 82 characters, or substring throws. LOG
	 * keeps the whole string.
	 */
	public VMPATransactionLog(String dataElements) {
		this();

		StringBuffer line = new StringBuffer(dataElements);

		addLogElement(AbstractLogElements.LOG, dataElements);
		addLogElement(AbstractLogElements.APPLICATION_TRANSACTION_COUNTER,
				line.substring(0, 4));
		addLogElement(AbstractLogElements.CRYPTOGRAM_INFORMATION_DATA, line.substring(4, 6));
		addLogElement(AbstractLogElements.AMOUNT_AUTHORIZED,
				(line.substring(6, 18)));
		addLogElement(AbstractLogElements.AMOUNT_OTHER,
				(line.substring(18, 30)));
		addLogElement(AbstractLogElements.TRANSACTION_CURRENCY_CODE,
				(line.substring(30, 34)));
		addLogElement(AbstractLogElements.TRANSACTION_DATE,
				(line.substring(34, 40)));
		addLogElement(AbstractLogElements.TRANSACTION_TYPE,
				(line.substring(40, 42)));
		addLogElement(VMPALogElements.MERCHANT_NAME_AND_LOCATION, (line.substring(42, 82)));
		// TRANSACTION_CURRENCY_NAME is looked up from TRANSACTION_CURRENCY_CODE, so that must
		// already be added.
		addLogElement(AbstractLogElements.TRANSACTION_CURRENCY_NAME,
				CurrencyTable.getCurrency(getDataElement(AbstractLogElements.TRANSACTION_CURRENCY_CODE)));
	}
}
