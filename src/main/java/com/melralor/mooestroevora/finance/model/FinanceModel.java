package com.melralor.mooestroevora.finance.model;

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
 * Model used as Singleton to use the data of the finances in the entire application
 */
public class FinanceModel implements Serializable {

    /**
     * The TAG to used to report
     */
    private static String TAG = FinanceModel.class.getSimpleName();
    /**
     * Serial version to encode this class
     */
    private static final long serialVersionUID = 5637846967453230043L;
    /**
     * The file name to persist the info
     */
    private static String FILENAME = "FinanceModel.fwd";
    /**
     * Instance of the singleton model
     */
    private static FinanceModel sFinanceModel = null;
    /**
     * List with all the finances associated  (we are storing in a map to group the same financeList)
     */
    private HashMap<String, HashMap<String, Object>> financeList;

    /**
     * Static method to get instance of the singleton Finance Model
     *
     * @return Return the instance of the singleton Finance Model shared in the whole application
     */
    public static FinanceModel getInstance() {
        // Once an instance exists, every caller shares it and the file is not read again.
        if (null != sFinanceModel) {
            return sFinanceModel;
        } else {
            synchronized(FinanceModel.class){
                sFinanceModel = new FinanceModel();
            }
            // The constructor's loadData may point sFinanceModel at the deserialized object, but
            // the assignment above then replaces it with the new instance, which shares the loaded
            // financeList map.
            return sFinanceModel;
        }
    }

    /**
     * Default constructor (Singleton)
     */
    private FinanceModel() {
        // Start with an empty map so a missing or unreadable file still leaves a usable model.
        financeList = new HashMap<>();
        // Loading runs inside the constructor, so the first getInstance call reads the file and
        // Constants.CONTEXT must already be set.
        loadData();
    }

    /**
     * Method in charge to load the persisted info of the FinanceModel
     */
    private void loadData() {
        try {
            // The file lives in the app's private files directory; when it does not exist yet,
            // openFileInput throws FileNotFoundException, which the IOException handler below
            // catches.
            FileInputStream f = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream in = new ObjectInputStream(f);
            //Model reuse
            sFinanceModel = (FinanceModel) in.readObject();
            in.close();
            f.close();

            //Assign as global variable
            financeList = sFinanceModel.financeList;
        } catch (IOException e) {
            // Any read failure, including the missing file on first run, keeps the empty map from
            // the constructor.
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            // The model stays empty when the stored classes cannot be resolved.
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }

    }

    /**
     * Method in charge to persist the info of the FinanceModel
     */
    public void persistData() {
        try {
            // Context.MODE_PRIVATE overwrites the previous file instead of appending to it.
            FileOutputStream f = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream out;
            try {
                out = new ObjectOutputStream(f);
                // This writes the whole entry map, so every stored value, including the FinanceVO
                // lists and the extra data maps, must be Serializable; otherwise writeObject
                // throws an IOException that is only logged.
                out.writeObject(this.sFinanceModel);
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

    /**
     * Method in charge to remove the stored model
     */
    public void removeModel() {
        try {
            // Opening in MODE_PRIVATE truncates the stored file, so the next load reads no model and
            // starts with an empty map.
            FileOutputStream f = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream out;
            out = new ObjectOutputStream(f);
            out.reset();
            // The in-memory entries are cleared only when the file could be opened; an exception
            // skips this line.
            financeList.clear();
            out.close();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }
    /**
     * Method in charge to store the finances list and its additional data
     */
    public void setFinanceList(String key, List<FinanceVO> financeList, HashMap<String, Object> additionalData) {
        // A new entry map replaces any existing entry for the key, so earlier data is dropped and
        // no "info" value is set.
        HashMap<String, Object> finances = new HashMap<>();
        // The key is stored even when no list is given; getFinanceList turns the null into an
        // empty list.
        finances.put("financeList", null);
        if (null != financeList) {
            finances.put("financeList", financeList);
        }
        if (null != additionalData) {
            // Without additional data there is no "data" key, so getFinanceData
            // returns null.
            finances.put("data", additionalData);
        }
        finances.put("lastUpdate", new Date());
        // Every store sets lastUpdate to now and resets the refresh flag to false.
        finances.put("isRefresh", false);
        this.financeList.put(key, finances);
    }

    /**
     * Method in charge to get the finances list
     *
     * @return the stored finances, or an empty list
     */
    public List<FinanceVO> getFinanceList(String key) {
        // Creates a default entry for unknown keys so the lookup below never sees a missing key.
        checkIfKeyExists(key);
        List<FinanceVO> list = (List<FinanceVO>) financeList.get(key).get("financeList");
        if (null != list) {
            return list;
        } else {
            // This empty list is not stored, so items added to it are not kept in the model.
            return new ArrayList<>();
        }
    }

    /**
     * Unlike the other getters, this does not create a default entry, so the key must already be
     * stored or the lookup throws NullPointerException.
     */
    public HashMap<String, Object> getFinanceData(String key) {
        return (HashMap<String, Object>) financeList.get(key).get("data");
    }

    /**
     * Method in charge to get the last update date
     *
     * @return the last update date
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        // For a key that was never stored, this is the default Date(0), the epoch.
        return (Date) financeList.get(key).get("lastUpdate");
    }

    /**
     * Sets the last update date to now
     */
    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        financeList.get(key).put("lastUpdate", new Date());
    }

    /**
     * Sets the refresh flag
     */
    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        // The value must not be null, because getLastRefresh unboxes it to a boolean.
        financeList.get(key).put("isRefresh", isRefresh);
    }

    /**
     * Method in charge to get the refresh flag
     *
     * @return the refresh flag
     */
    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean) financeList.get(key).get("isRefresh");
    }

    /**
     * Method in charge to check is a key exists, creating a default entry if not
     *
     * @param key
     */
    private void checkIfKeyExists(String key) {
        if (!financeList.containsKey(key)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("info", null);
            // Date(0) is the epoch, earlier than any real update time.
            map.put("lastUpdate", new Date(0));
            // A null list makes getFinanceList return an empty list.
            map.put("financeList", null);
            map.put("isRefresh", false);
            financeList.put(key, map);
        }
    }
}
