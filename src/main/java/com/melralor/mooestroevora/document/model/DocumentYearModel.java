/*
 * Caches DocumentYearVO lists by string key, each optionally paired with a map of further values,
 * plus the time the entry was last set and a flag for a fetch in flight. The whole cache is saved
 * to an app-private file by Java serialization, and the constructor, run by getInstance, reads it
 * back so entries survive restarts. Callers fill keys with setDocumentYearList, read them with the
 * getters, and call persistData themselves to write changes. getDocumentYearList, getLastUpdate,
 * setLastUpdate and getLastRefresh first add a default entry for an unknown key.
 */
package com.melralor.mooestroevora.document.model;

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
 * DocumentYearModel
 * Class Model of Document Year*/
public class DocumentYearModel implements Serializable {

    /**
     * Must match the value in the saved file, or readObject throws InvalidClassException, an
     * IOException that loadData logs, leaving the cache empty.
     */
    private static final long serialVersionUID = -4047227889881088072L;
    private static String TAG = DocumentYearModel.class.getSimpleName();
    private static String FILENAME = "DocumentYearModel.fwd";
    private static DocumentYearModel sDocumentYearModel;
    /**
     * Maps each key to an entry holding "list" (a DocumentYearVO list), "data" (a map),
     * "lastUpdate" (a Date) and "isRefresh" (a Boolean); "list" and "data" may be absent or null.
     */
    private HashMap<String, HashMap<String, Object>> documentYearList = new HashMap<>();

    private DocumentYearModel() {
        loadData();
    }

    public static DocumentYearModel getInstance() {
        if (sDocumentYearModel == null) {
            synchronized (DocumentYearModel.class) {
                // Whatever loadData stored in sDocumentYearModel is replaced here by the new
                // instance, which already shares the read copy's map.
                sDocumentYearModel = new DocumentYearModel();
            }
        }

        return sDocumentYearModel;
    }

    private void loadData() {
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            sDocumentYearModel = (DocumentYearModel) is.readObject();
            is.close();
            fis.close();
            documentYearList = sDocumentYearModel.documentYearList;
            // A call in flight when this was saved ended with that process: no key stays marked
            // as loading.
            for (HashMap<String, Object> entry : documentYearList.values()) {
                entry.put("isRefresh", false);
            }
        } catch (IOException e1) {
            Log.e(TAG, "Error while reading the file ");
            e1.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    public void persistData() {
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);

            ObjectOutputStream os = null;
            try {
                os = new ObjectOutputStream(fos);
                os.writeObject(sDocumentYearModel);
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

            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.reset();
            documentYearList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }


    /**
     * Replaces any earlier entry; a null list or data is left out of the new entry, so
     * getDocumentYearList then returns an empty list and getDocumentYearData returns null for it.
     */
    public void setDocumentYearList(String key, List<DocumentYearVO> documentYearList, HashMap<String, Object> documentYearData) {
        HashMap<String, Object> values = new HashMap<>();
        if (documentYearList != null) {
            values.put("list", documentYearList);
        }
        if (documentYearData != null) {
            values.put("data", documentYearData);
        }
        values.put("lastUpdate", new Date());
        values.put("isRefresh", false);
        this.documentYearList.put(key, values);
    }

    /**
     * Returns the stored list itself, not a copy, or a new empty list when none is stored.
     */
    @SuppressWarnings("unchecked")
    public List<DocumentYearVO> getDocumentYearList(String key) {
        checkIfKeyExists(key);
        List<DocumentYearVO> documentYearVOList = (List<DocumentYearVO>) documentYearList.get(key).get("list");
        if (documentYearVOList != null) {
            return documentYearVOList;
        }
        return new ArrayList<>();
    }

    /**
     * Unlike the other getters it adds no default entry, so the key must already be present.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> getDocumentYearData(String key) {
        return (HashMap<String, Object>) documentYearList.get(key).get("data");
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) documentYearList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        documentYearList.get(key).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String key, Boolean value) {
        documentYearList.get(key).put("isRefresh", value);
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean)documentYearList.get(key).get("isRefresh");
    }

    /**
     * A new entry's lastUpdate is the epoch, Date(0), older than any save time; it holds no "data"
     * value.
     */
    private void checkIfKeyExists(String key) {
        if (!documentYearList.containsKey(key)) {
            HashMap<String, Object> values = new HashMap<>();
            values.put("lastUpdate", new Date(0));
            values.put("list", null);
            values.put("isRefresh", false);
            documentYearList.put(key, values);
        }
    }

}
