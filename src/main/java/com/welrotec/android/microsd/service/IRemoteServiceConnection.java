package com.welrotec.android.microsd.service;

import android.content.ServiceConnection;

/**
 * The connection MicroSDAccessRemoteServiceClient binds the remote card service with.
 */
public interface IRemoteServiceConnection extends ServiceConnection {
}
