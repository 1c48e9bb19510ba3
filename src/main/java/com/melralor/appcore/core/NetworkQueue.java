package com.melralor.appcore.core;

import android.util.Log;

import com.melralor.appcore.utils.MelralorTask;

import java.util.ArrayList;

/**
 * The tasks whose call found the session expired; they run again once a new session exists.
 */
public class NetworkQueue {

    private static final String TAG = NetworkQueue.class.getSimpleName();
    private static NetworkQueue instance;
    private final ArrayList<MelralorTask> requests = new ArrayList<MelralorTask>();

    public static synchronized NetworkQueue getInstance() {
        if (instance == null) {
            instance = new NetworkQueue();
        }
        return instance;
    }

    public boolean isRequestToMelralorTask(MelralorTask task) {
        return requests.contains(task);
    }

    public void addRequest(MelralorTask task) {
        requests.add(task);
    }

    /**
     * Calls each kept task again and empties the queue.
     */
    public void replayAll() {
        ArrayList<MelralorTask> tasks = new ArrayList<MelralorTask>(requests);
        requests.clear();
        for (MelralorTask task : tasks) {
            task.retry();
        }
    }

    /**
     * Ends each kept task with the error and empties the queue.
     */
    public void failAll(Object error) {
        ArrayList<MelralorTask> tasks = new ArrayList<MelralorTask>(requests);
        requests.clear();
        for (MelralorTask task : tasks) {
            try {
                task.mashupFinishedWithError(error);
            } catch (Exception e) {
                Log.d(TAG, "Task error: " + e);
            }
        }
    }
}
