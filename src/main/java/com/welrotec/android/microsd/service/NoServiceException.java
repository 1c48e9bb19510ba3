package com.welrotec.android.microsd.service;

import com.welrotec.android.microsd.exception.MicroSDException;

/**
 * This exception is thrown when the Service that calls the methods of this interface have not verified before that
 * the remote service can be reached.
 * 
 *
 */
public class NoServiceException extends MicroSDException{

	private static final long serialVersionUID = 3599096049050323898L;
	/**
	 * manageExceptions compares this to the first character of an error code, so it must stay a
	 * single character.
	 */
	public static final String VALUE = "2";
}
