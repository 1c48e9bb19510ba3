/*
 * String keys and values shared by the participant screens: task action and service names, keys
 * for response data, and the three type values that select a list fragment.
 */
package com.melralor.mooestroevora.participant;

public class ParticipantConstants {

    public static final String PROFILE_GET_PUBLIC_CLIENT = "profileGetPublicClientV2";

    public static final String ACTION_GET_PARTICIPANT_LIST = "ACTION_GET_PARTICIPANT_LIST";
    public static final String ACTION_GET_PARTICIPANT_SELECT_LIST = "ACTION_GET_PARTICIPANT_SELECT_LIST";
    /**
     * Service name passed with ACTION_GET_PARTICIPANT_LIST when ParticipantListFragment runs its
     * task.
     */
    public static final String MSG_RECIPENT_LIST_CLIENT = "msgRecipentListClient";

    public static final String PARTICIPANT_LIST = "participantList";
    public static final String PROFILE_RESPONSE = "profileResponse";
    public static final String PARTICIPANT_USER = "user";

    /**
     * Accepted values of "com.melralor.type". ParticipantActivity uses them to pick the fragment.
     */
    public static final String TYPE_LIST = "TYPE_LIST";
    public static final String TYPE_SELECTED_LIST = "TYPE_SELECTED_LIST";
    public static final String TYPE_SELECT_LIST = "TYPE_SELECT_LIST";
}
