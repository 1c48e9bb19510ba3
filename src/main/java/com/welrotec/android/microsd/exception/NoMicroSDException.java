package com.welrotec.android.microsd.exception;

/**
 * Exception raised when there is no microSD.
 */
public class NoMicroSDException extends MicroSDException {
    
    /**
     * Identifies this exception. It hides MicroSDException.VALUE for this subclass.
     */
    public static final String VALUE = "3";

    private static final long serialVersionUID = -2594398904593919464L;

}
