package com.welrotec.payment.vmpa;

import com.welrotec.payment.generic.AbstractLogElements;

/**
 * Elements available in the log
 */
public class VMPALogElements extends AbstractLogElements {

	/**
	 * Key under which VMPATransactionLog stores characters 42 to 81 of a record.
	 */
	public static final byte MERCHANT_NAME_AND_LOCATION = (byte) 0xFE;
}
