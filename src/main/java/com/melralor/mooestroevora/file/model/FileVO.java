package com.melralor.mooestroevora.file.model;

import java.io.Serializable;

/**
 * One file of a course. Serializable: FileModel writes it to a file. FileListFragment opens its url;
 * FileAdapter shows title, description and name.
 */
public class FileVO implements Serializable {

    private static final long serialVersionUID = 2577769888831280748L;

    private String title;
    private String description;
    private String name;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
