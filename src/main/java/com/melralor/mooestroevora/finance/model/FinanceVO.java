package com.melralor.mooestroevora.finance.model;

import java.io.Serializable;

/**
 * One fee. Serializable: FinanceModel writes it to a file. The names enddDate (due date) and
 * entiDate (bank entity) are spelled as FinaceTask and FinanceAdapter call them; colorStatus is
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

    public String getEnddDate() {
        return enddDate;
    }

    public void setEnddDate(String enddDate) {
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

    public String getEntiDate() {
        return entiDate;
    }

    public void setEntiDate(String entiDate) {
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
