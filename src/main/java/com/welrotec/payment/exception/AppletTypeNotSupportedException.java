/*
 * Checked exception thrown when an applet type code has no matching applet class.
 */
package com.welrotec.payment.exception;

public class AppletTypeNotSupportedException extends Exception {

	private static final long serialVersionUID = -965245298089721058L;

}
