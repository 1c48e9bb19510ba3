/*
 * Keeps, per key, the last fetched incident list with its fetch time and a refreshing flag, in one
 * shared instance saved to a private file with Java serialization. Each key maps to a small map
 * holding "incidentList", "lastUpdate" and "isRefresh". checkIfKeyExists fills a missing key with
 * an empty list, a new Date(0) and false. The constructor loads the saved copy and persistData
 * writes the whole object back, so changes outlive the process only after a persistData call.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UbikeIncidentModel implements Serializable {

    private static final long serialVersionUID = 9145581238127206465L;

    private static UbikeIncidentModel ubikeIncidentModel;

    private static String TAG = UbikeIncidentModel.class.getSimpleName();

    private static String FILENAME = "UbikeIncidentModel.fwd";

    private HashMap<String, HashMap<String, Object>> incidentList = new HashMap<>();

    private UbikeIncidentModel() {
        loadData();
    }

    public static UbikeIncidentModel getInstance() {
        if (ubikeIncidentModel == null) {
            synchronized (UbikeIncidentModel.class) {
                ubikeIncidentModel = new UbikeIncidentModel();
            }
        }

        return ubikeIncidentModel;
    }

    /**
     * Reads the saved instance and takes over its map. The static field briefly holds the loaded
     * object until getInstance replaces it with this one. A missing file or unreadable data is
     * logged and leaves the map empty.
     */
    private void loadData() {
        FileInputStream fin;
        ObjectInputStream ois;

        try {
            fin = Constants.CONTEXT.openFileInput(FILENAME);
            ois = new ObjectInputStream(fin);
            ubikeIncidentModel = (UbikeIncidentModel) ois.readObject();
            ois.close();
            fin.close();

            incidentList = ubikeIncidentModel.incidentList;
        } catch (IOException ie) {
            Log.e(TAG, "Error while reading the file ");
            ie.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * Serializes the static instance, which shares this object's map, and replaces the file's
     * previous contents.
     */
    public void persistData() {
        FileOutputStream fos;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);

            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);

                oos.writeObject(ubikeIncidentModel);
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

    /**
     * Leaves the file holding only a stream header and empties the in-memory map; a later load
     * then reads no object and starts with an empty map.
     */
    public void removeModel() {
        try {
            ObjectOutputStream fout = new ObjectOutputStream(Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE));
            fout.reset();
            incidentList.clear();
            fout.close();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces any existing entry for key, stamping lastUpdate with the current time and resetting
     * isRefresh to false.
     */
    public void setIncidentList(String key, List<IncidentVO> incidents) {

        HashMap<String, Object> entry = new HashMap<String, Object>();

        entry.put("incidentList", incidents);

        entry.put("lastUpdate", new Date());

        entry.put("isRefresh", false);

        incidentList.put(key, entry);
    }

    @SuppressWarnings("unchecked")
    public List<IncidentVO> getIncidentList(String key) {
        checkIfKeyExists(key);
        return (List<IncidentVO>) incidentList.get(key).get("incidentList");
    }

    /**
     * Calls the named no-argument method on the incident by reflection and casts the result to
     * String. Any failure, such as a missing method or a non-String result, is printed and gives
     * an empty string.
     */
    private String getMethodResult(IncidentVO incidentVO, String methodName) {
        String returnValue = "";
        try {
            returnValue = (String) incidentVO.getClass()
                    .getMethod(methodName)
                    .invoke(incidentVO);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnValue;
    }

    public int getSizeList(String key) {
        checkIfKeyExists(key);
        return getIncidentList(key).size();
    }

    /**
     * For a key never seen, returns new Date(0), because the default entry is created first.
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
       return (Date) incidentList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        incidentList.get(key).put("lastUpdate", new Date());
    }

    public void setLastUpdate(String key, Date date) {
        checkIfKeyExists(key);
        incidentList.get(key).put("lastUpdate", date);
    }

    /**
     * Needs an existing entry for key. There is no checkIfKeyExists call here, so for an unseen
     * key get returns null and this throws NullPointerException.
     */
    public void setIsRefresh(String key, Boolean isRefresh) {
        incidentList.get(key).put("isRefresh", isRefresh);
    }

    /**
     * Same precondition as setIsRefresh; the cast to boolean unboxes the stored flag.
     */
    public boolean getIsRefresh(String key) {
        return (boolean) incidentList.get(key).get("isRefresh");
    }
    
    private void checkIfKeyExists(String key) {
        if (!incidentList.containsKey(key)) {

            HashMap<String, Object> entry = new HashMap<String, Object>();

            entry.put(
                    "lastUpdate",
                    new Date(0));
            
            entry.put("incidentList", new ArrayList<IncidentVO>());

            entry.put("isRefresh", false);

            incidentList.put(key, entry);

        }
    }
}
