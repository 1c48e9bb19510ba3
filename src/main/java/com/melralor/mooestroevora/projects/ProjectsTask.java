/*
 * Fetches the project list for one key through the inherited mashup call and stores it in
 * ProjectsModel. It updates the list screen through ProjectsListFragment's static fields only
 * while that screen is visible and shows the same key. executeTask either shows the spinner for a
 * call already in flight, or starts a call when the data is due or refresh is forced, marking the
 * key as in flight. Each finish callback hides the spinner, clears that mark and persists the
 * model. setKey and setForceRefresh must be called before executeTask.
 */
package com.melralor.mooestroevora.projects;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.projects.model.ProjectsModel;
import com.melralor.mooestroevora.projects.model.ProjectsVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectsTask extends MelralorTask
{
	private boolean forceRefresh;
	private String key;
	
	public ProjectsTask(Context context) 
	{
		super(context);
	}

	@Override
	public boolean executeTask(String action, String request, HashMap<String, Object> params)
	{		
		// This is the in-flight mark set by updateIsRefresh and cleared by every finish callback.
		boolean isRefresh = ProjectsModel.getInstance().getLastRefresh(key);
		// Inherited field; it is true only for the fragment's pull-to-refresh call.
		showError = forceRefresh;
		forceToResponse = true;		
		
		// A call for this key is already running, so no second call is made; only the spinner is
		// shown.
		if (isRefresh)
			showSwipeRefresh(true);
		else if (isTimeToRefresh(ProjectsModel.getInstance().getLastUpdate(key)) || forceRefresh)
		{
			// The in-flight mark is set only when the call actually started, so a failed start
			// leaves later calls free to try again.
			if (callMashup(request, params))
			{
				showSwipeRefresh(true);
				updateIsRefresh(true);
			}
			else
				showSwipeRefresh(false);
		}
		// Always returns false; results arrive through the callbacks below.
		return false;
	}
	
	@Override
	public void mashupFinishedWithResponse(Object raw) throws MelralorException 
	{
		super.mashupFinishedWithResponse(raw);
		showSwipeRefresh(false);
		
		// On a null response nothing is parsed; the in-flight flag is still cleared below.
		if (response != null)
		{
			try 
			{
				JSONObject projectResponse = response.getJSONObject(ProjectsConstants.RESPONSE_PROJECTS);
				
				if (projectResponse != null)
				{
					String status = projectResponse.getString("status");
					switch (status)
					{
					case "OK":
						// A missing "projects" array becomes null, which getListProjects turns
						// into an empty list.
						JSONArray items = projectResponse.has("projects") ? projectResponse.getJSONArray("projects") : null;
						List<ProjectsVO> projects = getListProjects(items);
						
						// Rows are replaced only for a visible screen with the same key. Otherwise
						// only the model changes, and the fragment's onResume reads it back.
						if (ProjectsListFragment.key.equals(key) && ProjectsListFragment.isVisible)
						{
							ProjectsListFragment.mAdapter.clear();
							
							for (ProjectsVO m : projects)
								ProjectsListFragment.mAdapter.add(m);
							
							ProjectsListFragment.mAdapter.notifyDataSetChanged();
						}
						
						ProjectsModel.getInstance().setProjectsList(key, projects);
						ProjectsModel.getInstance().persistData();
						break;
						
					// Shows the server's "message", or the default error text if none is given;
					// the stored list is left unchanged.
					case "NOK":
						showToast(JsonParser.getString(projectResponse,"message",getContext().getString(R.string.defaultError)));
						break;
						
					default:
						showToast(getContext().getString(R.string.defaultError));	
					}
				}
				
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		// Runs after the catch and for a null response, so a malformed or missing body still
		// clears the in-flight flag and is persisted.
		ProjectsModel.getInstance().setLastRefresh(key, false);
		ProjectsModel.getInstance().persistData();
		updateLastUpdate();
	}	

	@Override
	public void mashupFinishedWithError(Object error) throws MelralorException 
	{
		// On error the list and model data stay as they were; only the spinner and the in-flight
		// mark are reset.
		super.mashupFinishedWithError(error);
		showSwipeRefresh(false);
		ProjectsModel.getInstance().setLastRefresh(key, false);
		ProjectsModel.getInstance().persistData();
	}
	
	@Override
	public void mashupNetworkError(Object error) throws MelralorException 
	{
		// Handled the same way as a server error: spinner hidden, in-flight mark cleared and
		// persisted.
		super.mashupNetworkError(error);
		showSwipeRefresh(false);
		ProjectsModel.getInstance().setLastRefresh(key, false);
		ProjectsModel.getInstance().persistData();
	}
	
	/**
	 * Maps each item by cell_id: "project" gets level 0, "empty" gets level 1, and anything else
	 * gets level 2. These levels choose the adapter's section, empty and item layouts in that
	 * order. For example, [{cell_id:"empty"}] gives one item of level 1. Missing fields become "".
	 */
	private ArrayList<ProjectsVO> getListProjects (JSONArray items)
	{
		ArrayList<ProjectsVO> projects = new ArrayList<ProjectsVO>();
		
		if (items != null)
		{
			for (int i = 0; i < items.length(); ++i)
			{
				JSONObject item = null;
				try 
				{
					item = items.getJSONObject(i);
				} 
				catch (JSONException e)
				{ 
					e.printStackTrace(); 
				}	
				
				if (JsonParser.getString(item, "cell_id", "").equals("project"))
				{
					ProjectsVO project = new ProjectsVO();
					project.setCellId(JsonParser.getString(item, "cell_id", ""));
					project.setName(JsonParser.getString(item, "name", ""));
					project.setStatus(JsonParser.getString(item, "status", ""));
					project.setLevel(ProjectsConstants.TOTAL_GROUPED - 3);
					projects.add(project);
				}
				else if (JsonParser.getString(item, "cell_id", "").equals("empty"))
				{
					ProjectsVO project = new ProjectsVO();
					project.setCellId(JsonParser.getString(item, "cell_id", ""));
					project.setName(JsonParser.getString(item, "name", ""));
					project.setStatus(JsonParser.getString(item, "status", ""));
					project.setLevel(ProjectsConstants.TOTAL_GROUPED - 2);
					projects.add(project);				
				}
				else
				{
					ProjectsVO project = new ProjectsVO();
					project.setCellId(JsonParser.getString(item, "cell_id", ""));
					project.setName(JsonParser.getString(item, "name", ""));
					project.setStatus(JsonParser.getString(item, "status", ""));
					project.setLevel(ProjectsConstants.TOTAL_GROUPED - 1);
					projects.add(project);									
				}
			}
		}

		// Sets the empty label from the parsed count before the adapter is refilled. A zero count
		// shows the label when the screen matches.
		updateVisibilityList(projects.size());
		return projects;
	}
	
	private void updateLastUpdate ()
	{
		if (ProjectsListFragment.key.equals(key) && ProjectsListFragment.isVisible)
			FragmentMelralor.updateLastUpdate(ProjectsModel.getInstance().getLastUpdate(key), ProjectsListFragment.activity);		
	}
	
	private void updateVisibilityList (int size)
	{
		if (ProjectsListFragment.key.equals(key) && ProjectsListFragment.isVisible)
			FragmentMelralor.setVisibilityEmptyList(ProjectsListFragment.mEmptyList, size);
		
	}
	
	private void showSwipeRefresh (boolean show)
	{
		// Same guard as the other screen helpers: only the visible screen for this key is changed.
		if (ProjectsListFragment.key.equals(key) && ProjectsListFragment.isVisible)
		{
			// Null after the fragment's onDestroyView, which can happen while a call is still
			// running.
			if (ProjectsListFragment.mSwipeRefreshLayout != null)
				ProjectsListFragment.mSwipeRefreshLayout.setRefreshing(show);		
		}
	}
	
	private void updateIsRefresh (boolean isRefresh) 
	{
		ProjectsModel.getInstance().setLastRefresh(key, isRefresh);
	}
	
	public void setForceRefresh(boolean forceRefresh)
	{
		this.forceRefresh = forceRefresh;
	}
	
	public void setKey (String key)
	{
		this.key = key;
	}

}
