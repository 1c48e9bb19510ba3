package com.welrotec.android.microsd.apdu.exception;

/**
 * Exception raised when the C-APDU format is incorrect
 */
public class WrongCAPDUFormatException extends Exception {

    /**
     * Fixed so serialized instances remain compatible when the class changes.
     */
    private static final long serialVersionUID = 1937117989101407663L;
}
