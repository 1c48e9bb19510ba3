/*
 * Server method names and action names used by the news fragments when they start a NewsTask.
 */
package com.melralor.mooestroevora.news;

/*
    Constants of the module.
 */
public class NewsConstants {
    /**
     * RESPONSE
     */
    public static final String RESPONSE_TIDINGS = "tidingsCatListResponse";

    /**
     * NETWORKING
     */
    public static final String NEWS_GET_NEWS_CHANNEL_CLIENT = "newsGetNewsChannelClient";
    /**
     * Used for both the public list and per-channel lists; channelId and maxRecords tell them
     * apart.
     */
    public static final String NEWS_GET_NEWS_CLIENT = "newsGetNewsClient";
    public static final String NEWS_GET_NEWS__MINI_DASH_CLIENT = "tidingsGetItemMiniDashClient";

    /**
     * ACTIONS
     */
    public static final String CHANNEL_LIST ="CHANNEL_LIST";
    /**
     * Action names are the first argument to NewsTask.executeTask.
     */
    public static final String NEW_LIST = "NEW_LIST";

}
