package com.melralor.mooestroevora.settings.model;

import java.io.Serializable;

/**
 * One notification category the user can switch on or off. Serializable: the settings list hands
 * the list to SettingsNotificationsFragment in a Bundle.
 */
public class SettingsNotificationVO implements Serializable {

    private static final long serialVersionUID = -1535548282054778240L;

    private String notificationId;
    private String notificationCategory;
    private boolean isChecked;

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotificationCategory() {
        return notificationCategory;
    }

    public void setNotificationCategory(String notificationCategory) {
        this.notificationCategory = notificationCategory;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
