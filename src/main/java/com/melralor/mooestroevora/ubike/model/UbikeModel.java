/*
 * Keeps, per key, the last fetched UbikeInfoVO with its fetch time and a refresh flag, in one
 * shared instance saved to its own private file with Java serialization. Each key maps to an entry
 * holding "ubikeInfoVO", "lastUpdate" and "isRefresh", and defaults are filled on first access
 * through checkIfKeyExists. The constructor loads the saved copy and persistData writes the whole
 * object back.
 */
package com.melralor.mooestroevora.ubike.model;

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

public class UbikeModel implements Serializable {

    private static final long serialVersionUID = 5637846962633230043L;

    private static UbikeModel ubikeModel;

    private static String TAG = UbikeModel.class.getSimpleName();

    private static String FILENAME = "UbikeModel.fwd";

    private HashMap<String, HashMap<String, Object>> ubikeList = new HashMap<>();

    private UbikeModel() {
        loadData();
    }

    public static UbikeModel getInstance() {
        if (ubikeModel == null) {
            synchronized (UbikeModel.class) {
                ubikeModel = new UbikeModel();
            }
        }

        return ubikeModel;
    }

    /**
     * A missing or unreadable file is logged and leaves the map empty, so every key starts from
     * its defaults.
     */
    private void loadData() {
        FileInputStream fin;
        ObjectInputStream ois;

        try {
            fin = Constants.CONTEXT.openFileInput(FILENAME);
            ois = new ObjectInputStream(fin);
            ubikeModel = (UbikeModel) ois.readObject();
            ois.close();
            fin.close();

            ubikeList = ubikeModel.ubikeList;
        } catch (IOException ie) {
            Log.e(TAG, "Error while reading the file ");
            ie.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    public void persistData() {
        FileOutputStream fos;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME,
                    Context.MODE_PRIVATE);

            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);

                oos.writeObject(ubikeModel);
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
            ObjectOutputStream fout = new ObjectOutputStream(Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE));
            fout.reset();
            ubikeList.clear();
            fout.close();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces the key's entry; lastUpdate becomes the current time, and this is the date
     * UbikeTask later passes to isTimeToRefresh.
     */
    public void setUbikeInfo(String key, UbikeInfoVO ubikeInfoVO) {

        HashMap<String, Object> entry = new HashMap<String, Object>();

        entry.put("ubikeInfoVO", ubikeInfoVO);

        entry.put("lastUpdate", new Date());

        entry.put("isRefresh", false);

        ubikeList.put(key, entry);
    }

    /**
     * Returns null for a key that never had info stored, because the default entry holds a null
     * VO.
     */
    public UbikeInfoVO getUbikeInfo(String key) {
        checkIfKeyExists(key);
        return (UbikeInfoVO) ubikeList.get(key).get("ubikeInfoVO");
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
       return (Date) ubikeList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        ubikeList.get(key).put("lastUpdate", new Date());
    }

    /**
     * Sets the entry's "isRefresh" flag and needs an existing entry: for an unseen key get returns
     * null and this throws NullPointerException.
     */
    public void setLastRefresh(String key, Boolean isRefresh) {
        ubikeList.get(key).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String key) {
        return (boolean) ubikeList.get(key).get("isRefresh");
    }

    /**
     * Defaults are lastUpdate at new Date(0), null info and isRefresh false; an existing entry is
     * left as it is.
     */
    private void checkIfKeyExists(String key) {
        if (!ubikeList.containsKey(key)) {

            HashMap<String, Object> entry = new HashMap<String, Object>();

            entry.put(
                    "lastUpdate",
                    new Date(0));
            entry.put("ubikeInfoVO",null);

            entry.put("isRefresh", false);

            ubikeList.put(key, entry);

        }
    }
}
