package com.melralor.mooestroevora.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.melralor.mooestroevora.news.model.NewsChannelModel;
import com.melralor.mooestroevora.news.model.NewsChannelVO;

import java.util.HashMap;
import java.util.List;

/*
    Class to manage news channel list.
 */
public class NewsChannelListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Constant
     */
    private static final String SCREEN_NAME = "NEWS CATEGORIES LIST";

    /**
     * Views
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static NewsChannelAdpter mAdapter;
    public static TextView mEmptyList;
    public static NewsActivity activity;

    /**
     * Variables
     */
    public static boolean isVisible = false;
    public static String key;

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
        }
        activity.setTitle(getString(R.string.news_category_title));

        // Get container
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.news_container, this);

        // Empty list
        mEmptyList = (TextView) view.findViewById(R.id.news_list_empty_view);
        // Create the list
        List<NewsChannelVO> lstNewsChannel = NewsChannelModel.getInstance().getNewsChannelList(key);

        mAdapter = new NewsChannelAdpter(getActivity(), lstNewsChannel);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, lstNewsChannel.size());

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
     *    To execute task to get data from the server
     */
    private void executeTask(boolean forceRefresh) {
        HashMap<String, Object> params = new HashMap<>();
        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        params.put("userId", sp.getString("userId", "public"));
        params.put("userNC", sp.getString("userNC", "public"));
        params.put("roleId", sp.getString("profile", "public"));

        NewsTask task = new NewsTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.executeTask(NewsConstants.CHANNEL_LIST, NewsConstants.NEWS_GET_NEWS_CHANNEL_CLIENT, params);
    }

    /**
     * Desc::
     *   To receive calls when a swipe gesture has completed on a SwipeRefreshLayout.
     */
    @Override
    public void onRefresh() {
        // tell the task to ignore the last sync time stamp and retrieve data anyway
        executeTask(true);
    }

    /**
     * Desc::
     *   Callback method to be invoked when an item in this AdapterView has been clicked.
     *   Opens the list of news of the selected channel.
     * @param parent: The AdapterView where the click happened.
     * @param itemClicked: The view within the AdapterView that was clicked (this will be a view provided by the adapter)
     * @param pos: The position of the view in the adapter.
     * @param identifier: The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View itemClicked, int pos, long identifier) {

        // Create the fragment with transaction
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // creating model.
        NewsChannelVO channel = NewsChannelModel.getInstance().getNewsChannelList(key).get(pos);

        //Creating the instance of Fragment.
        Bundle bundle = new Bundle();
        bundle.putSerializable("NEWS",channel);
        bundle.putSerializable("com.melralor.key", channel.getChannelId());

        NewsListFragment newsListFragment = new NewsListFragment();
        newsListFragment.setArguments(bundle);
        ft.replace(R.id.main_container, newsListFragment);
        ft.addToBackStack("DETAIL");
        ft.commit();
        fm.executePendingTransactions();

    }

    /**
     * Desc::
     *   Dispatch onResume() to fragments.
     */
    @Override
    public void onResume() {
        super.onResume();

        //Update last update date.
        FragmentMelralor.updateLastUpdate(NewsChannelModel.getInstance().getLastUpdate(key), activity);
        setVisibilityEmptyList(mEmptyList, NewsChannelModel.getInstance().getNewsChannelList(key).size());
        isVisible = true;
    }

    /**
     * Desc::
     *    Dispatch onPause() to fragments.
     */
    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the static fields do not keep this screen's activity and views after it is
        // gone; the next onCreateView sets them again.
        activity = null;
        mAdapter = null;
        mSwipeRefreshLayout = null;
        mEmptyList = null;
    }
}
