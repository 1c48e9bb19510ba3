package com.melralor.mooestroevora.settings.model;

/**
 * One row of the help screen; iconId is a drawable resource id.
 */
public class SettingsHelpVO {

    private String name;
    private String desc;
    private int iconId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
}
