package com.welrotec.payment.mchipadvance;

import com.welrotec.payment.generic.AbstractLogElements;

/**
 * Useful values to be used with MchipAdvance
 */
public class MchipAdvanceLogElements extends AbstractLogElements{
	/**
	 * Negative keys keep clear of the positive base keys in the same map.
	 */
	public static final byte INTERFACE_IDENTIFIER = -2;
	/**
	 * Hides the base TRANSACTION_TIME (0x0A); this log stores time under -3.
	 */
	public static final byte TRANSACTION_TIME = -3;
	public static final byte MERCHANT_CUSTOM_DATA = -4;
}
