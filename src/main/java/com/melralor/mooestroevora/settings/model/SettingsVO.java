/*
 * Plain holder with no logic: each field is set and read through its accessor. A new instance
 * starts with both flags false and a null name and target.
 */
package com.melralor.mooestroevora.settings.model;

/**
 * One row of the settings list: a header, or an entry that opens its target when available.
 */
public class SettingsVO {

    private String name;
    private boolean available;
    private boolean header;
    private TARGET target;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public TARGET getTarget() {
        return target;
    }

    public void setTarget(TARGET target) {
        this.target = target;
    }

    /**
     * The six screens a row can lead to; a row's target stays null until setTarget is called.
     */
    public enum TARGET {
        PERFORMANCE, NOTIFICATIONS, ABOUT_US, HELP, PRIVACY_NOTICE, SELECT_PROFILE
    }
}
