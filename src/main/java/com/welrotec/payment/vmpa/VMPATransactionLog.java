package com.welrotec.payment.vmpa;

import com.welrotec.payment.CurrencyTable;
import com.welrotec.payment.generic.AbstractTransactionLog;

public class VMPATransactionLog extends AbstractTransactionLog {

	public VMPATransactionLog() {
	};

	/**
	 * dataElements is a fixed-width string of at least 82 characters, or substring throws. Key 16
	 * keeps the whole string.
	 */
	public VMPATransactionLog(String dataElements) {
		this();

		StringBuffer line = new StringBuffer(dataElements);

		addLogElement((byte) 16, dataElements);
		addLogElement((byte) 1,
				line.substring(0, 4));
		addLogElement((byte) 2, line.substring(4, 6));
		addLogElement((byte) 3,
				(line.substring(6, 18)));
		addLogElement((byte) 15,
				(line.substring(18, 30)));
		addLogElement((byte) 4,
				(line.substring(30, 34)));
		addLogElement((byte) 6,
				(line.substring(34, 40)));
		addLogElement((byte) 8,
				(line.substring(40, 42)));
		addLogElement((byte) 0xFE, (line.substring(42, 82)));
		// Element 5 is looked up from element 4, so element 4 must already be added.
		addLogElement((byte) 5,
				CurrencyTable.getCurrency(getDataElement((byte) 4)));
		addLogElement((byte) 5,
				CurrencyTable.getCurrency(getDataElement((byte) 4)));
	}
}
