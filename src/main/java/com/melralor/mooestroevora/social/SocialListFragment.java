package com.melralor.mooestroevora.social;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.social.model.SocialModel;
import com.melralor.mooestroevora.social.model.SocialVO;

import java.util.HashMap;
import java.util.List;

/**
 * Shows the social list for one key and starts its load. The fields are static because SocialTask
 * reads them to decide whether the screen it finished for is still on view. A tap opens the post's
 * link in the web view.
 */
public class SocialListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "SOCIAL LIST";

    public static SocialListAdapter mAdapter;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static SocialActivity activity;
    public static boolean isVisible;
    public static TextView mEmptyList;
    public static String key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.social_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        activity = (SocialActivity) getActivity();

        Bundle args = getArguments();
        if (args != null)
            key = args.getString("com.melralor.key");

        activity.setTitle(getString(R.string.social_title));

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(rootView, R.id.social_container, this);
        mEmptyList = (TextView) rootView.findViewById(R.id.social_list_empty);

        // The cached list is shown first, and the task replaces it when the server answers. Reading
        // it also creates the model's entry for the key, which SocialModel.getLastRefresh needs.
        List<SocialVO> socials = SocialModel.getInstance().getSocialList(key);
        mAdapter = new SocialListAdapter(getActivity(), socials);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, socials.size());
        ListView list = (ListView) rootView.findViewById(R.id.social_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        isVisible = true;

        executeTask(false);

        return rootView;
    }

    /**
     * The mini dashboard opens this screen before login, so missing preferences fall back to
     * "public".
     */
    private void executeTask(boolean forceRefresh) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        params.put("userId", sharedPref.getString("userId", "public"));
        params.put("userNC", sharedPref.getString("userNC", "public"));
        params.put("roleId", sharedPref.getString("profile", "public"));

        SocialTask task = new SocialTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.executeTask(null, "socialGetListClient", params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SocialVO social = mAdapter.getItem(position);
        if (social.getUrl().equals(""))
            return;

        Intent intent = new Intent(getActivity(), MelralorWebView.class);
        intent.putExtra("melralor.KEY_URL", social.getUrl());
        intent.putExtra("melralor.KEY_TITLE", social.getNetwork());
        intent.putExtra("melralor.KEY_SCREEN_NAME", "SOCIAL DETAIL");
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Pull to refresh ignores the interval and lets the task show errors to the user.
        executeTask(true);
    }

    /**
     * A task finishing while the screen was paused updates only the model, so the last-update label
     * and empty state are reread from the model here.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateLastUpdate(SocialModel.getInstance().getLastUpdate(key), activity);
        setVisibilityEmptyList(mEmptyList, SocialModel.getInstance().getSocialList(key).size());
        isVisible = true;
    }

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
