/*
 * Carries one assignment as fifteen String fields, with no parsing or checks: each setter stores
 * its argument as given and each getter returns it, null until set. Start and end moments are held
 * as separate date and time strings, in both a display set and a schedule set. Setting one set
 * never changes the other.
 */
package com.melralor.mooestroevora.assignment.model;

import java.io.Serializable;

/**
 * One assignment of a course. Serializable: AssignmentModel writes it to a file and the list hands
 * it to AssignmentDetailFragment.
 */
public class AssignmentVO implements Serializable {

    /**
     * Fixed version of the serialized form. Keep it when adding fields, since a different value
     * makes objects saved earlier fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = -2274232964178145536L;

    private String assignmentId;
    private String assignmentCourseId;
    private String assignmentName;
    private String assignmentType;
    private String assignmentDescription;
    /**
     * Each Display field has a matching Schedule field for the same moment. Nothing in this class
     * keeps the pairs in step.
     */
    private String startDateDisplay;
    private String startTimeDisplay;
    private String endDateDisplay;
    private String endTimeDisplay;
    private String startDateSchedule;
    private String startTimeSchedule;
    private String endDateSchedule;
    private String endTimeSchedule;
    /**
     * Both addToCalendar values are plain strings. This class does not apply them to any of the
     * date or time fields.
     */
    private String addToCalendarDateFormat;
    private String addToCalendarTimeFormat;

    /**
     * Accepts any value, null included, without validation.
     */
    public void setAssignmentId(String assignmentId) {
        this.assignmentId = assignmentId;
    }

    public void setAssignmentCourseId(String assignmentCourseId) {
        this.assignmentCourseId = assignmentCourseId;
    }

    public String getAssignmentName() {
        return assignmentName;
    }

    public void setAssignmentName(String assignmentName) {
        this.assignmentName = assignmentName;
    }

    public void setAssignmentType(String assignmentType) {
        this.assignmentType = assignmentType;
    }

    public String getAssignmentDescription() {
        return assignmentDescription;
    }

    public void setAssignmentDescription(String assignmentDescription) {
        this.assignmentDescription = assignmentDescription;
    }

    public String getStartDateDisplay() {
        return startDateDisplay;
    }

    public void setStartDateDisplay(String startDateDisplay) {
        this.startDateDisplay = startDateDisplay;
    }

    public String getStartTimeDisplay() {
        return startTimeDisplay;
    }

    public void setStartTimeDisplay(String startTimeDisplay) {
        this.startTimeDisplay = startTimeDisplay;
    }

    public String getEndDateDisplay() {
        return endDateDisplay;
    }

    public void setEndDateDisplay(String endDateDisplay) {
        this.endDateDisplay = endDateDisplay;
    }

    public String getEndTimeDisplay() {
        return endTimeDisplay;
    }

    public void setEndTimeDisplay(String endTimeDisplay) {
        this.endTimeDisplay = endTimeDisplay;
    }

    public String getStartDateSchedule() {
        return startDateSchedule;
    }

    public void setStartDateSchedule(String startDateSchedule) {
        this.startDateSchedule = startDateSchedule;
    }

    public String getStartTimeSchedule() {
        return startTimeSchedule;
    }

    public void setStartTimeSchedule(String startTimeSchedule) {
        this.startTimeSchedule = startTimeSchedule;
    }

    public String getEndDateSchedule() {
        return endDateSchedule;
    }

    public void setEndDateSchedule(String endDateSchedule) {
        this.endDateSchedule = endDateSchedule;
    }

    public String getEndTimeSchedule() {
        return endTimeSchedule;
    }

    public void setEndTimeSchedule(String endTimeSchedule) {
        this.endTimeSchedule = endTimeSchedule;
    }

    public void setAddToCalendarDateFormat(String addToCalendarDateFormat) {
        this.addToCalendarDateFormat = addToCalendarDateFormat;
    }

    public void setAddToCalendarTimeFormat(String addToCalendarTimeFormat) {
        this.addToCalendarTimeFormat = addToCalendarTimeFormat;
    }
}
