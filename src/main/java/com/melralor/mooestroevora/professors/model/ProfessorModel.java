/*
 * Process-wide singleton that keeps, for each key, a map holding the professor list, the
 * last-update time and an in-progress flag. It saves the whole object to a private app file with
 * Java serialization. The constructor loads that file, and persistData writes the singleton back.
 * Constants.CONTEXT must be set before the first getInstance call.
 */
package com.melralor.mooestroevora.professors.model;

import android.content.Context;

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

@SuppressWarnings("ALL")
public class ProfessorModel implements Serializable {
  private static final long serialVersionUID = -6537372145602247960L;

  private static ProfessorModel sProfessorListModel;
  private static String FILENAME = "ProfessorList.fwd";

  /**
   * Each key maps to an entry with "participantList", "lastUpdate" and "isRefresh".
   */
  private HashMap<String, HashMap<String, Object>> professorList;

  private ProfessorModel () {
    loadData();
  }

  public static ProfessorModel getInstance () {
    if (sProfessorListModel == null)
      synchronized (ProfessorModel.class) {
        sProfessorListModel = new ProfessorModel();
      }

    return sProfessorListModel;
  }

  /**
   * On success the loaded object's map is adopted, so the new instance shares it. getInstance then
   * stores the new instance in the static field. A missing or unreadable file leaves an empty map.
   */
  private void loadData() {
    professorList = new HashMap<>();
    try {
      FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
      ObjectInputStream ois;
      ois = new ObjectInputStream(fis);
      sProfessorListModel = (ProfessorModel) ois.readObject();
      ois.close();
      fis.close();
      professorList = sProfessorListModel.professorList;
    } catch (IOException |ClassNotFoundException e) {
      e.printStackTrace();
    }
  }

  public void persistData() {
    FileOutputStream fos;
    try {
      fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
      ObjectOutputStream oos;
      try {
        oos = new ObjectOutputStream(fos);
        // Writes the static instance, which is the one getInstance returned.
        oos.writeObject(sProfessorListModel);
        oos.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
  }

  public  void removeModel() {
    try {
      // Opening with MODE_PRIVATE truncates the file; the in-memory map is cleared as well.
      FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
      ObjectOutputStream oos = new ObjectOutputStream(fos);
      oos.reset();
      professorList.clear();
      oos.close();
    } catch (Exception e){
      e.printStackTrace();
    }
  }

  public void setProfessorList(String key, List<ProfessorVO> professors) {
    HashMap<String, Object> entry = new HashMap<>();
    // A null list is stored as null, and getProfessorList turns it into an empty list.
    entry.put("participantList", null);
    if (professors != null)
      entry.put("participantList", professors);
    entry.put("lastUpdate", new Date());
    entry.put("isRefresh", false);
    professorList.put(key, entry);
  }

  public List<ProfessorVO> getProfessorList(String key) {
    checkIfKeyExists(key);

    List<ProfessorVO> professors = (List<ProfessorVO>) professorList.get(key).get("participantList");
    if (professors != null) {

      return professors;
    }
    // The empty list returned here is not stored in the entry.
    return new ArrayList<>();
  }

  public Date getLastUpdate(String key) {
    checkIfKeyExists(key);
    return (Date) professorList.get(key).get("lastUpdate");
  }

  public void setLastUpdate(String key) {
    checkIfKeyExists(key);
    professorList.get(key).put("lastUpdate", new Date());
  }

  /**
   * Creates no entry, so the key must already exist through getLastUpdate, getProfessorList or
   * setProfessorList.
   */
  public void setLastRefresh(String key, Boolean isRefresh) {
    professorList.get(key).put("isRefresh", isRefresh);
  }

  public boolean getLastRefresh(String key) {
    return  (Boolean) professorList.get(key).get("isRefresh");
  }

  private void checkIfKeyExists(String key) {
    if (!professorList.containsKey(key)) {
      HashMap<String, Object> entry = new HashMap<>();
      // The epoch date makes a new key look as old as possible.
      entry.put("lastUpdate", new Date(0));
      entry.put("participantList", null);
      entry.put("isRefresh", false);
      professorList.put(key, entry);
    }
  }

}
