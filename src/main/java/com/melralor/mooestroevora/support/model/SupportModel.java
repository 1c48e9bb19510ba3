package com.melralor.mooestroevora.support.model;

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
 * Model that holds the user's support's data.
 * It is prepared to hold the data for multiply users/tenants
 * Information:
 * - Support(s)
 * - last update
 */

public class SupportModel implements Serializable {

    private static SupportModel sSupportModel = null;

    private static final long serialVersionUID = 5637846967453230043L;
    private static String TAG = SupportModel.class.getSimpleName();
    private static String FILENAME = "SupportModel.fwd";
    private HashMap<String, HashMap<String, Object>> supportList;

    private SupportModel() {
        supportList = new HashMap<>();
        // Deserialization does not run this constructor, so loading the file does not recurse.
        loadData();
    }

    /**
     * Singleton pattern
     * @return an instance of SupportModel
     */
    public static SupportModel getInstance(){
        if (sSupportModel == null) {
            synchronized (SupportModel.class) {
                sSupportModel = new SupportModel();
            }
        }
        return sSupportModel;
    }

    /**
     * Loads information from the file to singleton
     */
    private void loadData(){
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream in = new ObjectInputStream(fis);
            // The loaded object is used only to take over its supportList. getInstance then stores
            // this newly built object.
            sSupportModel =  (SupportModel)in.readObject();
            in.close();
            fis.close();
            supportList = sSupportModel.supportList;
        } catch (IOException ex) {
            Log.e(TAG, "Error while reading the file ");
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            Log.e(TAG, "Error while deserializing");
            ex.printStackTrace();
        }
    }

    /**
     * Write the actual status of the singleton in the file
     */
    public void persistData(){
        try{
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME,
                    Context.MODE_PRIVATE);
            try {
                ObjectOutputStream out = new ObjectOutputStream(fos);
                // Every value placed in the inner maps, SupportVO included, must be Serializable
                // or this write fails.
                out.writeObject(sSupportModel);
                out.close();
            } catch (IOException ex) {
                Log.e(TAG, "Error while writing the file ");
                ex.printStackTrace();
            }
        } catch (FileNotFoundException ex) {
            Log.e(TAG, "Error while writing the file ");
            ex.printStackTrace();
        }
    }

    /**
     * Reset the file
     */
    public void removeModel() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME,
                    Context.MODE_PRIVATE);
            // Opening with MODE_PRIVATE truncates the file. The map is cleared only if that open
            // succeeds, and any failure is only logged.
            new ObjectOutputStream(fos).reset();
            supportList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Set the support list in the single map and builds a map
     * by person associate
     * @param key
     * @param list
     */
    public void setSupportList(String key, List<SupportVO> list){
        HashMap<String, Object> supportListMap = new HashMap<>();
        // A null list is stored as null, and getSupportList then returns a new empty list.
        supportListMap.put("financeList", null);
        if(list != null) {
            supportListMap.put("financeList", list);
        }
        Date date = new Date();
        supportListMap.put("lastUpdate", date);
        supportListMap.put("isRefresh", false);
        supportList.put(key, supportListMap);
    }

    /**
     * Returns the support list if exist, otherwise returns an empty list
     * @param key
     * @return List<SupportVO>
     */
    public List<SupportVO> getSupportList(String key){
        // Any unknown key is created first, so the inner map below is never missing.
        checkIfKeyExists(key);

        // Returns the stored list instance itself.
        List<SupportVO> list = (List<SupportVO>)supportList.get(key).get("financeList");
        if (list != null) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    public Date getLastUpdate(String key){
        checkIfKeyExists(key);
        return (Date)supportList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key){
        checkIfKeyExists(key);
        supportList.get(key).put("lastUpdate", new Date());
    }

    /**
     * The value must not be null, because getLastRefresh unboxes it.
     */
    public void setLastRefresh(String key, Boolean value){
        checkIfKeyExists(key);
        supportList.get(key).put("isRefresh", value);
    }

    public boolean getLastRefresh(String key){
        checkIfKeyExists(key);
        return (Boolean)supportList.get(key).get("isRefresh");
    }

    /**
     * Check if there is exists was not created, if not it will be create
     * @param key
     */
    private void checkIfKeyExists(String key){
        if(!supportList.containsKey(key)){
            HashMap<String, Object> userInfoMap = new HashMap<>();
            // "info" is created here and nowhere else in this class.
            userInfoMap.put("info", null);
            // Date(0) marks a key that has never been loaded.
            Date lastDate = new Date(0);
            userInfoMap.put("lastUpdate", lastDate);
            userInfoMap.put("financeList", null);
            userInfoMap.put("isRefresh", false);
            supportList.put(key, userInfoMap);
        }
    }
}
