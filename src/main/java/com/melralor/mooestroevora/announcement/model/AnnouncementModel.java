/*
 * Caches course announcement lists per course in one shared instance, and serializes the whole
 * object to its own private file. Each course id maps to an attribute map holding the list, the
 * time it was stored and a refresh flag. Loading happens in the constructor and reads through the
 * core Constants.CONTEXT, which must already be set. Changes live only in memory until persistData
 * is called.
 */
package com.melralor.mooestroevora.announcement.model;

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

public class AnnouncementModel implements Serializable {

  /**
   * Only the instance field annList is serialized, because static fields are skipped.
   */
  private static final long serialVersionUID = 5637846962633230043L;
  private static String TAG = AnnouncementModel.class.getSimpleName();
  private static String FILENAME = "AnnouncementModel.fwd";

  private static AnnouncementModel sAnnouncementModel;

  private HashMap<String, HashMap<String, Object>> annList = new HashMap<>();

  private AnnouncementModel() {
    loadData();
  }

  /**
   * Return a singleton for the object.
   *
   * @return the shared instance
   */
  public static AnnouncementModel getInstance() {
    if (sAnnouncementModel == null) {
      synchronized (AnnouncementModel.class) {
        if (sAnnouncementModel == null)
          sAnnouncementModel = new AnnouncementModel();
      }
    }
    return sAnnouncementModel;
  }

  /**
   * Read the file from disk on the folder context.openFileInput(using deserialization actions).
   */
  private void loadData() {

    try {
      // On a first run the file does not exist, so the resulting FileNotFoundException is logged
      // and the map stays empty.
      FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);

      ObjectInputStream is = new ObjectInputStream(fis);

      sAnnouncementModel = (AnnouncementModel) is.readObject();

      is.close();
      fis.close();

      // Takes over the deserialized map so lookups on this instance see the saved data.
      annList = sAnnouncementModel.annList;
    } catch (IOException e) {
      Log.e(TAG, "Error while reading the file ");
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      Log.e(TAG, "Error while deserializing");
      e.printStackTrace();
    }
  }

  /**
   * Write the data into a file (using serialization actions).
   */
  public void persistData() {

    try {
      FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);

      try {
        ObjectOutputStream os = new ObjectOutputStream(fos);
        // Writing fails, and is only logged, if any stored list or element is not serializable.
        os.writeObject(sAnnouncementModel);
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
   * delete all the data received and calculated.
   */
  public void removeModel() {
    try {
      // Opening with MODE_PRIVATE truncates the existing file before the map is cleared.
      FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);

      ObjectOutputStream os = new ObjectOutputStream(fos);
      os.reset();

      annList.clear();

    } catch (Exception e) {
      Log.e(TAG, "Error trying delete file ");
    }
  }

  public void setAnnList(String courseId, List<AnnouncementVO> annVO) {

    HashMap<String, Object> attrs = new HashMap<>();

    // Storing null keeps the slot present; getAnnList replaces it with an empty list.
    attrs.put("annList", null);

    if (annVO != null) {
      attrs.put("annList", annVO);
    }
    // Saving a list stamps the current time and resets the refresh flag to false.
    attrs.put("lastUpdate", new Date());
    attrs.put("isRefresh", false);

    annList.put(courseId, attrs);
  }

  public List<AnnouncementVO> getAnnList(String courseId) {

    // Inserts a default entry first, so the get below is never null.
    checkIfKeyExists(courseId);

    List<AnnouncementVO> result = (List<AnnouncementVO>) annList.get(courseId).get("annList");

    if (result != null) {
      return result;
    } else {
      return new ArrayList<AnnouncementVO>();
    }
  }

  public Date getLastUpdate(String ws) {

    checkIfKeyExists(ws);

    return (Date) annList.get(ws).get("lastUpdate");
  }

  public void setLastUpdate(String ws) {

    checkIfKeyExists(ws);

    annList.get(ws).put("lastUpdate", new Date());
  }

  public void setLastRefresh(String courseId, Boolean value) {
    // The course entry must exist already; for an unknown course get returns null and the put
    // throws NullPointerException.
    annList.get(courseId).put("isRefresh", value);
  }

  public boolean getLastRefresh(String courseId) {
    // Throws NullPointerException when the entry is missing or its flag was set to null.
    return (boolean) annList.get(courseId).get("isRefresh");
  }

  private void checkIfKeyExists(String key) {

    if (!annList.containsKey(key)) {
      HashMap<String, Object> attrs = new HashMap<>();

      // new Date(0) is the epoch, so an unseen course reads as never updated.
      attrs.put("lastUpdate", new Date(0));
      attrs.put("annList", null);
      attrs.put("isRefresh", false);

      annList.put(key, attrs);
    }
  }
}
