/*
 * Keeps news lists per string key in memory and saves the whole instance to one private app file
 * with Java serialization. getInstance builds the single instance on first use, and its
 * constructor adopts the map of any saved object. Each key's row holds the list, the time it was
 * stored and an in-flight flag. The getters add a default row for an unknown key, so reading a key
 * also adds it. Changes reach the file only through persistData, and removeModel truncates the
 * file and empties the map.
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
 * Process-wide cache of the news lists per key, saved to a private file.
 */
public class NewsModel implements Serializable {

    /**
     * Must stay unchanged to read files already saved; a mismatch makes readObject throw
     * InvalidClassException, which loadData catches as an IOException, leaving the cache empty.
     */
    private static final long serialVersionUID = 2957104339160282371L;
    private static String TAG = NewsModel.class.getSimpleName();
    /**
     * The same file under the app's private files directory serves loadData, persistData and
     * removeModel.
     */
    private static String FILENAME = "NewsModel.fwd";

    /**
     * Static, so serialization never writes it.
     */
    private static NewsModel sNewsModel;

    // key - {"list", "lastUpdate", "isRefresh"}
    private HashMap<String, HashMap<String, Object>> newsList = new HashMap<>();

    private NewsModel() {
        loadData();
    }

    public static NewsModel getInstance() {
        if (sNewsModel == null) {
            synchronized (NewsModel.class) {
                // The constructor's loadData first sets sNewsModel to the deserialized object;
                // this assignment then replaces it with the new instance, which holds the loaded
                // map.
                sNewsModel = new NewsModel();
            }
        }
        return sNewsModel;
    }

    private void loadData() {
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            sNewsModel = (NewsModel) is.readObject();
            is.close();
            fis.close();
            // Only the map is kept from the object read. A missing or unreadable file skips this
            // line, and newsList stays the empty map.
            newsList = sNewsModel.newsList;
        } catch (IOException e) {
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
                os.writeObject(sNewsModel);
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
            // Opening in MODE_PRIVATE truncates the file, so reading it back ends in an
            // IOException and an empty cache. If opening throws, the map is not cleared.
            new ObjectOutputStream(fos).reset();
            newsList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    public void setNewsList(String key, List<NewsVO> list) {
        HashMap<String, Object> row = new HashMap<>();
        row.put("list", list);
        // Storing a list stamps the current time and also clears the in-flight flag.
        row.put("lastUpdate", new Date());
        row.put("isRefresh", false);
        newsList.put(key, row);
    }

    public List<NewsVO> getNewsList(String key) {
        checkIfKeyExists(key);
        List<NewsVO> list = (List<NewsVO>) newsList.get(key).get("list");
        if (list != null) {
            return list;
        }
        // For a key without a stored list, this new empty list is not put into the map.
        return new ArrayList<>();
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        // An unknown key gives Date(0), the epoch.
        return (Date) newsList.get(key).get("lastUpdate");
    }

    /**
     * Pass a non-null value, because getLastRefresh unboxes what is stored here.
     */
    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        newsList.get(key).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean) newsList.get(key).get("isRefresh");
    }

    private void checkIfKeyExists(String key) {
        if (!newsList.containsKey(key)) {
            HashMap<String, Object> row = new HashMap<>();
            row.put("lastUpdate", new Date(0));
            row.put("list", null);
            row.put("isRefresh", false);
            newsList.put(key, row);
        }
    }
}
