package com.melralor.mooestroevora.historicalcourse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.historicalcourse.model.HistoricalCourseModel;
import com.melralor.mooestroevora.historicalcourse.model.HistoricalCourseVO;

import java.util.HashMap;
import java.util.List;

/**
 * Fragment to show the Historical Courses
 */
public class HistoricalCourseListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Screen name of this fragment
     */
    private static final String SCREEN_NAME = "HISTORICAL COURSES";
    /**
     * TextView object to be used when there is not info
     */
    public static TextView mEmptyList;
    /**
     * Adapter to be used in the Historical Coures list
     */
    public static HistoricalCourseAdapter mAdapter;
    /**
     * Key to be used to store this info and interact with the model
     */
    public static String key;
    /**
     * Layout used to refresh the list with a swipe
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Flag to know if this fragment is visible
     */
    public static boolean isVisible = false;
    /**
     * Progress dialog to be added to show information (after press the menu option)
     */
    private ProgressDialog mProgressDialog;
    /**
     * Activity used to set the title in this view
     */
    public static HistoricalCourseActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myInflatedView = inflater.inflate(R.layout.historical_course_list_view_normal_p_style1, container, false);
        myInflatedView.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        // The host must be a HistoricalCourseActivity or this cast throws ClassCastException.
        activity = ((HistoricalCourseActivity)getActivity());

        Bundle args = getArguments();
        if (null != args) {
            // Without arguments the static key keeps the value from the previous fragment
            // instance.
            key = args.getString("com.melralor.key");
        }
        activity.setTitle(getString(R.string.historical_course_list_title));

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(myInflatedView, R.id.historical_course_container, this);
        mEmptyList = (TextView) myInflatedView.findViewById(R.id.historical_course_list_empty);

        // The list is read from the model before the network task runs, so stored data shows at
        // once.
        List<HistoricalCourseVO> list = HistoricalCourseModel.getInstance().getCourseGroupedList(key, null);
        mAdapter = new HistoricalCourseAdapter(getActivity(), list);
        // The empty-list message is driven by the size of the stored list.
        setVisibilityEmptyList(mEmptyList, list.size());
        ListView listView = (ListView) myInflatedView.findViewById(R.id.historical_course_list);

        listView.setAdapter(mAdapter);

        // Static flag shared by all instances, set to true while the fragment is shown and false
        // in onPause.
        isVisible = true;
        NotificationCore.markRead("rcd", null, null);
        // Opening the screen runs a non-forced load; only a swipe forces a refresh.
        executeTask(false);
        // Obtain progress dialog info ready to show
        String loadingMessage = getString(R.string.loading);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(loadingMessage);
        mProgressDialog.setIndeterminate(true);
        // Not cancelable, so the back key does not dismiss the dialog.
        mProgressDialog.setCancelable(false);
        return myInflatedView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_historical_course, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_historical_detail) {
            // Load the additional academic info when you click
            HistoricalCourseTask task = new HistoricalCourseTask(getActivity());
            task.setmProgressDialog(this.mProgressDialog);
            // The academic info uses its own key, separate from the course list key.
            task.setKey("com.melralor.dashStudentINFO");
            task.setHistoricalCourseListFragment(this);
            SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            HashMap<String, Object> parameters = new HashMap<>();

            parameters.put("userId", preferences.getString("userId", null));
            parameters.put("userData", preferences.getString("userData", null));
            parameters.put("roleId", preferences.getString("profile", null));
            parameters.put("userToken", preferences.getString("userToken", "NOMOODLE"));
            parameters.put("lang", "lang");
            // The application must no force the refresh just load the information in background
            task.setForceRefresh(false);

            // The info request sends userToken and lang, while the course list request sends
            // userNC instead.
            task.executeTask(HistoricalCourseConstants.ACTION_GET_HISTORICAL_INFO, HistoricalCourseConstants.COURSE_GET_HISTORICAL_COURSE_INFO, parameters);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Override method to listener and the swipeLayout
     */
    @Override
    public void onRefresh() {
        // A swipe is the only path that forces a refresh.
        executeTask(true);
    }

    /**
     * Method used to get the parameters to execute this client
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<>();
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", preferences.getString("userId", null));
        parameters.put("userNC", preferences.getString("userNC", null));
        parameters.put("roleId", preferences.getString("profile", null));
        parameters.put("userData", preferences.getString("userData", null));

        return parameters;
    }

    /**
     * Method to execute and wrap the Task
     * @param isFromSwipe
     */
    private void executeTask(boolean isFromSwipe) {
        HistoricalCourseTask task = new HistoricalCourseTask(getActivity());
        task.setForceRefresh(isFromSwipe);
        // Results are stored in the model under the key taken from the fragment arguments.
        task.setKey(key);
        task.executeTask(HistoricalCourseConstants.ACTION_GET_HISTORICAL_COURSE, HistoricalCourseConstants.COURSE_GET_HISTORICAL_COURSE_CLIENT, getParameters());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reread on every resume so the rows, the last update label and the empty-list message
        // follow the current model data.
        FragmentMelralor.updateLastUpdate(HistoricalCourseModel.getInstance().getLastUpdate(key), activity);
        // The grouped list is a new list, so clear() leaves the model's own list alone.
        List<HistoricalCourseVO> list = HistoricalCourseModel.getInstance().getCourseGroupedList(key, null);
        mAdapter.clear();
        mAdapter.addAll(list);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, HistoricalCourseModel.getInstance().getHistoricalCourseList(this.key).size());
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
