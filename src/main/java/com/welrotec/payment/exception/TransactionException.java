/*
 * Checked exception that applet methods throw when a card command fails or gives no usable result.
 */
package com.welrotec.payment.exception;

public class TransactionException extends Exception {

	private static final long serialVersionUID = -2104349793211951996L;

}
