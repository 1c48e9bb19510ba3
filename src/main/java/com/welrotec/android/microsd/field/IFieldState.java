package com.welrotec.android.microsd.field;

/**
 * Interface to get callback for field state events (DETECTED or UNDETECTED).
 *
 */
public interface IFieldState {

    /**
     * Passed to fieldStateChanged. DETECTED is 0 and UNDETECTED is 1, not boolean-like.
     */
    static final int DETECTED = 0;
    static final int UNDETECTED = 1;

    void fieldStateChanged(int state);
}
