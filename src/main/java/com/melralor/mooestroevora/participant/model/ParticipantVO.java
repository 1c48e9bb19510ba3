package com.melralor.mooestroevora.participant.model;

import java.io.Serializable;

/**
 * One participant of a course. Serializable: ParticipantModel writes it to a file and the list
 * hands it to the detail screen. It has the getters ProfessorVO has, because
 * MessageRecipientListFragment reads both through the same getter names. The own user's row has
 * id "-1".
 */
public class ParticipantVO implements Serializable {

    private static final long serialVersionUID = -5699363113523364586L;

    private String id;
    private String name;
    private String email;
    private String fullImage;
    private String iconImage;
    private String lastSeen;
    private String profileName;
    private String rosterData;
    private String statusIcon;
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

    public String getRosterData() {
        return rosterData;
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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
