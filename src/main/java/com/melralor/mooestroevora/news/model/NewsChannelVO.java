package com.melralor.mooestroevora.news.model;

import java.io.Serializable;

/**
 * One news channel. Serializable: NewsChannelModel writes it to a file, and the channel list hands
 * its id (a String) to NewsListFragment.
 */
public class NewsChannelVO implements Serializable {

    private static final long serialVersionUID = 7027521676193288798L;

    private String channelId;
    private String name;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
