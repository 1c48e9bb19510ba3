/*
 * Caches the event lists as one map from key to a row holding "list", "lastUpdate" and
 * "isRefresh". It reads the map from a private file when the singleton is first built, and writes
 * it back on persistData. Every getter first calls checkIfKeyExists, so an unknown key gets a
 * default row instead of a null.
 */
package com.melralor.event.model;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.Constants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide cache of the event lists per key (e.g. "<key>-actual"), saved to a private file.
 */
public class EventModel implements Serializable {

    private static final long serialVersionUID = -3184512063384402927L;
    private static String TAG = EventModel.class.getSimpleName();
    private static String FILENAME = "EventModel.fwd";

    private static EventModel sEventModel;

    // key - {"list", "lastUpdate", "isRefresh"}
    private HashMap<String, HashMap<String, Object>> eventList = new HashMap<>();

    /**
     * Deserialization does not run this constructor, so loadData does not recurse.
     */
    private EventModel() {
        loadData();
    }

    public static EventModel getInstance() {
        if (sEventModel == null) {
            // loadData may set sEventModel to the object read from the file, but this assignment
            // then replaces it with the new instance, which has already taken over the loaded map.
            synchronized (EventModel.class) {
                sEventModel = new EventModel();
            }
        }
        return sEventModel;
    }

    private void loadData() {
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            sEventModel = (EventModel) is.readObject();
            is.close();
            fis.close();
            // The new instance adopts the loaded map; if reading fails, the empty map from the
            // field initializer stays.
            eventList = sEventModel.eventList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    public void persistData() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                // eventList is the only instance field, so the whole cache is written.
                os.writeObject(sEventModel);
                os.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    public void removeModel() {
        try {
            // Opening the file for output truncates it, which drops the saved lists along with the
            // in-memory map.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            new ObjectOutputStream(fos).reset();
            eventList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    public void setEventList(String key, List<EventVO> list) {
        // The whole row is replaced, so the list's time becomes now and the refresh flag returns
        // to false.
        HashMap<String, Object> row = new HashMap<>();
        row.put("list", list);
        row.put("lastUpdate", new Date());
        row.put("isRefresh", false);
        eventList.put(key, row);
    }

    public List<EventVO> getEventList(String key) {
        checkIfKeyExists(key);
        List<EventVO> list = (List<EventVO>) eventList.get(key).get("list");
        if (list != null) {
            return list;
        }
        // The empty list returned for a missing list is not stored in the row.
        return new ArrayList<>();
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) eventList.get(key).get("lastUpdate");
    }

    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        eventList.get(key).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean) eventList.get(key).get("isRefresh");
    }

    private void checkIfKeyExists(String key) {
        if (!eventList.containsKey(key)) {
            HashMap<String, Object> row = new HashMap<>();
            // Date(0), the epoch, stands for a list that was never loaded.
            row.put("lastUpdate", new Date(0));
            row.put("list", null);
            row.put("isRefresh", false);
            eventList.put(key, row);
        }
    }
}
