/*
 * Polls the remote microSD service on a daemon thread for NFC field presence and tells registered
 * listeners when presence switches on or off. The constructor starts the thread idle.
 * startFieldPulling sets the volatile flag the loop checks, and stopFieldPulling clears it. The
 * watcher keeps the last reported presence and fires DETECTED or UNDETECTED only on a change, on
 * the watcher thread.
 */
package com.welrotec.android.microsd.field;

import com.welrotec.android.microsd.exception.MicroSDException;
import com.welrotec.android.microsd.service.MicroSDAccessRemoteServiceClient;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Generic field state watcher. Allows to detect NFC reader presence
 * @see IFieldState
 */
public class FieldStateWatcher {

    private static final int FIELD_WATCH_DELAY = 100;

    private Watcher _watcher;

    private Thread _watcherThread;

    private CopyOnWriteArrayList<IFieldState> _fieldStateListeners;

    private MicroSDAccessRemoteServiceClient microSDAccessRemoteServiceclient;

    /**
     * Watcher is run by a new thread in daemon mode
     */
    public FieldStateWatcher(MicroSDAccessRemoteServiceClient microSDAccessRemoteServiceclient) {
        this.microSDAccessRemoteServiceclient = microSDAccessRemoteServiceclient;
        this._fieldStateListeners = new CopyOnWriteArrayList<IFieldState>();

        this._watcher = new Watcher();
        this._watcherThread = new Thread(this._watcher);

        _watcherThread.setDaemon(true);
        this._watcher._run = false;
        _watcherThread.start();
    }

    /**
     * Runs on the watcher thread once per state change, walking a snapshot of the copy-on-write
     * listener list.
     */
    public void fireFieldChangeEvent(final int state) {
        for (IFieldState fieldStateListener : this._fieldStateListeners) {
            fieldStateListener.fieldStateChanged(state);
        }
    }

    public void addFieldListener(final IFieldState fieldStateListener) {
        this._fieldStateListeners.add(fieldStateListener);
    }

    public void removeFieldListener(final IFieldState fieldStateListener) {
        this._fieldStateListeners.remove(fieldStateListener);
    }

    public boolean isEmpty() {
        return this._fieldStateListeners.isEmpty();
    }

    /**
     * Start pulling to detect whether a field is present
     */
    public synchronized void startFieldPulling() {
        synchronized (this._watcherThread) {
            this._watcher._run = true;
        }
    }

    public void stopFieldPulling() {
        synchronized (this._watcherThread) {
            this._watcher._run = false;
        }
    }

    class Watcher implements Runnable {

        protected volatile boolean _run = false;
        /**
         * Last reported presence. It starts false, so a field already present when polling begins
         * is reported as DETECTED on the first poll.
         */
        private boolean fieldState = false;
        
        public Watcher() {
        }

        @Override
        public void run() {

            synchronized (this) {
                try {
                    while (true) {
                        // Polling needs both the flag and at least one listener; otherwise the
                        // else branch runs.
                        if (this._run && !FieldStateWatcher.this._fieldStateListeners.isEmpty()) {

                            Thread.sleep(FIELD_WATCH_DELAY);

                            // Detect a front (on or off)
                            try {
                                // If a read throws MicroSDException, this iteration is skipped and
                                // the stored state is kept.
                                if (this.fieldState != FieldStateWatcher.this.microSDAccessRemoteServiceclient.getFieldPresence()) {
                                    // A second read must also differ before the state flips, so a
                                    // single differing read that then reverts is ignored. Example:
                                    // with stored false, reads true then true give DETECTED (0);
                                    // reads true then false give no event.
                                    if (this.fieldState != FieldStateWatcher.this.microSDAccessRemoteServiceclient.getFieldPresence()) {
                                        // Toggling is correct here because both reads disagree
                                        // with a boolean state, so they equal its negation.
                                        this.fieldState = !this.fieldState;
                                        FieldStateWatcher.this.fireFieldChangeEvent(this.fieldState ? IFieldState.DETECTED : IFieldState.UNDETECTED);
                                    }
                                }
                            } catch (MicroSDException e) {
                            }
                        } else {
                            // Resetting to false while idle means a stop and restart with the
                            // field still present fires DETECTED again. No UNDETECTED is sent on
                            // stop.
                            this.fieldState = false;
                            Thread.sleep(FIELD_WATCH_DELAY);
                        }
                    }
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
