/*
 * Shows the cached summaries for one course key and starts a SummaryTask to fetch fresh ones: on
 * its own when the screen opens, and forced on a swipe. Its static fields are shared with
 * SummaryTask, which checks key and isVisible before it updates the adapter, spinner, empty view
 * and update label. Tapping a row opens SummaryDetailFragment for that summary on the back stack.
 * The task needs the course from the arguments. The view fields are set in onCreateView and
 * released in onDestroyView.
 */
package com.melralor.mooestroevora.summary;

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
import com.melralor.mooestroevora.course.model.CourseVO;
import com.melralor.mooestroevora.summary.model.SummaryModel;
import com.melralor.mooestroevora.summary.model.SummaryVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SummaryListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "SUMMARY LIST";

    /**
     * Static so that a running SummaryTask can compare its own key with the one on screen and skip
     * the views when they show a different course.
     */
    public static String key;
    /**
     * True only between resume and pause; a task that finishes outside that window leaves the
     * views alone, and onResume reloads them from the cache.
     */
    public static boolean isVisible;
    public static SummaryActivity activity;
    public static SummaryListAdapter mAdapter;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;
    CourseVO courseVO;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v;

        v = inflater.inflate(R.layout.summary_list_view_normal_p_style1, container, false);

        v.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;

        activity = (SummaryActivity) getActivity();

        Bundle bundle = getArguments();
        // Without arguments the key keeps its earlier static value and courseVO stays null, while
        // executeTask reads the course id from courseVO.
        if (bundle != null) {
            key = bundle.getString("com.melralor.key");
            this.courseVO = (CourseVO) bundle.getSerializable("course");
        }

        activity.setTitle(getString(R.string.summary_title));

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(v, R.id.summary_container, this);

        mEmptyList = (TextView) v.findViewById(R.id.summary_empty);

        // The cached list is shown first, so the screen is filled before the network call below,
        // or even without it.
        List<SummaryVO> list = SummaryModel.getInstance().getSummaryList(key);

        mAdapter  = new SummaryListAdapter(getActivity(), list);
        setVisibilityEmptyList(mEmptyList, list.size());


        ListView summaryList = (ListView) v.findViewById(R.id.summary_list);
        summaryList.setAdapter(mAdapter);
        summaryList.setOnItemClickListener(this);

        isVisible = true;

        NotificationCore.markRead("new", null, null);

        // Not forced: SummaryTask calls the server only if no request for this key is marked
        // running and it judges the last update old enough.
        executeTask(false);

        return v;
    }


    private void executeTask(boolean forceRefresh) {

        HashMap<String, Object> params = new HashMap<String, Object>();

        // Session data is read from preferences named after the package, and each missing value
        // falls back to "public".
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        String userId = prefs.getString("userId", "public");
        String userNC = prefs.getString("userNC", "public");
        String roleId = prefs.getString("profile", "public");
        String CourseID = courseVO.getCourseId();


        params.put("userId", userId);
        params.put("userNC", userNC);
        params.put("roleId", roleId);
        params.put("courseId", CourseID);

        SummaryTask task = new SummaryTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.executeTask(null, SummaryConstants.SUMMARY_GET_SUMMARY_CLIENT, params);
    }



    @Override
    public void onRefresh()
    {
        // A swipe forces the call; SummaryTask also copies this flag into its showError setting.
        executeTask(true);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction summaryDetailFragmentTransaction = fragmentManager.beginTransaction();

        // The position indexes the model's list, which matches the adapter's rows as long as both
        // hold the same order.
        SummaryVO summaryVO = SummaryModel.getInstance().getSummaryList(key).get(position);


        Bundle bundle = new Bundle();
        bundle.putSerializable("SUMMARY", summaryVO);
        SummaryDetailFragment fragmentDetail  = new SummaryDetailFragment();
        fragmentDetail.setArguments(bundle);

        summaryDetailFragmentTransaction.replace(R.id.main_container, fragmentDetail);
        // Added to the back stack, so Back returns to this list.
        summaryDetailFragmentTransaction.addToBackStack("DETAIL");
        summaryDetailFragmentTransaction.commit();

        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onResume(){
        super.onResume();

        // Refreshes the rows, the update label and the empty view from cached values, for example
        // on return from the detail screen or after a task that ended while paused.
        FragmentMelralor.updateLastUpdate(SummaryModel.getInstance().getLastUpdate(key), activity);
        // A copy, since the adapter may hold the model's own list, which clear() would empty.
        List<SummaryVO> list = new ArrayList<SummaryVO>(SummaryModel.getInstance().getSummaryList(key));
        mAdapter.clear();
        mAdapter.addAll(list);
        setVisibilityEmptyList(mEmptyList, SummaryModel.getInstance().getSummaryList(key).size());

        isVisible = true;
    }

    @Override
    public void onPause(){
        super.onPause();

        // Cleared before onDestroyView releases the views, so a task that finishes after that
        // skips every view update.
        isVisible = false;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();

        // Released so the static fields do not keep this screen's activity and views after it is
        // gone; the next onCreateView sets them again.
        activity = null;
        mAdapter = null;
        mSwipeRefreshLayout = null;
        mEmptyList = null;
    }
}
