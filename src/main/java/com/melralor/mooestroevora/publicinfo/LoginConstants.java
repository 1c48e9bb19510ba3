/*
 * Shared strings: the action names LoginTask switches on, the JSON keys it reads from the login
 * and help replies, and the protocol names LoginFragment passes to executeTask.
 */
package com.melralor.mooestroevora.publicinfo;

public class LoginConstants {

    public static final String ACTION_LOGIN = "ACTION_LOGIN";
    public static final String ACTION_HOW_TO_LOGIN = "ACTION_HOW_TO_LOGIN";
    public static final String ACTION_MULTIPROFILE = "ACTION_MULTIPROFILE";
    public static final String ACTION_DAILY_LOGIN = "ACTION_DAILY_LOGIN";

    public static final String LOGIN_RESPONSE = "loginResponse";
    public static final String HELP_RESPONSE = "helpResponse";
    public static final String INFORMATION = "information";

    public static final String AUTH_LOGIN_CLIENT = "authLoginClient";
    public static final String AUTH_LOGIN_HELP = "authLoginHelp";
}
