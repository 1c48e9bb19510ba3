package com.melralor.event.model;

import java.io.Serializable;

/**
 * One event of the actual or past list. Serializable: EventModel writes it to a file and the list
 * hands it to EventDetailFragment as the "event" argument. The dates are Strings for MelralorDate.
 */
public class EventVO implements Serializable {

    private static final long serialVersionUID = -2356064425258417221L;

    private String id;
    private String name;
    private String courseCodeDisplay;
    private String dateStart;
    private String dateEnd;
    private String description;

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

    public String getCourseCodeDisplay() {
        return courseCodeDisplay;
    }

    public void setCourseCodeDisplay(String courseCodeDisplay) {
        this.courseCodeDisplay = courseCodeDisplay;
    }

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
