package com.melralor.mooestroevora.projects.model;

import java.io.Serializable;

/**
 * A project row, an empty row or a section header, told apart by level (0 section, 1 empty row,
 * 2 project). Serializable: ProjectsModel writes it to a file.
 */
public class ProjectsVO implements Serializable {

    private static final long serialVersionUID = 7135142535959080699L;

    private String cellId;
    private String name;
    private String status;
    private int level;

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
