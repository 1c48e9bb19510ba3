/*
 * Keeps a cache of social lists by key, each with its last update time and an in-flight refresh
 * flag, in one process-wide instance. The instance is saved to and restored from a private app
 * file by Java serialization. The first getInstance call builds the instance, and its constructor
 * reads the file. Callers then read and write entries by key and call persistData to save the
 * whole instance. Constants.CONTEXT must be set before that first call, since every file access
 * goes through it.
 */
package com.melralor.mooestroevora.social.model;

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

public class SocialModel implements Serializable{

    private static final long serialVersionUID = 65848554070686305L;

    private static SocialModel sSocialModel;
    private static String TAG = SocialModel.class.getSimpleName();
    private static String FILENAME = "SocialModel.fwd";

    /**
     * Maps each key to an entry with three slots: "socialList" (a List of SocialVO or null),
     * "isRefresh" (Boolean) and "lastUpdate" (Date).
     */
    private HashMap<String, HashMap<String, Object>> socialList = new HashMap<String, HashMap<String, Object>>();


    private SocialModel() {
        loadData();
    }


    public static SocialModel getInstance() {
        if (sSocialModel == null){
            synchronized (SocialModel.class) {
                // The constructor's loadData may already have stored the read-back object in
                // sSocialModel; this assignment replaces it with the new instance, which has taken
                // over that object's map.
                sSocialModel = new SocialModel();
            }
        }

        return sSocialModel;
    }

    @SuppressWarnings("unchecked")
    private void loadData(){

        // Starts empty so that a missing or unreadable file still leaves a usable map; the errors
        // below are only logged.
        socialList = new HashMap<String, HashMap<String, Object>>();
        FileInputStream fileIn;

        try {
            fileIn = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream in = new ObjectInputStream(fileIn);
            sSocialModel = (SocialModel) in.readObject();
            in.close();
            fileIn.close();

            socialList = sSocialModel.socialList;

        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    public void persistData(){
        FileOutputStream fileOut;
        try {

            fileOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);

            try {
                ObjectOutputStream out = new ObjectOutputStream(fileOut);
                out.writeObject(sSocialModel);
                out.close();

            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    public void removeModel(){

        FileOutputStream out;

        try {
            out = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            // Opening with MODE_PRIVATE drops the file's earlier contents; the map is cleared only
            // after the open succeeds, and any exception is only logged.
            new ObjectOutputStream(out).reset();
            socialList.clear();
            out.close();

        } catch (Exception e){
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces any previous entry for the key, marking it not refreshing and updated now.
     */
    public void setSocialList(String key, List<SocialVO> list){

        HashMap<String, Object> map =  new HashMap<String, Object>();
        map.put("socialList", list);
        map.put("isRefresh", false);
        map.put("lastUpdate", new Date());

        socialList.put(key, map);
    }

    @SuppressWarnings("unchecked")
    public List<SocialVO> getSocialList(String key){

        checkIfKeyExists(key);
        List<SocialVO> list = (List<SocialVO>) socialList.get(key).get("socialList");

        // An entry with no list yet gives a fresh empty list, which is not stored back.
        return (list != null) ? list : new ArrayList<SocialVO>();
    }

    public void setLastUpdate(String key){

        checkIfKeyExists(key);
        socialList.get(key).put("lastUpdate", new Date());
    }

    public Date getLastUpdate(String key){

        checkIfKeyExists(key);
        return (Date) socialList.get(key).get("lastUpdate");
    }


    /**
     * The key must already have an entry, from setSocialList or a getter that calls
     * checkIfKeyExists, since no default is created here; the same holds for getLastRefresh.
     */
    public void setLastRefresh(String key, Boolean isRefresh){
        socialList.get(key).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String key){

        return (Boolean) socialList.get(key).get("isRefresh");
    }


    private void checkIfKeyExists(String key){

        if (!socialList.containsKey(key)){
            HashMap<String, Object> map =  new HashMap<String, Object>();
            // Epoch time 0 makes a key that was never loaded look as old as possible.
            map.put("lastUpdate", new Date(0));
            map.put("isRefresh", false);
            map.put("socialList", null);
            socialList.put(key, map);
        }
    }

}
