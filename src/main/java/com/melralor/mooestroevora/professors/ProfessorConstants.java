/*
 * Names of the request action, profile and list key used for professor lists.
 */
package com.melralor.mooestroevora.professors;

public class ProfessorConstants {
    public static final String ACTION_GET_PROFESSOR_LIST = "getProfessorList";
    public static final String PROFILE_GET_PUBLIC_CLIENT = "profileGetPublicClient";
    public static final String PARTICIPANT_LIST = "participantList";
}
