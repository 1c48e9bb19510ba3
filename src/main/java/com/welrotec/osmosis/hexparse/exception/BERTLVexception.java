/*
 * Checked exception for BER tag-length-value (ASN.1) analysis errors; it offers fixed message
 * strings that can be passed to its constructor, plus a public, writable error position.
 */
package com.welrotec.osmosis.hexparse.exception;

/**
 * Standard error Exception for Basic Encoding Rule Tag Length Value
 * (Asn1) analysis
 * 
 */
public class BERTLVexception extends Exception {
	
	public static final String OUT_OF_BOUND_ARGUMENT ="Argument is not within expected range";
	public static final String CONSTRUCTED_TLV_ONLY ="Not a constructed TLV";
	public static final String INVALID_TAG = "Tag is invalid";
	public static final String INVALID_LENGTH = "Length (field) is invalid";
	public static final String INVALID_VALUE = "Value (field) is invalid";
	public static final String WRONG_LENGTH = "String does not have expected length";
	public static final String INVALID_STRING = "String does not have a valid hexadecimal format";
	/**
	 * The constructor does not set this, so it stays 0 until a caller assigns it.
	 */
	public int errorPosition=0;
	
	public BERTLVexception(String message) {
		super(message);
	}
}
