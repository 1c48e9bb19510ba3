/*
 * Checked exception the mashup callbacks may throw; ZubronClient catches it on the main thread and
 * only logs it.
 */
package com.melralor.zubron.exception;

/**
 * Failure while handling a mashup answer.
 */
public class MelralorException extends Exception {

    public MelralorException(String message) {
        super(message);
    }

    public MelralorException(String message, Throwable cause) {
        super(message, cause);
    }

    public MelralorException(Throwable cause) {
        super(cause);
    }
}
