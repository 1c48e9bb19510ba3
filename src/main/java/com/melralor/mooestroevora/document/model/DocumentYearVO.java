package com.melralor.mooestroevora.document.model;

import java.io.Serializable;

/**
 * One period a certificate can be asked for. Serializable: DocumentYearModel writes it to a file and
 * the period list hands it to the request form.
 */
public class DocumentYearVO implements Serializable {

    private static final long serialVersionUID = 6743979432309650329L;

    private String period;

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }
}
