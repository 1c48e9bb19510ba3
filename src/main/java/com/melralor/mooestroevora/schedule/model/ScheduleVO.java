/*
 * Holds one semester timetable entry as four strings (year, semester, comment and link), set and
 * read through plain accessors. It can be written out with Java serialization.
 */
package com.melralor.mooestroevora.schedule.model;

import java.io.Serializable;

/**
 * One timetable of a semester, opened by its link. Serializable: ScheduleModel writes it to a file.
 */
public class ScheduleVO implements Serializable {

    /**
     * Keeps the serialized form stable across compatible field changes; changing this value makes
     * objects written earlier fail to read back with InvalidClassException.
     */
    private static final long serialVersionUID = 9061235423531688895L;

    private String year;
    private String semester;
    private String comment;
    private String link;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getSemester() {
        return semester;
    }

    public void setSemester(String semester) {
        this.semester = semester;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
