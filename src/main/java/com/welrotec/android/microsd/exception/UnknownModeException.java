package com.welrotec.android.microsd.exception;

/**
 * Exception raised when the mode is unknown
 */
public class UnknownModeException extends MicroSDException {

    /**
     * Identifies this exception. It hides MicroSDException.VALUE for this subclass.
     */
    public static final String VALUE = "5";
    
    private static final long serialVersionUID = 7844068920382288859L;

}
