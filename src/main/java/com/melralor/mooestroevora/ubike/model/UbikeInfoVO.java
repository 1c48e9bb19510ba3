/*
 * Holds the ubike info strings parsed from one info response, with a getter and setter per field
 * and no other logic. It is Serializable because UbikeModel keeps instances in its map, which is
 * written to disk. UbikeTask also passes instances to UbikeActivity as an Intent extra.
 */
package com.melralor.mooestroevora.ubike.model;

import java.io.Serializable;

public class UbikeInfoVO implements Serializable{

    private String bikeType;
    /**
     * Filled by UbikeTask from the response object; absent fields are stored as empty strings
     * rather than null.
     */
    private String message;
    private String startDate;
    /**
     * UbikeTask stores these objects only from "OK" responses, so saved instances hold "OK" here.
     */
    private String status;
    private String endDate;
    private String year;
    private String androidAppURL;
    private String packageNameApp;
    private String name;
    private String appPrefix;
    private String iOSAppURL;

    public String getAndroidAppURL() {
        return androidAppURL;
    }

    public void setAndroidAppURL(String androidAppURL) {
        this.androidAppURL = androidAppURL;
    }

    public String getPackageNameApp() {
        return packageNameApp;
    }

    public void setPackageNameApp(String packageNameApp) {
        this.packageNameApp = packageNameApp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppPrefix() {
        return appPrefix;
    }

    public void setAppPrefix(String appPrefix) {
        this.appPrefix = appPrefix;
    }

    public String getiOSAppURL() {
        return iOSAppURL;
    }

    public void setiOSAppURL(String iOSAppURL) {
        this.iOSAppURL = iOSAppURL;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBikeType() {
        return bikeType;
    }

    public void setBikeType(String bikeType) {
        this.bikeType = bikeType;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
