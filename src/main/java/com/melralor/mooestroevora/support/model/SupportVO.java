package com.melralor.mooestroevora.support.model;

import java.io.Serializable;

/**
 * One support category. Serializable: SupportModel writes it to a file and the screens hand it on
 * in a Bundle.
 */
public class SupportVO implements Serializable {

    private static final long serialVersionUID = 8678971717252666989L;

    private String categoryId;
    private String name;
    private String phone;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
