/*
 * Keeps one process-wide map from an id to a small record (a participant list, its last update
 * time and a refresh flag) and saves it to a private app file with Java serialization. The
 * constructor reads the file back. Setters and getters change only the in-memory map, and
 * persistData writes it out. Getters add a default record for an unknown id, but the refresh
 * accessors need the record to exist already.
 */
package com.melralor.mooestroevora.participant.model;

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

public class ParticipantModel implements Serializable {

    /**
     * Each inner map holds "participantList", "lastUpdate" and "isRefresh", and every value must
     * be serializable for persistData to succeed.
     */
    private HashMap<String, HashMap<String, Object>> participantList;

    private static ParticipantModel sParticipantListModel;

    private static final long serialVersionUID = -6537372145602247960L;
    private static String FILENAME = "ParticipantList.fwd";

    private ParticipantModel() {
        loadData();
    }

    public static ParticipantModel getInstance(){
        if (sParticipantListModel == null) {
            synchronized (ParticipantModel.class) {
                sParticipantListModel = new ParticipantModel();
            }
        }
        return sParticipantListModel;
    }

    private void loadData(){
        participantList = new HashMap<String, HashMap<String, Object>>();

        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            // Deserialization does not run this class's constructor, so the read does not recurse.
            // The map of the read object is adopted here, and getInstance then stores the new
            // instance in the static field. A missing or unreadable file ends in an IOException
            // and leaves the map empty.
            sParticipantListModel = (ParticipantModel) is.readObject();
            is.close();
            fis.close();
            participantList = sParticipantListModel.participantList;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void persistData(){
        FileOutputStream fos = null;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = null;
            try {
                os = new ObjectOutputStream(fos);
                // Writes the instance held in the static field, together with its map. Any
                // failure, including a value that cannot be serialized, is only printed.
                os.writeObject(sParticipantListModel);
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void removeModel(){
        FileOutputStream fos = null;
        try {
            // Opening the file in private mode truncates it, and no object is written afterwards,
            // so the next load fails to read and starts from an empty map.
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream os = null;
            os = new ObjectOutputStream(fos);
            os.reset();
            participantList.clear();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setParticipantList(String id, List<ParticipantVO> participants) {
        HashMap<String, Object> entry = new HashMap<String, Object>();
        // A null list is stored as null, and getParticipantList turns that into a new empty list.
        // This replaces any earlier record for the id, which also resets its refresh flag.
        entry.put("participantList", null);

        if(participants != null)
            entry.put("participantList", participants);

        entry.put("lastUpdate", new Date());
        entry.put("isRefresh", false);

        participantList.put(id, entry);
    }

    public List<ParticipantVO> getParticipantList(String id) {
        checkIfKeyExists(id);

        List<ParticipantVO> participants = (List<ParticipantVO>) participantList.get(id).get("participantList");
        return (participants != null) ? participants : new ArrayList<ParticipantVO>();
    }


    public Date getLastUpdate(String id) {
        checkIfKeyExists(id);

        return (Date) participantList.get(id).get("lastUpdate");
    }

    public void setLastUpdate(String id) {
        checkIfKeyExists(id);

        participantList.get(id).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String id, Boolean val) {
        // No default record is made here, so an id that was never set or read makes get return
        // null and this line throws NullPointerException.
        participantList.get(id).put("isRefresh", val);
    }

    public boolean getLastRefresh(String id) {
        return (Boolean) participantList.get(id).get("isRefresh");
    }

    private void checkIfKeyExists(String id){
        if(participantList.containsKey(id) == false){
            HashMap<String, Object> entry = new HashMap<String, Object>();
            // Time 0 marks an id that was never loaded, so getLastUpdate for a new id returns the
            // epoch.
            entry.put("lastUpdate", new Date(0));
            entry.put("participantList", null);
            entry.put("isRefresh", false);

            participantList.put(id, entry);
        }
    }
}
