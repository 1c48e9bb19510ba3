package com.melralor.mooestroevora.finance.model;

import java.io.Serializable;

/**
 * One fee. Serializable: FinanceModel writes it to a file. The fields enddDate (due date) and
 * entiDate (bank entity) keep the names they are stored under; colorStatus is
 * stored but not read.
 */
public class FinanceVO implements Serializable {

    private static final long serialVersionUID = -8000897964641197089L;

    private String status;
    private String enddDate;
    private String startDate;
    private String reference;
    private String entiDate;
    private String feeValue;
    private String colorStatus;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEndDate() {
        return enddDate;
    }

    public void setEndDate(String enddDate) {
        this.enddDate = enddDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getEntity() {
        return entiDate;
    }

    public void setEntity(String entiDate) {
        this.entiDate = entiDate;
    }

    public String getFeeValue() {
        return feeValue;
    }

    public void setFeeValue(String feeValue) {
        this.feeValue = feeValue;
    }

    public void setColorStatus(String colorStatus) {
        this.colorStatus = colorStatus;
    }
}
