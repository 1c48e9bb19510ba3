package com.melralor.mooestroevora.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.news.model.NewsChannelVO;
import com.melralor.mooestroevora.news.model.NewsModel;
import com.melralor.mooestroevora.news.model.NewsVO;

import java.util.HashMap;
import java.util.List;

/*
    Fragment that displays the list of news
 */
public class NewsListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Constants
     */
    private static final String SCREEN_NAME = "NEWS LIST";

    /**
     * Views
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static NewsListAdapter mAdapter;
    public static TextView mEmptyList;
    public static NewsActivity activity;

    /**
     * Variables
     */
    public static boolean isVisible = false;
    public static String key;
    NewsChannelVO newsChannelVO;

    /*
      The system calls this when it's time for the fragment to draw its user interface for the first time. To draw a UI for your fragment,
    you must return a View from this method that is the root of your fragment's layout. You can return null if the fragment does not provide a UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set the content view
        View view = inflater.inflate(R.layout.news_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        // Do Fragment menu related operations
        activity = (NewsActivity) getActivity();

        Bundle arguments = getArguments();
        if(arguments != null){
            key = arguments.getString("com.melralor.key");
            newsChannelVO = (NewsChannelVO) getArguments().get("NEWS");

        }

        if(key.equals("public"))
            activity.setTitle(getString(R.string.news_title));
        else
            activity.setTitle(newsChannelVO.getName());

        // Get container
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.news_container, this);

        // Empty list
        mEmptyList = (TextView) view.findViewById(R.id.news_list_empty_view);
        // Create the list
        List<NewsVO> lstNews = NewsModel.getInstance().getNewsList(key);

        mAdapter = new NewsListAdapter(getActivity(), lstNews);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, lstNews.size());

        // Prepare the ListView
        ListView listViewData = (ListView) view.findViewById(R.id.news_list_view);
        listViewData.setAdapter(mAdapter);
        listViewData.setOnItemClickListener(this);
        isVisible = true;

        /**
         * PUSH NOTIFICATION MANAGER
         */
        NotificationCore.markRead("new", null, null);

        // always download the data
        executeTask(false);

        return view;
    }

    /**
     * Desc::
     *   To execute task to get data from the server.
     */
    private void executeTask(boolean forceRefresh) {

        HashMap<String, Object> params = new HashMap<>();
        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        params.put("userId", sp.getString("userId", "public"));
        params.put("userNC", sp.getString("userNC", "public"));
        params.put("roleId", sp.getString("profile", "public"));

        if(key.equals("public")) {
            Log.d("===public=","==key==="+key);

            params.put("channelId", "1");
            params.put("maxRecords", "10");

            NewsTask task = new NewsTask(getActivity());
            task.setForceRefresh(forceRefresh);
            task.setKey(key);
            task.executeTask(NewsConstants.NEW_LIST, NewsConstants.NEWS_GET_NEWS_CLIENT, params);

        } else {
            Log.d("====","==key==="+key);

            params.put("channelId", newsChannelVO.getChannelId());
            params.put("maxRecords", sp.getString("numMaxList","40"));

            NewsTask task = new NewsTask(getActivity());
            task.setForceRefresh(forceRefresh);
            task.setKey(key);
            task.executeTask(NewsConstants.NEW_LIST, NewsConstants.NEWS_GET_NEWS_CLIENT, params);
        }
    }

    /**
     * Desc::
     *   Called when a swipe gesture triggers a refresh.
     */
    @Override
    public void onRefresh() {
        // tell the task to ignore the last sync time stamp and retrieve data anyway
        executeTask(true);
    }

    /**
     * Desc: Callback method to be invoked when an item in this AdapterView has been clicked.
     *       Over the news item, creates a new fragment that displays the full text of the news.
     * @param parent The AdapterView where the click happened.
     * @param itemClicked The view within the AdapterView that was clicked (this will be a view provided by the adapter)
     * @param pos The position of the view in the adapter.
     * @param identifier The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View itemClicked, int pos, long identifier) {

        // Create the fragment with transaction
        FragmentManager fManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();

        // creating model.
        NewsVO newsVO = NewsModel.getInstance().getNewsList(key).get(pos);

        //Creating the instance of Fragment.
        Bundle bundle = new Bundle();
        bundle.putSerializable("NEWS",newsVO);
        NewsDetailFragment newsDetailFragment = new NewsDetailFragment();
        newsDetailFragment.setArguments(bundle);
        fTransaction.replace(R.id.main_container, newsDetailFragment);
        fTransaction.addToBackStack("DETAIL");
        fTransaction.commit();
        fManager.executePendingTransactions();
    }

    /**
     * Desc::
     *   Dispatch onResume() to fragments.
     */
    @Override
    public void onResume() {
        super.onResume();

        //Update last update date.
        FragmentMelralor.updateLastUpdate(NewsModel.getInstance().getLastUpdate(key), activity);
        setVisibilityEmptyList(mEmptyList,NewsModel.getInstance().getNewsList(key).size());
        isVisible = true;
    }

    /**
     *  To set visible flag of the paused status.
     */
    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSwipeRefreshLayout = null;
        mAdapter = null;
        mEmptyList = null;
        activity = null;
    }
}
