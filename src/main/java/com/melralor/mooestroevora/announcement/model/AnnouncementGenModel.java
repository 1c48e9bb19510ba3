/*
 * Keeps a per-course cache of general announcement lists in memory as one shared instance, and
 * saves it to app-private storage with Java serialization. The map is keyed by course id, and each
 * value is a small attribute map with the keys annList, lastUpdate and isRefresh. The constructor
 * loads the saved file, so the core Constants.CONTEXT must be set before getInstance is first
 * called. Callers change entries through the setters and then call persistData to write them out.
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

public class AnnouncementGenModel implements Serializable {

  /**
   * Static fields are never serialized, so only annList ends up in the file.
   */
  private static final transient long serialVersionUID = 5637846962633230043L;
  private static transient String TAG = AnnouncementGenModel.class.getSimpleName();
  private static transient String FILENAME = "AnnouncementGenModel.fwd";

  private static transient AnnouncementGenModel sAnnouncementModel;

  private HashMap<String, HashMap<String, Object>> annList = new HashMap<>();

  private AnnouncementGenModel() {
    loadData();
  }

  /**
   * Return a singleton for the object.
   *
   * @return the shared instance
   */
  public static AnnouncementGenModel getInstance() {
    if (sAnnouncementModel == null) {
      synchronized (AnnouncementGenModel.class) {
        if (sAnnouncementModel == null)
          sAnnouncementModel = new AnnouncementGenModel();
      }
    }
    return sAnnouncementModel;
  }

  /**
   * Read the file from disk on the folder context.openFileInput(using deserialization actions).
   */
  private void loadData() {

    try {
      // A missing file throws FileNotFoundException, which is caught below as an IOException, so a
      // first run simply leaves annList empty.
      FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);

      ObjectInputStream is = new ObjectInputStream(fis);

      sAnnouncementModel = (AnnouncementGenModel) is.readObject();

      is.close();
      fis.close();

      // Adopts the stored map so that this new instance serves the saved entries.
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
        // Every list and element held in annList must be serializable; otherwise writeObject
        // throws and the error is only logged.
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
      // MODE_PRIVATE opens the file for overwrite, which truncates the saved data; the in-memory
      // map is then emptied as well.
      FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);

      ObjectOutputStream os = new ObjectOutputStream(fos);
      os.reset();

      annList.clear();

    } catch (Exception e) {
      Log.e(TAG, "Error trying delete file ");
    }
  }

  public void setGenAnnList(String courseId, List<AnnouncementGenVO> annVO) {

    HashMap<String, Object> attrs = new HashMap<>();

    // A null list is kept as null, and getGenAnnList turns it into an empty list for callers.
    attrs.put("annList", null);

    if (annVO != null) {
      attrs.put("annList", annVO);
    }
    attrs.put("lastUpdate", new Date());
    attrs.put("isRefresh", false);

    annList.put(courseId, attrs);
  }

  public List<AnnouncementGenVO> getGenAnnList(String courseId) {

    // Creates a default entry for an unknown course, so the lookup below never hits a missing key.
    checkIfKeyExists(courseId);

    List<AnnouncementGenVO> result = (List<AnnouncementGenVO>) annList.get(courseId).get("annList");

    if (result != null) {
      return result;
    } else {
      return new ArrayList<AnnouncementGenVO>();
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
    // No default entry is created here, so the course must already be in the map; otherwise get
    // returns null and this throws NullPointerException.
    annList.get(courseId).put("isRefresh", value);
  }

  public boolean getLastRefresh(String courseId) {
    // Unboxing throws NullPointerException if the course is absent or if null was stored through
    // setLastRefresh.
    return (boolean) annList.get(courseId).get("isRefresh");
  }

  private void checkIfKeyExists(String key) {

    if (!annList.containsKey(key)) {
      HashMap<String, Object> attrs = new HashMap<>();

      // Epoch time is earlier than any real update, so a fresh entry looks as old as possible.
      attrs.put("lastUpdate", new Date(0));
      attrs.put("annList", null);
      attrs.put("isRefresh", false);

      annList.put(key, attrs);
    }
  }
}
