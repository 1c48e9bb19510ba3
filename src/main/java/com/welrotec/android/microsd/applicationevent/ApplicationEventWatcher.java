/*
 * Polls the remote microSD service on a background daemon thread and notifies registered listeners
 * whenever it reports the transaction-completed mode. The constructor starts the thread idle.
 * startEventPulling sets the shared volatile flag that the loop checks, and stopEventPulling
 * clears it again. The loop runs every 100 ms, and listener callbacks run on the watcher thread,
 * not on the caller's thread.
 */
package com.welrotec.android.microsd.applicationevent;

import com.welrotec.android.microsd.exception.MicroSDException;
import com.welrotec.android.microsd.service.MicroSDAccessRemoteServiceClient;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Generic application event watcher. Allows to detect if application got a transaction completed event
 * @see IApplicationEvent
 */
public class ApplicationEventWatcher {

    /**
     * Pause in milliseconds after each loop iteration, whether or not polling is enabled.
     */
    private static final int EVENT_WATCH_DELAY = 100;

    /**
     * Copy-on-write, so listeners can be added or removed while the watcher thread iterates; each
     * fire walks a snapshot of the list.
     */
    private CopyOnWriteArrayList<IApplicationEvent> _applicationEventObjList;

    private Watcher _watcher;
    private Thread _watcherThread;

    private MicroSDAccessRemoteServiceClient _microSDAccessRemoteServiceclient;

    /**
     * Watcher is run by a new thread in daemon mode
     * For continuous pulling, call startEventPulling after watcher instantiation
     */
    public ApplicationEventWatcher(MicroSDAccessRemoteServiceClient microSDAccessRemoteServiceClient) {
        this._microSDAccessRemoteServiceclient = microSDAccessRemoteServiceClient;
        this._applicationEventObjList = new CopyOnWriteArrayList<IApplicationEvent>();


        this._watcher = new Watcher();
        this._watcherThread = new Thread(this._watcher);

        _watcherThread.setDaemon(true);
        // The thread starts idle, so nothing is polled until startEventPulling is called.
        this._watcher._run = false;
        _watcherThread.start();
    }

    /**
     * Called from the watcher thread. Only InterruptedException is caught around the loop, so an
     * unchecked exception thrown by a listener ends the loop and its thread.
     */
    public void fireApplicationEvent(final int event) {
        for (IApplicationEvent applicationEvent : this._applicationEventObjList) {
            applicationEvent.applicationEventPerformed(event);
        }
    }

    public void addApplicationEventListener(final IApplicationEvent applicationEventListener) {
        this._applicationEventObjList.add(applicationEventListener);
    }

    public void removeApplicationEventListener(final IApplicationEvent applicationEventListener) {
        this._applicationEventObjList.remove(applicationEventListener);
    }

    public boolean isEmpty() {
        return this._applicationEventObjList.isEmpty();
    }

    /**
     * Start pulling for events.
     */
    public synchronized void startEventPulling() {
        synchronized (this._watcherThread) {
            this._watcher._run = true;
        }
    }

    public void stopEventPulling() {
        synchronized (this._watcherThread) {
            this._watcher._run = false;
        }
    }

    class Watcher implements Runnable {

        protected volatile boolean _run = false;

        @Override
        public void run() {

            synchronized (this) {
                try {
                    while (true) {
                        // The flag is volatile, so a change made by start or stop is seen on the
                        // next iteration.
                        if (this._run) {
                            try {
                                // Fires on every poll while the mode stays equal to
                                // TRANSACTION_COMPLETED (1). A mode held for about 300 ms
                                // therefore gives roughly three events. A MicroSDException skips
                                // only this poll.
                                if (ApplicationEventWatcher.this._microSDAccessRemoteServiceclient.getCurrentMode() == IApplicationEvent.TRANSACTION_COMPLETED) {
                                    ApplicationEventWatcher.this.fireApplicationEvent(IApplicationEvent.TRANSACTION_COMPLETED);
                                }

                            } catch (MicroSDException e) {
                            }
                        }
                        Thread.sleep(EVENT_WATCH_DELAY);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
