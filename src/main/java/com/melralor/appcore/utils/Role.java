package com.melralor.appcore.utils;

/**
 * Define the values that can have the role member in vo classes.
 * Use when need to check what kind of user is in the application.
 *
 */
public enum Role {

    // The values of roles in vo classes
    MULTIPROFILE("0"),
    /**
     * Numeric ids are compared with the stored "roleId" string. For example, STUDENT's "2" hides
     * the new-event menu entry in the event list.
     */
    PROFESSOR("1"),
    STUDENT("2"),
    ALUMNI("3"),
    PUBLIC("4"),


    /**
     * The name-style values share the enum with the numeric ids. getRole returns whichever string
     * the constant was built with.
     */
    PROFILE_MULTIPROFILE("multiprofile"),
    PROFILE_PROFESSOR("professor"),
    PROFILE_STUDENT("student"),
    PROFILE_ALUMNI("alumni"),
    PROFILE_PUBLIC("public"),
    PROFILE_SUPPORT("support"),
    PROFILE_STAFF("staff");


    private String role;

    private Role(String role) {
        this.role = role;
    }

    // Get the String value of the Role enum
    public String getRole() {
        return role;
    }

}
