package com.welrotec.android.microsd.service;

/**
 * Application have to use this interface when it is needed to instantiate it.
 */
public interface IMicroSDAccess {

    /**
     * Hands the implementer the client used for all service calls.
     */
    void setClient(MicroSDAccessRemoteServiceClient remoteServiceclient);
    
    void notifyOnServiceConnected();
}
