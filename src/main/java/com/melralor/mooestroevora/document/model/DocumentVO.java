package com.melralor.mooestroevora.document.model;

import java.io.Serializable;

/**
 * A certificate row, or a group header row (cellId "type", only name set), told apart by level
 * (DocumentConstants.TOTAL_GROUPED - 2 for headers, - 1 for certificates). Serializable:
 * DocumentModel writes it to a file and the list hands it to the next screen.
 */
public class DocumentVO implements Serializable {

    private static final long serialVersionUID = 940547825265273192L;

    private String cellId;
    private String name;
    private int level;
    private String certificateId;
    private String certificateName;
    private String certificateType;
    private String flagPeriod;

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getCertificateId() {
        return certificateId;
    }

    public void setCertificateId(String certificateId) {
        this.certificateId = certificateId;
    }

    public String getCertificateName() {
        return certificateName;
    }

    public void setCertificateName(String certificateName) {
        this.certificateName = certificateName;
    }

    public String getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }

    public String getFlagPeriod() {
        return flagPeriod;
    }

    public void setFlagPeriod(String flagPeriod) {
        this.flagPeriod = flagPeriod;
    }
}
