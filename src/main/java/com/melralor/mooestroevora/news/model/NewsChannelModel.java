/*
 * Caches, per key, the last fetched list of news channels, when it was stored and whether a fetch
 * is running. All of this lives in one shared instance, which is read from a private file when
 * first built and written back by persistData. setNewsChannelList stores a list, and the getters
 * read the list, its time and the flag. For an unknown key, each getter first creates an empty
 * row.
 */
package com.melralor.mooestroevora.news.model;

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
 * Process-wide cache of the news channel lists per key, saved to a private file.
 */
public class NewsChannelModel implements Serializable {

    private static final long serialVersionUID = -6629741650270153848L;
    private static String TAG = NewsChannelModel.class.getSimpleName();
    private static String FILENAME = "NewsChannelModel.fwd";

    /**
     * On first use loadData sets this to the object read from disk, then getInstance overwrites it
     * with the new instance, which holds that object's map.
     */
    private static NewsChannelModel sNewsChannelModel;

    // key - {"list", "lastUpdate", "isRefresh"}
    private HashMap<String, HashMap<String, Object>> newsChannelList = new HashMap<>();

    private NewsChannelModel() {
        loadData();
    }

    public static NewsChannelModel getInstance() {
        if (sNewsChannelModel == null) {
            synchronized (NewsChannelModel.class) {
                // Building the instance reads the file, so the first call does disk I/O on the
                // calling thread.
                sNewsChannelModel = new NewsChannelModel();
            }
        }
        return sNewsChannelModel;
    }

    private void loadData() {
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            sNewsChannelModel = (NewsChannelModel) is.readObject();
            is.close();
            fis.close();
            newsChannelList = sNewsChannelModel.newsChannelList;
        } catch (IOException e) {
            // Also reached on first run, when no file exists yet; the map then stays empty.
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
                // Saves the whole map, channel lists included, and MODE_PRIVATE overwrites the
                // earlier file. Changes made after the last call live only in memory.
                os.writeObject(sNewsChannelModel);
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

    /**
     * Replaces the key's row: the list is kept by reference, the time is set to now and the
     * loading flag is cleared.
     */
    public void setNewsChannelList(String key, List<NewsChannelVO> list) {
        HashMap<String, Object> row = new HashMap<>();
        row.put("list", list);
        row.put("lastUpdate", new Date());
        row.put("isRefresh", false);
        newsChannelList.put(key, row);
    }

    public List<NewsChannelVO> getNewsChannelList(String key) {
        checkIfKeyExists(key);
        List<NewsChannelVO> list = (List<NewsChannelVO>) newsChannelList.get(key).get("list");
        if (list != null) {
            return list;
        }
        // A fresh empty list, not stored in the cache.
        return new ArrayList<>();
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        // For a key with no stored list this is Date(0), which is earlier than any real update
        // time.
        return (Date) newsChannelList.get(key).get("lastUpdate");
    }

    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        newsChannelList.get(key).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        // Unboxing, so a null given to setLastRefresh makes this throw NullPointerException.
        return (Boolean) newsChannelList.get(key).get("isRefresh");
    }

    /**
     * Fills an unknown key with a null list, the epoch as its time and the flag false, the state
     * every getter relies on.
     */
    private void checkIfKeyExists(String key) {
        if (!newsChannelList.containsKey(key)) {
            HashMap<String, Object> row = new HashMap<>();
            row.put("lastUpdate", new Date(0));
            row.put("list", null);
            row.put("isRefresh", false);
            newsChannelList.put(key, row);
        }
    }
}
