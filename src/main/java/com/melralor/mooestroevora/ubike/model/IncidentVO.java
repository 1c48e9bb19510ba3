/*
 * Plain serializable bean for one incident: id, date, status and description, all kept as strings,
 * each with a getter and setter and null until set.
 */
package com.melralor.mooestroevora.ubike.model;

import java.io.Serializable;

/**
 * One u-bike incident. Serializable: UbikeIncidentModel writes it to a file and the list hands it
 * to the detail screen.
 */
public class IncidentVO implements Serializable {

    /**
     * Fixed stream version, so incidents written to a file earlier still read back after a
     * recompile; changing it makes reading those files throw InvalidClassException.
     */
    private static final long serialVersionUID = -8901443055097266726L;

    private String id;
    private String incidentDate;
    private String incidentStatus;
    private String incidentDescription;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIncidentDate() {
        return incidentDate;
    }

    public void setIncidentDate(String incidentDate) {
        this.incidentDate = incidentDate;
    }

    public String getIncidentStatus() {
        return incidentStatus;
    }

    public void setIncidentStatus(String incidentStatus) {
        this.incidentStatus = incidentStatus;
    }

    public String getIncidentDescription() {
        return incidentDescription;
    }

    public void setIncidentDescription(String incidentDescription) {
        this.incidentDescription = incidentDescription;
    }
}
