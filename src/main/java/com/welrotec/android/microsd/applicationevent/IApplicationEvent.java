package com.welrotec.android.microsd.applicationevent;

/**
 * Interface to get callback for events relative to client application
 * TRANSACTION_COMPLETED: NFC transaction completed
 *
 */
public interface IApplicationEvent {

    /**
     * Compared directly with getCurrentMode(), so it must equal that mode code.
     */
    static final int TRANSACTION_COMPLETED = 1;

    void applicationEventPerformed(int event);
}
