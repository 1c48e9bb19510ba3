/*
 * Holds string keys for the Ubike feature: three client method names, for info, incident history
 * and request creation, and three service tags whose values equal their own constant names.
 */
package com.melralor.mooestroevora.ubike;

public class UbikeConstants {

    // Client Method

    public static final String UBIKE_GET_INFO_CLIENT = "ubikeGetInfo";

    public static final String UBIKE_GET_INCIDENTS_CLIENT = "ubikeGetIncidentHistory";

    public static final String UBIKE_CREATE_REQUEST_CLIENT = "ubikeCreateRequestClient";

    // Servicer Tag

    public static final String UBIKE_GETINFO_CONSTANT = "UBIKE_GETINFO_CONSTANT";

    public static final String UBIKE_GETINCIDENTS_CONSTANT = "UBIKE_GETINCIDENTS_CONSTANT";

    public static final String UBIKE_CREATE_REQUEST_CONSTANT = "UBIKE_CREATE_REQUEST_CONSTANT";
}
