/*
 * Carries one class summary as five strings (title, type, datetime, duration and description). The
 * accessors do no checks, so any field stays null until it is set.
 */
package com.melralor.mooestroevora.summary.model;

import java.io.Serializable;

/**
 * One class summary. Serializable: SummaryModel writes it to a file and the list hands it to the
 * detail screen.
 */
public class SummaryVO implements Serializable {

    /**
     * Keeps the serialized form stable; changing it makes objects written before the change fail
     * to read back.
     */
    private static final long serialVersionUID = 8080770855644859542L;

    private String title;
    private String type;
    private String datetime;
    private String duration;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Date and time are held as text, and nothing here parses or checks their format.
     */
    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
