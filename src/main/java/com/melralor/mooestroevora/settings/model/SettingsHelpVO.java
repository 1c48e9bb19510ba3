package com.melralor.mooestroevora.settings.model;

/**
 * One row of the help screen; iconName is a drawable resource id.
 */
public class SettingsHelpVO {

    private String name;
    private String desc;
    private int iconName;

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

    public int getIconName() {
        return iconName;
    }

    public void setIconName(int iconName) {
        this.iconName = iconName;
    }
}
