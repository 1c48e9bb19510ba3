package com.melralor.mooestroevora.news.model;

import android.text.Html;
import java.io.Serializable;

/**
 * One news item. Serializable: NewsModel writes it to a file and the list hands it to
 * NewsDetailFragment. detail is HTML; the list shows it as plain text.
 */
public class NewsVO implements Serializable {

    private static final long serialVersionUID = 2218161175403901190L;

    private String title;
    private String channelId;
    private String type;
    private String name;
    private String detail;
    private String date;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDetailNoHtml() {
        return Html.fromHtml(detail).toString();
    }
}
