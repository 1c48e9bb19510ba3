package com.melralor.mooestroevora.publicinfo.model;

/**
 * The text that explains how to log in, as the server sent it. Kept in memory only.
 */
public class HowToLoginVO {

    private String information;

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }
}
