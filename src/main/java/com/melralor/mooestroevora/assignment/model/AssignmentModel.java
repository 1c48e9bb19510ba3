/*
 * Keeps, for each course key, the last fetched assignment list, the time it was stored and a flag
 * for a fetch in progress. All of this lives in one shared instance, which is read from a private
 * file when first built and written out by persistData. Callers store a list with setTaskList and
 * read the list, its time and the flag by key. Any getter on an unknown key first creates an empty
 * row, so the getters never meet a missing row. Only the map goes into the file; the static fields
 * are not serialized.
 */
package com.melralor.mooestroevora.assignment.model;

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
 * Process-wide cache of the assignment lists per course key, saved to a private file.
 */
public class AssignmentModel implements Serializable {

    private static final long serialVersionUID = 7318821054916622710L;
    private static String TAG = AssignmentModel.class.getSimpleName();
    private static String FILENAME = "AssignmentModel.fwd";

    /**
     * Set twice on first use. loadData points it at the object read from the file, then
     * getInstance replaces it with the new instance, which has taken over that object's map.
     */
    private static AssignmentModel sAssignmentModel;

    // key - {"list", "lastUpdate", "isRefresh"}
    private HashMap<String, HashMap<String, Object>> taskList = new HashMap<>();

    private AssignmentModel() {
        loadData();
    }

    public static AssignmentModel getInstance() {
        if (sAssignmentModel == null) {
            synchronized (AssignmentModel.class) {
                // The constructor reads the file, so the first call does disk I/O on the calling
                // thread.
                sAssignmentModel = new AssignmentModel();
            }
        }
        return sAssignmentModel;
    }

    private void loadData() {
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            sAssignmentModel = (AssignmentModel) is.readObject();
            is.close();
            fis.close();
            taskList = sAssignmentModel.taskList;
            // A call in flight when this was saved ended with that process: no key stays marked
            // as loading.
            for (HashMap<String, Object> entry : taskList.values()) {
                entry.put("isRefresh", false);
            }
        } catch (IOException e) {
            // A missing file on first run also lands here, since FileNotFoundException is an
            // IOException. The map then stays as the empty one from the field initialiser.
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
                // Writes the map and every AssignmentVO list in it. Opening with MODE_PRIVATE
                // replaces the previous file contents.
                os.writeObject(sAssignmentModel);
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
            // Opening without append truncates the file, so a later load reads no model and starts
            // empty. The in-memory map is cleared as well.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            new ObjectOutputStream(fos).reset();
            taskList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces any row for the key, stamps the current time and clears the loading flag. The list
     * is kept by reference, not copied.
     */
    public void setTaskList(String key, List<AssignmentVO> list) {
        HashMap<String, Object> row = new HashMap<>();
        row.put("list", list);
        row.put("lastUpdate", new Date());
        row.put("isRefresh", false);
        taskList.put(key, row);
    }

    public List<AssignmentVO> getTaskList(String key) {
        checkIfKeyExists(key);
        List<AssignmentVO> list = (List<AssignmentVO>) taskList.get(key).get("list");
        if (list != null) {
            return list;
        }
        // Returned for a key never set. It is not stored in the row, so anything added to it is
        // not cached.
        return new ArrayList<>();
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        // For a key never set this is Date(0), the epoch, so it reads as older than any real
        // update.
        return (Date) taskList.get(key).get("lastUpdate");
    }

    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        taskList.get(key).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        // Unboxes the stored Boolean, so a null passed to setLastRefresh makes this throw
        // NullPointerException.
        return (Boolean) taskList.get(key).get("isRefresh");
    }

    private void checkIfKeyExists(String key) {
        if (!taskList.containsKey(key)) {
            HashMap<String, Object> row = new HashMap<>();
            row.put("lastUpdate", new Date(0));
            row.put("list", null);
            row.put("isRefresh", false);
            taskList.put(key, row);
        }
    }
}
