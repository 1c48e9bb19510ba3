package com.welrotec.android.microsd.exception;

/**
 * Exception raised when a file has been created on microSD.
 */
public class FileCreatedException extends MicroSDException {

    /**
     * Identifies this exception. It hides MicroSDException.VALUE for this subclass.
     */
    public static final String VALUE = "4";

    private static final long serialVersionUID = 3559822086096002545L;

}
