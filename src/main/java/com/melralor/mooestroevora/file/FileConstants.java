/*
 * Holds the action and remote method names that FileListFragment passes to FileTask.
 */
package com.melralor.mooestroevora.file;

public class FileConstants {
    public static final String ACTION_GET_FILE_LIST = "ACTION_GET_FILE_LIST";
    public static final String FILE_GET_FILE_BY_COURSE_CLIENT = "fileGetFilesByCourseClient";

}
