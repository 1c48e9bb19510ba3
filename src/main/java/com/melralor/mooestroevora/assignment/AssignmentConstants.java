/*
 * Shared string keys for the assignment module: the action id AssignmentTask switches on, the
 * operation name sent to the mashup, and the bundle key under which the list hands a task to the
 * detail screen.
 */
package com.melralor.mooestroevora.assignment;

/***********************************************************************************************************************
 * Constants class.
 **********************************************************************************************************************/
public class AssignmentConstants {
    public static final String ACTION_GET_TASK_LIST = "ACTION_GET_TASK_LIST";
    /**
     * Operation name sent in the mashup call.
     */
    public static final String ASSIGNMENTS_GET_LIST = "assignmentsGetListByCourseClient";

    public static final String KEY_TASK = "com.melralor.task";
}
