package com.melralor.mooestroevora.announcement.model;

import java.io.Serializable;

/**
 * One general announcement. Serializable: AnnouncementGenModel writes it to a file and the list hands
 * it to the detail screen. The screens show pubdate; date, distitle, reference and
 * discussion_str_date are stored but not read.
 */
public class AnnouncementGenVO implements Serializable {

    private static final long serialVersionUID = -3429188471858335990L;

    private String id;
    private String title;
    private String distitle;
    private String description;
    private String date;
    private String pubdate;
    private String code;
    private String reference;
    private String discussion_str_date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDistitle(String distitle) {
        this.distitle = distitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPubdate() {
        return pubdate;
    }

    public void setPubdate(String pubdate) {
        this.pubdate = pubdate;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setDiscussion_str_date(String discussion_str_date) {
        this.discussion_str_date = discussion_str_date;
    }
}
