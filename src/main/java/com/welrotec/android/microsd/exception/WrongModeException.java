package com.welrotec.android.microsd.exception;

/**
 * Exception raised when the mode is incorrect
 */
public class WrongModeException extends MicroSDException {

    /**
     * Identifies this exception. It hides MicroSDException.VALUE for this subclass.
     */
    public static final String VALUE = "6";
    
    private static final long serialVersionUID = -3000656155928957178L;

}
