/*
 * Splits a MChip Advance log record, given as a hex string, into fixed-width fields stored by
 * element code. It also adds the currency name looked up from the stored currency code.
 */
package com.welrotec.payment.mchipadvance;

import com.welrotec.payment.CurrencyTable;
import com.welrotec.payment.generic.AbstractLogElements;
import com.welrotec.payment.generic.AbstractTransactionLog;

/**
 * Object describing Mchip Advance Transaction log
 */
public class MchipAdvanceTransactionLog  extends AbstractTransactionLog{

	private MchipAdvanceTransactionLog(){}
	
	public MchipAdvanceTransactionLog( String transactionLog){
		this();
		
		// Offsets count hex characters, two per byte; for example, 2 to 14 is the 6-byte
		// authorized amount. Input shorter than 88 characters makes substring throw.
		StringBuffer buffer = new StringBuffer(transactionLog);
		// The raw record is kept whole under LOG, beside the split fields.
		addLogElement(AbstractLogElements.LOG, transactionLog);
		addLogElement(AbstractLogElements.CRYPTOGRAM_INFORMATION_DATA, buffer.substring(0, 2));
		addLogElement(AbstractLogElements.AMOUNT_AUTHORIZED, buffer.substring(2, 14));
		addLogElement(AbstractLogElements.TRANSACTION_CURRENCY_CODE, buffer.substring(14, 18));
		addLogElement(AbstractLogElements.TRANSACTION_DATE, buffer.substring(18, 24));
		addLogElement(AbstractLogElements.APPLICATION_TRANSACTION_COUNTER,buffer.substring(24, 28));	
		addLogElement(AbstractLogElements.CARD_VERIFICATION_RESULTS, buffer.substring(28, 40));
		addLogElement(MchipAdvanceLogElements.INTERFACE_IDENTIFIER, buffer.substring(40, 42));
		addLogElement(MchipAdvanceLogElements.TRANSACTION_TIME, buffer.substring(42, 48));
		addLogElement(MchipAdvanceLogElements.MERCHANT_CUSTOM_DATA, buffer.substring(48, 88));
		//add Transaction Currency Name
		addLogElement(AbstractLogElements.TRANSACTION_CURRENCY_NAME, CurrencyTable.getCurrency(getDataElement(AbstractLogElements.TRANSACTION_CURRENCY_CODE)));

	}
	
}
