package com.melralor.zubron.api;

import com.melralor.zubron.exception.MelralorException;

/**
 * Callbacks of a mashup call, run on the main thread.
 */
public interface ZubronMashupResponse {

    void mashupFinishedWithResponse(Object response) throws MelralorException;

    void mashupFinishedWithError(Object error) throws MelralorException;

    void mashupNetworkError(Object error) throws MelralorException;
}
