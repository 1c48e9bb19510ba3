/*
 * Caches, per view key, a list of ProjectsVO with when it was last set and a loading flag, in one
 * process-wide object stored in a private file. The constructor reads the saved copy, adopts its
 * map and clears every loading flag. The map is written to the file only by persistData, and
 * removeModel overwrites the file and empties the map. Each getter and single-field setter first
 * calls checkIfKeyExists, so an unknown key gets a default row rather than a null lookup.
 */
package com.melralor.mooestroevora.projects.model;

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
 * Data for projects per view model
 */

public class ProjectsModel  implements Serializable {

    /**
     * Fixed so saved files stay readable across builds; a mismatch makes loadData fail with an
     * IOException and start with an empty map.
     */
    private static final long serialVersionUID = -4047227889881088072L;
    private static String TAG = ProjectsModel.class.getSimpleName();

    /**
     * Volatile plus the check, lock, check in getInstance lets only one thread build the instance.
     */
    private static volatile ProjectsModel projectsModel;
    private static String FILENAME = "ProjectsModel.fwd";

    //Hash map to store projects of all views and their model
    // Key - Value   = viewKey - Hashmap [list, lastUpdate, isRefresh]  //lastUpdate is to know the last time when the data was refreshed
    private HashMap<String, HashMap<String, Object>> projectsList;

    private ProjectsModel() {
        projectsList = new HashMap<String, HashMap<String, Object>>();
        loadData();
    }

    public static ProjectsModel getInstance() {
        if (projectsModel == null) {
            synchronized (ProjectsModel.class) {
                if (projectsModel == null) {
                    projectsModel = new ProjectsModel();
                }
            }
        }

        return projectsModel;
    }

    private void loadData() {
        try {
            // With no saved file, as on first run, this throws FileNotFoundException, which is
            // caught as IOException below, and the map stays empty.
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            // The read object only supplies its map; getInstance then sets the static field to
            // this instance.
            projectsModel = (ProjectsModel) is.readObject();
            is.close();
            fis.close();
            this.projectsList = projectsModel.projectsList;
            // A call in flight when this was saved ended with that process: no key stays marked
            // as loading.
            for (HashMap<String, Object> entry : projectsList.values()) {
                entry.put("isRefresh", false);
            }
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
                os.writeObject(projectsModel);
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
            // Opening without MODE_APPEND overwrites the saved file, so the old data cannot be
            // reloaded.
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            projectsList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces the whole row: lastUpdate becomes now and isRefresh goes back to false.
     */
    public void setProjectsList(String view, List<ProjectsVO> list) {
        HashMap<String, Object> row = new HashMap<>();
        row.put("list", list);
        row.put("lastUpdate", new Date());
        row.put("isRefresh", false);
        projectsList.put(view, row);
    }

    public List<ProjectsVO> getProjectsList(String view) {
        checkIfKeyExists(view);
        List<ProjectsVO> list = (List<ProjectsVO>) projectsList.get(view).get("list");
        // A default row holds a null list, so a new empty ArrayList is returned; it is not stored,
        // so adding to it does not change the model.
        if (list != null) {
            return list;
        }
      return new ArrayList<>();
    }

    public Date getLastUpdate(String view) {
        checkIfKeyExists(view);
        // For a key never set this is Date(0), the epoch, earlier than any time set by the
        // setters.
        return (Date) projectsList.get(view).get("lastUpdate");
    }

    public void setLastUpdate(String view) {
        checkIfKeyExists(view);
        projectsList.get(view).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String view, Boolean isRefresh) {
        checkIfKeyExists(view);
        projectsList.get(view).put("isRefresh",isRefresh);
    }

    public boolean getLastRefresh(String view) {
        checkIfKeyExists(view);
       // Unboxed here, so a null passed to setLastRefresh makes this throw NullPointerException.
       return (Boolean) projectsList.get(view).get("isRefresh");
    }

    /**
     * Just to make sure the entry was created before adding a new one
     *
     * @param view key of the view whose entry is checked
     */
    private void checkIfKeyExists(String view) {
        if (!projectsList.containsKey(view)) {
            HashMap<String, Object> row = new HashMap<>();
            row.put("lastUpdate", new Date(0));
            row.put("list", null);
            row.put("isRefresh", false);
            projectsList.put(view, row);
        }
    }
}
