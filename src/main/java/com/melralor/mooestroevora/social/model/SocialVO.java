package com.melralor.mooestroevora.social.model;

import java.io.Serializable;

/**
 * One post or link of the university's social networks, kept by SocialModel, which writes it to a
 * file. SocialTask fills it from the server's list.
 */
public class SocialVO implements Serializable {

    private static final long serialVersionUID = 8868069223667823802L;

    private String network;
    private String text;
    private String date;
    private String url;

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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
}
