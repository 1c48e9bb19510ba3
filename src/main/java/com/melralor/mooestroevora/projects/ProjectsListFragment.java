/*
 * Builds the projects list screen and publishes its adapter, swipe layout, empty label, activity,
 * key and visibility flag in static fields, so that ProjectsTask can update the screen when a
 * request ends. onCreateView fills the adapter from ProjectsModel's cached list for the key and
 * starts a non-forced task. Pull-to-refresh starts a forced one. onResume rereads the model,
 * onPause clears isVisible so that later task results only reach the model, and onDestroyView
 * drops the view references.
 */
package com.melralor.mooestroevora.projects;

import android.content.Context;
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
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.projects.model.ProjectsModel;
import com.melralor.mooestroevora.projects.model.ProjectsVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProjectsListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener
{
    private static final String SCREEN_NAME = "PROJECTS LIST";

    
	public static ProjectsListAdapter mAdapter;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	public static ProjectsActivity activity;
	/**
	 * True from onCreateView or onResume until onPause. ProjectsTask only touches the screen while
	 * this is true and the keys match.
	 */
	public static boolean isVisible;
	public static TextView mEmptyList;
	/**
	 * Identifies which project list is shown. ProjectsTask compares it with its own key before
	 * updating the screen.
	 */
	public static String key;
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View rootView;
		rootView = inflater.inflate(R.layout.projects_list_view_normal_p_style1, container, false);
		rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
		screenName = SCREEN_NAME;

		this.activity = (ProjectsActivity) getActivity();
		
		Bundle args = getArguments();
		// Without arguments the static key keeps whatever an earlier instance set.
		if (args != null)
			key = args.getString("com.melralor.key");
		
		activity.setTitle(getString(R.string.projets_title));
		
		mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(rootView, R.id.projecs_container, this);
        mEmptyList = (TextView) rootView.findViewById(R.id.projects_list_empty);

        List<ProjectsVO>projects = ProjectsModel.getInstance().getProjectsList(key);
        mAdapter = new ProjectsListAdapter(getActivity(), projects);
        // Shows or hides the empty-list label from the cached count before any request returns.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, projects.size());
        ListView list = (ListView)rootView.findViewById(R.id.projects_list);
		list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);	
        isVisible = true;
        
        NotificationCore.markRead("new", null, null);
        
        // Not forced, so the task calls the server only if the cached data is due for refresh and
        // no call for this key is in flight.
        executeTask(false);
        
        return rootView;
	}
    
	private void executeTask (boolean forceRefresh)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The preferences file is named after the package. Missing values are sent as "public".
		SharedPreferences sharedPref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		
		params.put("userId", sharedPref.getString("userId", "public"));
		params.put("userNC", sharedPref.getString("userNC", "public"));
		params.put("roleId", sharedPref.getString("profile", "public"));
		
		ProjectsTask task = new ProjectsTask(getActivity());
		task.setForceRefresh(forceRefresh);
		task.setKey(key);
		// The request name selects the server call; the reply is read under RESPONSE_PROJECTS in
		// ProjectsTask.
		task.executeTask(null, ProjectsConstants.PROJECTS_GET_PROFESSOR_PROJECTS_CLIENT, params);
	}
	

    /**
     * Rows do nothing when tapped.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    {
    }

    @Override
    public void onRefresh() 
    {
        // Forced, so the call is made even if the last update is recent, and the task's showError
        // is set to true.
        executeTask(true);
    }
    
    /**
     * A task finishing while the screen was paused updates only the model. The rows, the
     * last-update label and empty state are therefore reread from the model here.
     */
    @Override
    public void onResume () 
    {
    	super.onResume();
		updateLastUpdate(ProjectsModel.getInstance().getLastUpdate(key), activity);
		// A copy, since the adapter may hold the model's own list, which clear() would empty.
		List<ProjectsVO> projects = new ArrayList<ProjectsVO>(ProjectsModel.getInstance().getProjectsList(key));
		mAdapter.clear();
		mAdapter.addAll(projects);
		setVisibilityEmptyList(mEmptyList, projects.size());
		isVisible = true;
    }
    
    @Override
    public void onPause ()
    {
    	super.onPause();
    	isVisible = false;
    }

    @Override
    public void onDestroyView ()
    {
    	super.onDestroyView();
    	// Released so the static fields do not keep this screen's activity and views after it is
    	// gone; the next onCreateView sets them again.
    	activity = null;
    	mAdapter = null;
    	mSwipeRefreshLayout = null;
    	mEmptyList = null;
    }
   
}
