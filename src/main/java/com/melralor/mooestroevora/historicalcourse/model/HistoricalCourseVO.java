package com.melralor.mooestroevora.historicalcourse.model;

import java.io.Serializable;

/**
 * One course of the academic record. Serializable: HistoricalCourseModel writes it to a file.
 * HistoricalCourseModel.getCourseGroupedList clones it for the group header rows (levels 0 and 1)
 * and calls getProgramName and getSemester by name (HistoricalCourseConstants.METHOD_TO_GROUP);
 * the answer holds neither, so both stay "" and every course falls in one group.
 */
public class HistoricalCourseVO implements Serializable, Cloneable {

    private static final long serialVersionUID = -2331008639077372733L;

    private String year;
    private String courseCode;
    private String courseName;
    private String credits;
    private String subjectCode;
    private String date;
    private String finalGrade;
    private int level;
    private String programName = "";
    private String semester = "";

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFinalGrade() {
        return finalGrade;
    }

    public void setFinalGrade(String finalGrade) {
        this.finalGrade = finalGrade;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getProgramName() {
        return programName;
    }

    public String getSemester() {
        return semester;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
