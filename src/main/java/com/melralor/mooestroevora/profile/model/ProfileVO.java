/*
 * Holds the profile's values as plain strings, each set and returned as is with no conversion,
 * checks or fallback. Fields that are never set stay null, and their getters then return null.
 */
package com.melralor.mooestroevora.profile.model;

import java.io.Serializable;

/**
 * The user's profile. Serializable: ProfileModel writes it to a file and the profile screens get it
 * as an Intent extra.
 */
public class ProfileVO implements Serializable {

    /**
     * Must stay unchanged, or profiles already saved by ProfileModel can no longer be read back.
     */
    private static final long serialVersionUID = 8037290180558395577L;

    private String name;
    private String email;
    /**
     * Each main value and its alternative counterpart are separate fields, and no getter falls
     * back from one to the other.
     */
    private String emailAlt;
    private String dni;
    private String mobile;
    private String phone;
    private String addressStreet;
    private String addressAlternative;
    private String location;
    private String locationAlt;
    private String zipCode;
    private String zipCodeAlternative;
    /**
     * Stored exactly as given; nothing here checks or builds the address.
     */
    private String barcodeUrl;
    private String imageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmailAlt() {
        return emailAlt;
    }

    public void setEmailAlt(String emailAlt) {
        this.emailAlt = emailAlt;
    }

    public String getDni() {
        return dni;
    }

    public void setDni(String dni) {
        this.dni = dni;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddressStreet() {
        return addressStreet;
    }

    public void setAddressStreet(String addressStreet) {
        this.addressStreet = addressStreet;
    }

    public String getAddressAlternative() {
        return addressAlternative;
    }

    public void setAddressAlternative(String addressAlternative) {
        this.addressAlternative = addressAlternative;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocationAlt() {
        return locationAlt;
    }

    public void setLocationAlt(String locationAlt) {
        this.locationAlt = locationAlt;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getZipCodeAlternative() {
        return zipCodeAlternative;
    }

    public void setZipCodeAlternative(String zipCodeAlternative) {
        this.zipCodeAlternative = zipCodeAlternative;
    }

    public String getBarcodeUrl() {
        return barcodeUrl;
    }

    public void setBarcodeUrl(String barcodeUrl) {
        this.barcodeUrl = barcodeUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
