/*
 * String keys for home login requests; LOGIN_MULTIPROFILE_RESPONSE names the reply object that
 * HomeTask reads.
 */
package com.melralor.mooestroevora.home;

public class HomeConstants {

    public static final String AUTH_LOGIN_LIGHT_CLIENT = "authLoginLightClient";
    public static final String AUTH_LOGIN_MULTIPROFILE_CLIENT = "authLoginMultiprofileClient";
    public static final String CHANGE_PROFILE = "changeProfile";
    public static final String LOGIN_MULTIPROFILE_RESPONSE = "loginMultiprofileResponse";
}
