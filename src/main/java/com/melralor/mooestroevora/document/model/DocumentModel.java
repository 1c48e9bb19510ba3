/*
 * Caches DocumentVO lists by string key, each with the time it was last set and a flag for a fetch
 * in flight, and saves the whole cache to an app-private file by Java serialization. The
 * constructor, run once by getInstance, reads that file back so entries survive restarts. Callers
 * fill keys with setDocumentList, read them with the getters, and call persistData themselves to
 * write changes. The getters and setLastUpdate first add a default entry for an unknown key.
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
 * DocumentModel
 * Class Model of Document*/
public class DocumentModel implements Serializable {

    /**
     * Must match the value in the saved file, or readObject throws InvalidClassException, an
     * IOException that loadData logs, leaving the cache empty.
     */
    private static final long serialVersionUID = -4047227889881088072L;
    private static String TAG = DocumentModel.class.getSimpleName();
    private static String FILENAME = "DocumentModel.fwd";
    private static volatile DocumentModel sDocumentModel;
    /**
     * Maps each key to an entry holding "list" (the DocumentVO list, or null), "lastUpdate" (a
     * Date) and "isRefresh" (a Boolean).
     */
    private HashMap<String, HashMap<String, Object>> documentList = new HashMap<>();

    private DocumentModel() {
        loadData();
    }

    public static DocumentModel getInstance() {
        if (sDocumentModel == null) {
            synchronized (DocumentModel.class) {
                if (sDocumentModel == null) {
                    // loadData briefly stores the deserialized copy in sDocumentModel; this
                    // assignment then replaces it with the new instance, which already shares that
                    // copy's documentList map.
                    sDocumentModel = new DocumentModel();
                }
            }
        }

        return sDocumentModel;
    }

    private void loadData() {
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            sDocumentModel = (DocumentModel) is.readObject();
            is.close();
            fis.close();
            documentList = sDocumentModel.documentList;
            // A call in flight when this was saved ended with that process: no key stays marked
            // as loading.
            for (HashMap<String, Object> entry : documentList.values()) {
                entry.put("isRefresh", false);
            }
        } catch (IOException e1) {
            // A missing file on first launch lands here too, as a FileNotFoundException, leaving
            // the empty map from the field initializer.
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
                os.writeObject(sDocumentModel);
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
            documentList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }


    /**
     * Replaces any earlier entry for the key, stamping it with the current time and clearing the
     * in-flight flag.
     */
    public void setDocumentList(String key, List<DocumentVO> documentList) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("list", documentList);
        values.put("lastUpdate", new Date());
        values.put("isRefresh", false);
        this.documentList.put(key, values);
    }

    /**
     * Returns the stored list itself, not a copy, or a new empty list when the entry holds null,
     * so callers never get null.
     */
    @SuppressWarnings("unchecked")
    public List<DocumentVO> getDocumentList(String key) {
        checkIfKeyExists(key);
        List<DocumentVO> documentVOList = (List<DocumentVO>) documentList.get(key).get("list");
        if (documentVOList != null) {
            return documentVOList;
        }
        return new ArrayList<>();
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) documentList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        documentList.get(key).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String key, Boolean value) {
        documentList.get(key).put("isRefresh", value);
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean)documentList.get(key).get("isRefresh");
    }

    /**
     * A new entry's lastUpdate is the epoch, Date(0), older than any save time, and its list is
     * null until setDocumentList fills it.
     */
    private void checkIfKeyExists(String key) {
        if (!documentList.containsKey(key)) {
            HashMap<String, Object> values = new HashMap<>();
            values.put("lastUpdate", new Date(0));
            values.put("list", null);
            values.put("isRefresh", false);
            documentList.put(key, values);
        }
    }

}
