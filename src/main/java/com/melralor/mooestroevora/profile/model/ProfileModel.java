/*
 * Caches one profile per string key in memory and saves the whole instance to a private file with
 * Java serialization. getInstance creates the single instance on first use, and its constructor
 * adopts the map of any saved object. getProfile and getLastUpdate add a default row for an
 * unknown key, so reading also adds keys. Changes reach the file only when persistData is called.
 * removeModel truncates the file and empties the map.
 */
package com.melralor.mooestroevora.profile.model;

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
import java.util.Date;
import java.util.HashMap;

/**
 * Process-wide cache of one profile per key, saved to a private file. Each key maps to
 * "profile" and "lastUpdate".
 */
public class ProfileModel implements Serializable {

    /**
     * Must stay unchanged to read saved files; a mismatch surfaces in loadData as an IOException
     * and leaves the map empty.
     */
    private static final long serialVersionUID = 8125023717408163950L;

    /**
     * Static, so serialization skips it. The assignment in getInstance replaces the deserialized
     * object that loadData stored here with the constructed one.
     */
    private static ProfileModel profileModel;

    private static String TAG = ProfileModel.class.getSimpleName();

    private static String FILENAME = "ProfileModel.fwd";

    private HashMap<String, HashMap<String, Object>> profileList = new HashMap<>();

    private ProfileModel() {
        loadData();
    }

    public static ProfileModel getInstance() {
        if (profileModel == null) {
            synchronized (ProfileModel.class) {
                profileModel = new ProfileModel();
            }
        }
        return profileModel;
    }

    private void loadData() {
        try {
            FileInputStream fin = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream ois = new ObjectInputStream(fin);
            profileModel = (ProfileModel) ois.readObject();
            ois.close();
            fin.close();

            // Only the map is kept. On a read failure this line is skipped, and profileList stays
            // empty.
            profileList = profileModel.profileList;
        } catch (IOException ie) {
            Log.e(TAG, "Error while reading the file ");
            ie.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    public void persistData() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                // Writes the instance with every row; static fields are not included.
                oos.writeObject(profileModel);
                oos.close();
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
            // Opening in MODE_PRIVATE truncates the file. If opening throws, the map is not
            // cleared.
            ObjectOutputStream fout = new ObjectOutputStream(Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE));
            fout.reset();
            profileList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    public void setProfile(String key, ProfileVO profile) {
        HashMap<String, Object> row = new HashMap<>();
        row.put("profile", profile);
        // Replaces any earlier row for the key and stamps the current time.
        row.put("lastUpdate", new Date());
        profileList.put(key, row);
    }

    /**
     * Returns null for a key that has no stored profile.
     */
    public ProfileVO getProfile(String key) {
        checkIfKeyExists(key);
        return (ProfileVO) profileList.get(key).get("profile");
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        // An unknown key gives Date(0), the epoch.
        return (Date) profileList.get(key).get("lastUpdate");
    }

    private void checkIfKeyExists(String key) {
        if (!profileList.containsKey(key)) {
            HashMap<String, Object> row = new HashMap<>();
            row.put("lastUpdate", new Date(0));
            row.put("profile", null);
            profileList.put(key, row);
        }
    }
}
