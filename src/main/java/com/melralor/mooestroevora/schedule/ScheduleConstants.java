/*
 * Holds the schedule screen's shared values: the mashup names passed to callMashup, the action
 * strings ScheduleTask switches on, and the DASH or COURSE screen type.
 */
package com.melralor.mooestroevora.schedule;

public class ScheduleConstants {

	public static int TOTAL_GROUPED = 2;
	public static String[] METHOD_TO_GROUP = new String[] { "getDay" };

	public static final String SCHEDULE_GET_GRID_CLIENT = "scheduleGetScheduleClient";
	public static final String SCHEDULE_GET_COURSE_CLIENT = "scheduleByCourseClient";
	public static final String SCHEDULE_GET_WEEK_CLIENT = "scheduleGetScheduleClient";

	/**
	 * DASH makes the fragment request the week client; any other value requests the course client.
	 */
	public static enum TYPE {
		DASH, COURSE
	};

	public static final String ACTION_GET_SCHEDULE_GRID = "ACTION_GET_SCHEDULE_GRID";
	public static final String ACTION_GET_SCHEDULE_COURSE = "ACTION_GET_SCHEDULE_COURSE";
	public static final String ACTION_GET_SCHEDULE_DASH = "ACTION_GET_SCHEDULE_DASH";

}
