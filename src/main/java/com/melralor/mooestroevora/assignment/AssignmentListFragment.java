/*
 * Lists the assignments cached in AssignmentModel for one key and has AssignmentTask fetch fresh
 * ones. The views, adapter, key and host activity sit in public static fields so the task, which
 * holds no reference to this fragment, can update the screen when its reply arrives; isVisible
 * tells it whether it may. onCreateView fills the list from the model and starts an unforced
 * fetch, a swipe starts a forced one, and tapping a row opens AssignmentDetailFragment for that
 * task.
 */
package com.melralor.mooestroevora.assignment;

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
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.assignment.model.AssignmentModel;
import com.melralor.mooestroevora.assignment.model.AssignmentVO;
import com.melralor.mooestroevora.course.model.CourseVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***********************************************************************************************************************
 * Fragment class.
 **********************************************************************************************************************/
public class AssignmentListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String SCREEN_NAME = "ASSIGNMENT LIST";

    /**
     * Views
     **********************************************************************************************************************/
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Shown in place of the list when it has no items; toggled here and by AssignmentTask through
     * setVisibilityEmptyList.
     */
    public static TextView mEmptyList;

    /**
     * Data
     **********************************************************************************************************************/
    public static AssignmentAdapter mAdapter;
    /**
     * True from onCreateView or onResume until onPause; AssignmentTask touches the static views
     * only while it is true and only when its own key equals key.
     */
    public static boolean isVisible = false;
    /**
     * Comes from "com.melralor.key". It selects the task list, last update and refresh flag in
     * AssignmentModel.
     */
    public static String key;

    /**
     * Read by AssignmentTask to refresh the last-update label.
     */
    public static AssignmentActivity activity;
    /**
     * Optional; when given, its LMS course id is sent with the request.
     */
    private CourseVO courseSelected;

    /**
     * LifeCycle
     **********************************************************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.assignment_list_view_noral_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;
        // The host must be an AssignmentActivity.
        activity = (AssignmentActivity) getActivity();

        final Bundle arguments = getArguments();
        // Without arguments, key keeps whatever value the static field already had, which may come
        // from an earlier instance or be null.
        if (arguments != null) {
            key = arguments.getString("com.melralor.key");
            if (arguments.containsKey("course"))
                courseSelected = (CourseVO) getArguments().get("course");
        }
        activity.setTitle(getString(R.string.task_list_title));


        // This fragment is the refresh listener, so a swipe lands in onRefresh.
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.task_container, this);
        mEmptyList = (TextView) view.findViewById(R.id.task_list_empty);

        List<AssignmentVO> taskList = AssignmentModel.getInstance().getTaskList(key);
        mAdapter = new AssignmentAdapter(getActivity(), taskList);
        // The empty label is set from the cached list before any fetch runs.
        setVisibilityEmptyList(mEmptyList, taskList.size());

        ListView listView = (ListView) view.findViewById(R.id.task_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        isVisible = true;

        // Unforced: AssignmentTask calls the server only if the model's data is due for refresh
        // and no call for this key is already flagged as running.
        executeTask(false);
        return view;
    }

    /**
     * Listener called when an item from the ListView is clicked.
     **********************************************************************************************************************/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        AssignmentVO task = mAdapter.getItem(position);

        Bundle bundle = new Bundle();
        // Stored under the key AssignmentDetailFragment reads back.
        bundle.putSerializable(AssignmentConstants.KEY_TASK, task);

        AssignmentDetailFragment fragment = new AssignmentDetailFragment();
        fragment.setArguments(bundle);

        transaction.replace(R.id.main_container, fragment);
        // With the back stack entry, Back returns to the list; meanwhile the list's view is
        // destroyed, so onDestroyView clears the statics and, on return, onCreateView rebuilds
        // them and runs an unforced fetch.
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Listener called when the SwipeRefreshLayout is swiped to refresh.
     **********************************************************************************************************************/
    @Override
    public void onRefresh() {
        // Forced, so the time check is skipped; a call already flagged as running still blocks a
        // new one.
        executeTask(true);
    }

    /**
     * Get parameters for the mashup call.
     **********************************************************************************************************************/
    private HashMap<String, Object> getParameters() {
        // Read from the app's private preferences named after the package. Missing entries are put
        // as null values; userToken instead falls back to a fixed default, and roleId is filled
        // from the "profile" entry.
        HashMap<String, Object> parameters = new HashMap<>();

        SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put( "userId", pref.getString("userId", null) );
        parameters.put( "userData", pref.getString("userData", null) );
        parameters.put( "userNC", pref.getString("userNC", null) );
        parameters.put( "roleId", pref.getString("profile", null) );
        parameters.put( "userToken", pref.getString("userToken", "NOMOODLE") );

        if (courseSelected != null) parameters.put( "courseIdLMS", courseSelected.getCourseIdLMS() );
        return parameters;
    }

    private void executeTask(boolean force) {
        // A new task per call; it must get the key before executeTask so the reply is stored
        // under, and shown for, this list's key.
        AssignmentTask task = new AssignmentTask(getActivity());
        task.setForceRefresh(force);
        task.setKey(key);
        task.executeTask(AssignmentConstants.ACTION_GET_TASK_LIST, AssignmentConstants.ASSIGNMENTS_GET_LIST, getParameters());
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fetch may have finished while paused, when view updates were skipped. The rows, the
        // label and empty-list state are therefore rebuilt from the model here.
        updateLastUpdate(AssignmentModel.getInstance().getLastUpdate(key), activity);
        // A copy, since the adapter may hold the model's own list, which clear() would empty.
        List<AssignmentVO> taskList = new ArrayList<AssignmentVO>(AssignmentModel.getInstance().getTaskList(key));
        mAdapter.clear();
        mAdapter.addAll(taskList);
        setVisibilityEmptyList(mEmptyList, taskList.size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Replies arriving from now on are still written to the model but not drawn; onResume
        // redraws from the model.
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
