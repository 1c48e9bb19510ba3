package com.melralor.mooestroevora.announcement.model;

import java.io.Serializable;

/**
 * One course announcement. Serializable: AnnouncementModel writes it to a file and the list hands it
 * to the detail screen. The reference (course name) is stored but not read.
 */
public class AnnouncementVO implements Serializable {

    private static final long serialVersionUID = 478261842605716053L;

    private String id;
    private String title;
    private String description;
    private String date;
    private String code;
    private String reference;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }
}
