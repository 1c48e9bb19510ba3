/*
 * Process-wide cache of message lists, kept in two string-keyed maps: one for MessageVO lists and
 * one for per-user MessageDetailVO lists. Each entry is a small map holding the list, an
 * "isRefresh" flag and a "lastUpdate" date. getInstance creates the single instance lazily, and
 * its constructor reads both maps from private app files with Java serialization through
 * Constants.CONTEXT. persistData writes the maps back and removeModel empties them. The list and
 * date accessors create a default entry for a missing key, but the isRefresh accessors do not.
 */
package com.melralor.message.model;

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

public class MessageModel implements Serializable {
    private static final long serialVersionUID = -1952489156131482640L;

    private static String TAG = MessageModel.class.getSimpleName();
    private static String FILENAME = "MessageModel.fwd";
    private static String FILENAME_USER = "MessageModelByUser.fwd";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile MessageModel sMessageModel = null;
    /**
     * Each value holds "messageList", "isRefresh" and "lastUpdate"; the by-user map uses
     * "messageListByUser" in place of "messageList".
     */
    private HashMap<String, HashMap<String, Object>> messageList = new HashMap<String, HashMap<String, Object>>();
    private HashMap<String, HashMap<String, Object>> messageListByUser = new HashMap<String, HashMap<String, Object>>();

    // get the instance
    public static MessageModel getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads that both saw null from each creating one.
        if (sMessageModel == null) {
            synchronized(MessageModel.class) {
                if (sMessageModel == null) {
                    sMessageModel = new MessageModel();
                }
            }
        }
        return sMessageModel;
    }

    // hidden constructor
    private MessageModel() {
        // Constants.CONTEXT must be set before the first getInstance call, since loading opens
        // files through it.
        loadData();
    }

    // load data
    private void loadData() {
        // Reset first so that any read failure leaves empty maps rather than null.
        messageList = new HashMap<String, HashMap<String, Object>>();
        messageListByUser = new HashMap<String, HashMap<String, Object>>();
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            messageList = (HashMap<String, HashMap<String, Object>>) is.readObject();
            is.close();
            fis.close();

            // Reached only if the first file was read; if that read fails, the by-user map stays
            // empty even when its own file exists.
            fis = Constants.CONTEXT.openFileInput(FILENAME_USER);
            is = new ObjectInputStream(fis);
            messageListByUser = (HashMap<String, HashMap<String, Object>>) is.readObject();
            is.close();
            fis.close();
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    // persist data
    public void persistData() {
        FileOutputStream fos;
        FileOutputStream fosUser;
        try {
            // Both files are opened, and so overwritten, before anything is written; if either
            // open fails, nothing is written.
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            fosUser = Constants.CONTEXT.openFileOutput(FILENAME_USER, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                // Writes the singleton's maps; when called through getInstance this is the same
                // object as this.
                os.writeObject(sMessageModel.messageList);
                os.close();

                os = new ObjectOutputStream(fosUser);
                os.writeObject(sMessageModel.messageListByUser);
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

    // remove model
    public void removeModel() {
        FileOutputStream fos;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME,
                    Context.MODE_PRIVATE);
            // Opening in MODE_PRIVATE truncates the file. Any exception ends the method, so a
            // failure on the first file leaves the second file and map untouched.
            new ObjectOutputStream(fos).reset();
            messageList.clear();

            fos = Constants.CONTEXT.openFileOutput(FILENAME_USER,
                    Context.MODE_PRIVATE);
            new ObjectOutputStream(fos).reset();
            messageListByUser.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    // set message list
    public void setMessageList(String key, List<MessageVO> value) {
        // Replaces the whole entry, so the flag resets to false and lastUpdate becomes now.
        HashMap<String, Object> hash = new HashMap<String, Object>();
        hash.put("messageList", value);
        hash.put("isRefresh", false);
        hash.put("lastUpdate", new Date());
        messageList.put(key, hash);
    }

    // set message list by user
    public void setMessageListByUser(String key, List<MessageDetailVO> value) {
        checkIfKeyExistsByUser(key);
        HashMap<String, Object> hash = new HashMap<String, Object>();
        hash.put("messageListByUser", value);
        hash.put("isRefresh", false);
        hash.put("lastUpdate", new Date());
        messageListByUser.put(key, hash);
    }

    // get message list
    public List<MessageVO> getMessageList(String key) {
        checkIfKeyExists(key);
        // Returns the stored list itself, so a caller's changes to it show up in the cache.
        return (List<MessageVO>) this.messageList.get(key).get("messageList");
    }

    // get message list by user
    public List<MessageDetailVO> getMessageListByUser(String key) {
        checkIfKeyExistsByUser(key);
        return (List<MessageDetailVO>) this.messageListByUser.get(key).get(
                "messageListByUser");
    }

    // get last update
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) this.messageList.get(key).get("lastUpdate");
    }

    // get last update by user
    public Date getLastUpdateByUser(String key) {
        checkIfKeyExistsByUser(key);
        return (Date) this.messageListByUser.get(key).get("lastUpdate");
    }

    // set last update
    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        this.messageList.get(key).put("lastUpdate", new Date());
    }

    // set last update by user
    public void setLastUpdateByUser(String key) {
        checkIfKeyExistsByUser(key);
        this.messageListByUser.get(key).put("lastUpdate", new Date());
    }

    // check if key exists
    private void checkIfKeyExists(String key) {
        if (!this.messageList.containsKey(key)) {
            HashMap<String, Object> hash = new HashMap<String, Object>();
            // Epoch date so a new entry reads as never updated.
            hash.put("lastUpdate", new Date(0));
            hash.put("messageList", new ArrayList<MessageVO>());
            hash.put("isRefresh", false);
            this.messageList.put(key, hash);
        }
    }

    // check if key exists by user
    private void checkIfKeyExistsByUser(String key) {
        if (!this.messageListByUser.containsKey(key)) {
            HashMap<String, Object> hash = new HashMap<String, Object>();
            hash.put("lastUpdate", new Date(0));
            hash.put("messageListByUser", new ArrayList<MessageDetailVO>());
            hash.put("isRefresh", false);
            this.messageListByUser.put(key, hash);
        }
    }

    // set is refresh
    public void setIsRefresh(String key, Boolean isRefresh) {
        // Unlike the getters, this creates no default entry; the key must already exist, or get
        // returns null and put throws NullPointerException.
        this.messageList.get(key).put("isRefresh", isRefresh);
    }

    // get is refresh
    public boolean getIsRefresh(String key) {
        // Requires an existing entry too; the stored Boolean is unboxed on return.
        return (Boolean) this.messageList.get(key).get("isRefresh");
    }

    // set is refresh by user
    public void setIsRefreshByUser(String key, Boolean isRefresh) {
        // Needs an existing by-user entry, for example one made by getMessageListByUser or
        // setMessageListByUser.
        this.messageListByUser.get(key).put("isRefresh", isRefresh);
    }

    // get is refresh by user
    public boolean getIsRefreshByUser(String key) {
        return (Boolean) this.messageListByUser.get(key).get("isRefresh");
    }

}
