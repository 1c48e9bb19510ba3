/*
 * Holds one professor's data as strings plus a checked flag, set and read through plain accessors
 * with no conversion or checks.
 */
package com.melralor.mooestroevora.professors.model;

import java.io.Serializable;

/**
 * One professor of a course. Serializable: ProfessorModel writes it to a file and the list hands it
 * to the detail screen. It has the getters ParticipantVO has, because MessageRecipientListFragment
 * reads both through the same getter names. The own user's row has id "-1".
 */
public class ProfessorVO implements Serializable {

    /**
     * Must stay unchanged to read back files already written with this class; a mismatch makes
     * deserialization fail.
     */
    private static final long serialVersionUID = 1219706648875981926L;

    /**
     * Every value is kept as a String, deltaSeconds included, so nothing is parsed here. Fields
     * that are never set stay null.
     */
    private String id;
    private String name;
    private String username;
    private String email;
    private String fullImage;
    private String iconImage;
    private String lastSeen;
    private String profileName;
    private String deltaSeconds;
    private String rosterData;
    private String statusIcon;
    /**
     * False for a new object until setChecked is called.
     */
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullImage() {
        return fullImage;
    }

    public void setFullImage(String fullImage) {
        this.fullImage = fullImage;
    }

    public String getIconImage() {
        return iconImage;
    }

    public void setIconImage(String iconImage) {
        this.iconImage = iconImage;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setDeltaSeconds(String deltaSeconds) {
        this.deltaSeconds = deltaSeconds;
    }

    public void setRosterData(String rosterData) {
        this.rosterData = rosterData;
    }

    public String getStatusIcon() {
        return statusIcon;
    }

    public void setStatusIcon(String statusIcon) {
        this.statusIcon = statusIcon;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
