/*
 * Loads either a list of news channels or a list of news items for one key through a remote call,
 * then stores the parsed result in a cached model. If the fragment on screen shows the same key,
 * the result also goes into that fragment's adapter. executeTask decides whether to start the
 * call, using the model's in-progress flag, the last-update time and forceRefresh. It sets the
 * flag while the call runs. The callbacks parse the reply, then clear and persist that flag. All
 * UI work goes through static fields of NewsChannelListFragment and NewsListFragment, and every UI
 * step checks the fragment's key and isVisible first. setKey and setForceRefresh must be called
 * before executeTask, because it reads both.
 */
package com.melralor.mooestroevora.news;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.news.model.NewsChannelModel;
import com.melralor.mooestroevora.news.model.NewsChannelVO;
import com.melralor.mooestroevora.news.model.NewsModel;
import com.melralor.mooestroevora.news.model.NewsVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsTask extends MelralorTask {

    /**
     * Set by executeTask and read by each callback to choose which model and which fragment to
     * update.
     */
    private String action;
    /**
     * Selects the list in the models, and is compared with each fragment's static key, so the UI
     * changes only when the visible fragment shows this same key.
     */
    private String key;
    /**
     * Skips the age check in executeTask and also sets showError.
     */
    private boolean forceRefresh;

    public NewsTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(String action, String url, HashMap<String, Object> postParams) {
        this.action = action;
        // Errors are shown only when the refresh was forced.
        this.showError = forceRefresh;
        this.forceToResponse = true;

        boolean callStarted = false;
        switch (action) {
            case "CHANNEL_LIST":
                //Update list
                Date lastUpdate = NewsChannelModel.getInstance().getLastUpdate(key);
                boolean isRefreshing = NewsChannelModel.getInstance().getLastRefresh(key);
                // If an earlier call for this key is still marked in progress, only the spinner is
                // shown again and no second call starts.
                if(isRefreshing) {
                    showSwipeRefresh(true);
                } else if(isTimeToRefresh(lastUpdate) || forceRefresh) {
                    // A call starts only when isTimeToRefresh says the data is stale or the
                    // refresh is forced. Otherwise nothing happens, and the spinner is left as it
                    // is.
                    callStarted = doGetList(url, postParams);
                    if(callStarted) {
                        showSwipeRefresh(true);
                        // Marks this key as in progress so a later executeTask does not start a
                        // duplicate call. The flag is persisted only when a callback clears it.
                        updateIsRefresh(true);
                    } else {
                        // callMashup did not start a call, so no callback will come to hide the
                        // spinner. It is hidden here.
                        showSwipeRefresh(false);
                    }
                }
                break;

            case "NEW_LIST":
                //Update list
                lastUpdate = NewsModel.getInstance().getLastUpdate(key);
                isRefreshing = NewsModel.getInstance().getLastRefresh(key);
                if(isRefreshing) {
                    showSwipeRefresh(true);
                } else if(isTimeToRefresh(lastUpdate) || forceRefresh) {
                    callStarted = doGetList(url, postParams);
                    if (callStarted) {
                        showSwipeRefresh(true);
                        updateIsRefreshNews(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
        }

        // Returns false whether or not a call started. Results arrive only through the mashup
        // callbacks.
        return false;
    }

    private boolean doGetList(String url, HashMap<String, Object> postParams) {
        // The boolean from callMashup reports whether the request was started.
        return this.callMashup(url, postParams);
    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        super.mashupFinishedWithResponse(response);
        // The spinner is hidden before parsing, so it stops even if parsing throws.
        showSwipeRefresh(false);
        // With a null response none of the branches run, so the in-progress flag for this key
        // stays set.
        if(this.response != null) {

            switch (action) {
                case "CHANNEL_LIST":
                    try {
                        // A missing wrapper object throws JSONException. The catch below turns
                        // that into the default error toast.
                        JSONObject jsonData = this.response.getJSONObject("tidingsCatListResponse");

                        if(jsonData != null) {
                            String status = jsonData.getString("status");

                            // "OK" replaces the list. "NOK" shows the server's message, or the
                            // default error if there is none. Any other status shows the default
                            // error.
                            switch(status) {
                                case "OK":
                                    JSONArray list = null;
                                    // Without a "list" entry, null is passed on and becomes an
                                    // empty list. An OK reply with no list therefore clears the
                                    // cached channels.
                                    if(jsonData.has("list")) {
                                        list = jsonData.getJSONArray("list");
                                    }

                                    List<NewsChannelVO> channelList = this.getChannelListNews(list);

                                    // The adapter is refilled only for the visible fragment of
                                    // this key. The model below is updated in every case.
                                    if(NewsChannelListFragment.key.equals(this.key) && NewsChannelListFragment.isVisible) {
                                        NewsChannelListFragment.mAdapter.clear();
                                        for(NewsChannelVO channel : channelList) {
                                            NewsChannelListFragment.mAdapter.add(channel);
                                        }
                                        NewsChannelListFragment.mAdapter.notifyDataSetChanged();
                                    }
                                    NewsChannelModel.getInstance().setNewsChannelList(this.key, channelList);
                                    NewsChannelModel.getInstance().persistData();
                                    break;

                                case "NOK":
                                    this.showToast(JsonParser.getString(jsonData, "message", this.getContext().getString(R.string.defaultError)));
                                    break;

                                default:
                                    this.showToast(this.getContext().getString(R.string.defaultError));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        this.showToast(this.getContext().getString(R.string.defaultError));
                    }
                    //Update is refresh
                    NewsChannelModel.getInstance().setLastRefresh(this.key, false);
                    NewsChannelModel.getInstance().persistData();
                    updateLastUpdate();
                    break;

                case "NEW_LIST":
                    // Writes the whole raw response to the debug log.
                    Log.d("======","====="+this.response);
                    try {
                        // Same flow as the channel branch, but with the "tidingsCatItemsResponse"
                        // wrapper, NewsVO entries and the models and fragment for news items.
                        JSONObject jsonData = this.response.getJSONObject("tidingsCatItemsResponse");

                        if(jsonData != null) {
                            String status = jsonData.getString("status");

                            switch(status) {
                                case "OK":
                                    JSONArray list = null;
                                    if(jsonData.has("list")) {
                                        list = jsonData.getJSONArray("list");
                                    }

                                    List<NewsVO> listNews = this.getListNews(list);

                                    if(NewsListFragment.key.equals(this.key) && NewsListFragment.isVisible) {
                                        NewsListFragment.mAdapter.clear();
                                        for(NewsVO news : listNews) {
                                            NewsListFragment.mAdapter.add(news);
                                        }
                                        NewsListFragment.mAdapter.notifyDataSetChanged();
                                    }
                                    NewsModel.getInstance().setNewsList(this.key, listNews);
                                    NewsModel.getInstance().persistData();
                                    break;

                                case "NOK":
                                    this.showToast(JsonParser.getString(jsonData, "message",this.getContext().getString(R.string.defaultError)));
                                    break;

                                default:
                                    this.showToast(this.getContext().getString(R.string.defaultError));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        this.showToast(this.getContext().getString(R.string.defaultError));
                    }
                    //Update is refresh
                    NewsModel.getInstance().setLastRefresh(this.key, false);
                    NewsModel.getInstance().persistData();
                    updateLastUpdateNews();
                    break;

            }

        }
    }

    @Override
    public void mashupFinishedWithError(Object response) throws MelralorException {
        super.mashupFinishedWithError(response);
        // A server-reported error clears the spinner and the in-progress flag. The cached list and
        // the adapter stay unchanged.
        showSwipeRefresh(false);
        // An action other than the two known ones leaves the models untouched.
        if("CHANNEL_LIST".equals(this.action)) {
            NewsChannelModel.getInstance().setLastRefresh(this.key, false);
            NewsChannelModel.getInstance().persistData();
        } else if("NEW_LIST".equals(this.action)) {
            NewsModel.getInstance().setLastRefresh(this.key, false);
            NewsModel.getInstance().persistData();
        }
    }

    @Override
    public void mashupNetworkError(Object response) throws MelralorException {
        super.mashupNetworkError(response);
        // Network failures get the same cleanup as server errors, so a new call can be started
        // later.
        showSwipeRefresh(false);
        if("CHANNEL_LIST".equals(this.action)) {
            NewsChannelModel.getInstance().setLastRefresh(this.key, false);
            NewsChannelModel.getInstance().persistData();
        } else if("NEW_LIST".equals(this.action)) {
            NewsModel.getInstance().setLastRefresh(this.key, false);
            NewsModel.getInstance().persistData();
        }
    }

    /**
     * Builds one NewsVO per array element. A missing field becomes an empty string. A null array
     * gives an empty list.
     */
    private ArrayList<NewsVO> getListNews(JSONArray array) {
        ArrayList<NewsVO> list = new ArrayList<>();
        if(array != null) {
            for (int i = 0;i<array.length();i++) {
                JSONObject jsonData = null;
                try {
                    // If element i is not an object, the exception is printed and jsonData stays
                    // null. An entry is still added, so the result always has array.length()
                    // items.
                    jsonData = array.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                NewsVO newsVO = new NewsVO();
                newsVO.setTitle(JsonParser.getString(jsonData, "title", ""));
                newsVO.setChannelId(JsonParser.getString(jsonData, "channelId", ""));
                newsVO.setType(JsonParser.getString(jsonData, "type", ""));
                newsVO.setName(JsonParser.getString(jsonData, "name", ""));
                // The server's descHTML goes into detail, pubDate is kept as a raw string and link
                // becomes url.
                newsVO.setDetail(JsonParser.getString(jsonData, "descHTML", ""));
                newsVO.setDate(JsonParser.getString(jsonData, "pubDate", ""));
                newsVO.setUrl(JsonParser.getString(jsonData, "link", ""));

                list.add(newsVO);
            }
        }
        // Sends the item count to the visible fragment's empty-list view. It runs here, before the
        // adapter is refilled. For example, an OK reply with no list passes 0.
        updateVisibilityListNews(list.size());


        return list;
    }

    /**
     * Channel counterpart of getListNews. Only channelId and name are read from each element.
     */
    private ArrayList<NewsChannelVO> getChannelListNews(JSONArray array) {
        ArrayList<NewsChannelVO> list = new ArrayList<>();
        if(array != null) {
            for (int i = 0;i<array.length();i++) {
                JSONObject jsonData = null;
                try {
                    jsonData = array.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                NewsChannelVO channelVO = new NewsChannelVO();
                channelVO.setChannelId(JsonParser.getString(jsonData, "channelId", ""));
                channelVO.setName(JsonParser.getString(jsonData, "name", ""));

                list.add(channelVO);
            }
        }
        // Same empty-list update as above, aimed at the channel fragment.
        updateVisibilityList(list.size());


        return list;
    }

    /**
     * Shows the channel model's last-update time for this key on the channel fragment's activity,
     * but only when that fragment is visible with this key.
     */
    private void updateLastUpdate() {
        if(NewsChannelListFragment.key.equals(this.key) && NewsChannelListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(NewsChannelModel.getInstance().getLastUpdate(this.key), NewsChannelListFragment.activity);
        }
    }

    /**
     * Same as updateLastUpdate, but for the news model and NewsListFragment.
     */
    private void updateLastUpdateNews() {
        if(NewsListFragment.key.equals(this.key) && NewsListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(NewsModel.getInstance().getLastUpdate(this.key), NewsListFragment.activity);
        }
    }

    private void updateVisibilityList(int size) {
        if(NewsChannelListFragment.key.equals(this.key) && NewsChannelListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(NewsChannelListFragment.mEmptyList, size);
        }
    }

    private void updateVisibilityListNews(int size) {
        if(NewsListFragment.key.equals(this.key) && NewsListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(NewsListFragment.mEmptyList, size);
        }
    }

    /**
     * Picks the fragment from action. If action is unset or unknown, nothing happens. The null
     * check skips a fragment whose swipe layout has not been set.
     */
    private void showSwipeRefresh(boolean isRefreshing) {
        if("CHANNEL_LIST".equals(this.action)) {
            if(NewsChannelListFragment.key.equals(this.key) && NewsChannelListFragment.isVisible && NewsChannelListFragment.mSwipeRefreshLayout != null) {
                NewsChannelListFragment.mSwipeRefreshLayout.setRefreshing(isRefreshing);
            }
        } else if("NEW_LIST".equals(this.action)) {
            if(NewsListFragment.key.equals(this.key) && NewsListFragment.isVisible && NewsListFragment.mSwipeRefreshLayout != null) {
                NewsListFragment.mSwipeRefreshLayout.setRefreshing(isRefreshing);
            }
        }
    }

    /**
     * Sets the news model's in-progress flag without persisting it. The callbacks persist it when
     * they clear it.
     */
    private void updateIsRefreshNews(boolean isRefreshNews) {
        NewsModel.getInstance().setLastRefresh(this.key, isRefreshNews);
    }

    /**
     * Channel-model version of updateIsRefreshNews, also without persisting.
     */
    private void updateIsRefresh(boolean isRefreshNews) {
        NewsChannelModel.getInstance().setLastRefresh(this.key, isRefreshNews);
    }

    /**
     * Must be set before executeTask, which uses it both to skip the age check and to set
     * showError.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Must be set before executeTask. With a null key, the fragment key checks fail, so no UI
     * update happens.
     */
    public void setKey(String key) {
        this.key = key;
    }

}
