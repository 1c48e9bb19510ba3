package com.welrotec.android.microsd.exception;

/**
 * Main class exception. All exceptions are derived from it. 
 */
public class MicroSDException extends Exception {
    
    /**
     * Code that identifies the exception.
     */
    public static final String VALUE = "1";
        
    /**
     * Changing this breaks deserialization of instances serialized earlier.
     */
    private static final long serialVersionUID = 8276735055185803741L;

}
