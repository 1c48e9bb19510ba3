package com.melralor.mooestroevora.course;

/**
 * Grouping of the course list, for CourseTask and CourseModel.
 */
public class CourseConstants {

    /**
     * Number of row types: the group header rows and the course rows (TOTAL_GROUPED - 1)
     */
    public static int TOTAL_GROUPED = 2;
    /**
     * Names of the CourseVO getters to group by, called by CourseModel through reflection
     */
    public static String[] METHOD_TO_GROUP = {"getSemester"};
    /**
     * Name of the CourseVO getter that CourseModel compares with the filter
     */
    public static String METHOD_TO_FILTER = "getCurrentYear";
}
