package com.melralor.mooestroevora.historicalcourse;

/**
 * Simple class with constants used in the Historical Course
 */
public class HistoricalCourseConstants {

    /**
     * Constant to set the total types of Group
     */
    public static int TOTAL_GROUPED = 3;
    /**
     * Method names to group
     */
    public static String[] METHOD_TO_GROUP={"getProgramName","getSemester"};

    /**
     * Action to be used in the Historical Course list
     */
    public static final String ACTION_GET_HISTORICAL_COURSE = "ACTION_GET_HISTORICAL_COURSE";
    /**
     * Action to be used in the Historical Course Info
     */
    public static final String ACTION_GET_HISTORICAL_INFO = "ACTION_GET_HISTORICAL_INFO";
    /**
     * Courses to get the historical courses
     */
    public static final String COURSE_GET_HISTORICAL_COURSE_CLIENT= "courseGetHistoricalCoursesClient";
    /**
     * Courses to get the additional info
     */
    public static final String COURSE_GET_HISTORICAL_COURSE_INFO= "courseGetHistoricalAcademicInfoClient";
}
