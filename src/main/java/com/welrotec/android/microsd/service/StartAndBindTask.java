package com.welrotec.android.microsd.service;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Utility class wrapping the steps to connect from a Client application to the remote service.
 * 
 *
 */
public class StartAndBindTask extends AsyncTask<Void, Void, MicroSDAccessRemoteServiceClient> {
	/**
	 * Weak references keep the task from holding the caller and its context alive while it runs.
	 */
	private WeakReference<Context> _context = null;
	private WeakReference<IMicroSDAccess> _microSDAccess = null;
	
	/**
	 * Builds a new StartAndBindTask from the given IMicroSDAccess object.
	 * 
	 * @param microSDAccess The IMicroSDAccess object to which the StartAndBindTask is associated.
	 * @param context The context of the application.
	 */
	public StartAndBindTask(IMicroSDAccess microSDAccess, Context context) {
		_context = new WeakReference<Context>(context);
		_microSDAccess = new WeakReference<IMicroSDAccess>(microSDAccess);
	}
	
	/**
	 * Sets up the connection process to the service.
	 */
	@Override
	protected MicroSDAccessRemoteServiceClient doInBackground(Void... arg0) {
		MicroSDAccessRemoteServiceClient serviceClient = null;

		// If the caller has already been collected, no client is created and nothing is started or
		// bound.
		if (_microSDAccess.get() != null) {
			serviceClient = new MicroSDAccessRemoteServiceClient(_context.get());
			serviceClient.startService();
			// Binding only starts the connection. remoteService is set later by onServiceConnected
			// on the main thread.
			serviceClient.bindService();	 
			try {
				// Waits until onServiceConnected has set remoteService before the caller is
				// notified; a bind that was not made (status 4) is not waited for.
				while (serviceClient.isConnectionWithServiceReady() == 8)
					Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return serviceClient;
	}
	
	/**
	 * Notifies the client about the established connection.
	 */
	@Override
	protected void onPostExecute(MicroSDAccessRemoteServiceClient client) {
		// A cleared reference stays cleared. So when the caller is still present here,
		// doInBackground saw it too and client is non-null.
		IMicroSDAccess microSDAccess = _microSDAccess.get();
		if (microSDAccess == null) {
			return;
		}
		microSDAccess.setClient(client);
		microSDAccess.notifyOnServiceConnected();
	}
	
	/**
	 * Prepares and executes the connection process to the Service.
	 * 
	 * @param microSDAccess The IMicroSDAccess object to which the StartAndBindTask is associated.
	 * @param context The context of the application.
	 */
	public static void startAndBind(IMicroSDAccess microSDAccess, Context context) {
		StartAndBindTask task = new StartAndBindTask(microSDAccess, context);
		task.execute();
	}
}
