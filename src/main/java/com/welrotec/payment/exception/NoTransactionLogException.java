/*
 * Checked exception signalling that a transaction log read returned no data.
 */
package com.welrotec.payment.exception;

public class NoTransactionLogException extends Exception {
	private static final long serialVersionUID = 5079235624101880516L;

}
