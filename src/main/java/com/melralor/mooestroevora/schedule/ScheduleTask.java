/*
 * Decides whether to fetch a schedule list for one key, and calls the mashup only when no call is
 * running and the data is stale or a refresh is forced. ScheduleModel keeps a per-key in-flight
 * flag: it is set once a call starts and cleared and persisted in every callback. A successful
 * response is parsed from "scheduleResponse" into ScheduleVO rows and saved to the model. It is
 * then pushed into ScheduleListFragment's static adapter, spinner and labels, but only while that
 * fragment shows the same key and is visible. setKey and setForceRefresh must be called before
 * executeTask, which reads both.
 */
package com.melralor.mooestroevora.schedule;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.schedule.model.ScheduleModel;
import com.melralor.mooestroevora.schedule.model.ScheduleVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleTask extends MelralorTask {

	private String key;
	private ScheduleListFragment scheduleListFragment;
	private String action;
	private boolean forceRefresh;

	public ScheduleTask(Context context) {
		super(context);
	}

	@Override
	public boolean executeTask(String action, String mashupName,HashMap<String, Object> parameters) {
		this.action = action;
		// The force flag is copied into showError before callMashup runs.
		this.showError = forceRefresh;
		switch (action) {
		case ScheduleConstants.ACTION_GET_SCHEDULE_DASH:
		case ScheduleConstants.ACTION_GET_SCHEDULE_COURSE:
			Date lastUpdate = ScheduleModel.getInstance().getLastUpdate(key);
			// A true flag means a call for this key is already in flight, so the spinner is shown
			// again and no second call is made.
			if (ScheduleModel.getInstance().getLastRefresh(key)) {
				showSwipeRefresh(true);
			} else {
				// If the data is not due and no refresh is forced, nothing happens, and the list
				// keeps the model's stored rows.
				if (isTimeToRefresh(lastUpdate) || forceRefresh) {
					// The in-flight flag is set only when callMashup reports that the call
					// started.
					if (callMashup(mashupName, parameters)) {
						showSwipeRefresh(true);
						updateIsRefresh(true);
					} else {
						showSwipeRefresh(false);
					}
				}
			}
			break;
		case ScheduleConstants.ACTION_GET_SCHEDULE_GRID:
			lastUpdate = ScheduleModel.getInstance().getLastUpdate(key);
			if (ScheduleModel.getInstance().getLastRefresh(key)) {
				showSwipeRefresh(true);
			} else {
				if (isTimeToRefresh(lastUpdate) || forceRefresh) {
					if (callMashup(mashupName, parameters)) {
						showSwipeRefresh(true);
						updateIsRefresh(true);
					} else {
						showSwipeRefresh(false);
					}
				}
			}
			break;
		}
		// Every action ends with false, whether or not a call was made.
		return false;
	}

	@Override
	public void mashupFinishedWithError(Object object) throws MelralorException {
		super.mashupFinishedWithError(object);
		showSwipeRefresh(false);
		// Clearing the flag and persisting it keeps the next task for this key from treating the
		// failed call as still running.
		ScheduleModel.getInstance().setLastRefresh(key, false);
		ScheduleModel.getInstance().persistData();
	}

	@Override
	public void mashupNetworkError(Object object) throws MelralorException {
		super.mashupNetworkError(object);
		showSwipeRefresh(false);
		ScheduleModel.getInstance().setLastRefresh(key, false);
		ScheduleModel.getInstance().persistData();
	}

	@Override
	public void mashupFinishedWithResponse(Object object) throws MelralorException {
		super.mashupFinishedWithResponse(object);
		if (this.response != null) {
			switch (action) {
			case ScheduleConstants.ACTION_GET_SCHEDULE_DASH:
			case ScheduleConstants.ACTION_GET_SCHEDULE_COURSE:
				try {
					JSONArray jsonArray = null;
					// getJSONObject throws when "scheduleResponse" is missing. The catch below
					// then skips the status handling, but the cleanup after it still runs.
					JSONObject jsonObject = this.response.getJSONObject("scheduleResponse");
					// Stays "ERR" only when the object is null, which sends it to the default
					// toast.
					String status = "ERR";
					if (jsonObject != null) {
						if (jsonObject.has("schedule")) {
							jsonArray = jsonObject.getJSONArray("schedule");
						}
						status = jsonObject.getString("status");
					}
					switch (status) {
					case "OK":
						// Parse and persist the JSON
						persistData(getListSchedule(jsonArray));
						List<ScheduleVO> schedule = ScheduleModel.getInstance().getScheduleList(key);
						// When the fragment is paused or shows another key, its views are left
						// alone, and its onResume reads the saved rows from the model instead.
						if ((ScheduleListFragment.key.equals(key)) && ScheduleListFragment.isVisible) {
							ScheduleListFragment.mAdapter.clear();
							for (ScheduleVO scheduleVO : schedule) {
								ScheduleListFragment.mAdapter.add(scheduleVO);
							}
							ScheduleListFragment.mAdapter.notifyDataSetChanged();
						}
						break;
					case "NOK":
						showToast(JsonParser.getString(jsonObject, "message", getContext().getString(R.string.defaultError)));
						break;
					default:
						showToast(getContext().getString(R.string.defaultError));
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs for every status and after a JSON error, so the spinner stops and the
				// in-flight flag is cleared and persisted in each case.
				showSwipeRefresh(false);
				ScheduleModel.getInstance().setLastRefresh(key, false);
				ScheduleModel.getInstance().persistData();
				updateLastUpdate();
				break;
			case ScheduleConstants.ACTION_GET_SCHEDULE_GRID:
				// Grid responses are accepted but not parsed, and the in-flight flag is not
				// cleared here.
				break;
			}
		}
	}

	/* setters */
	public void setKey(String key) {
		this.key = key;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	/* To Gets */
	private List<ScheduleVO> getListSchedule(JSONArray jsonArray) {
		// Each array element becomes one ScheduleVO, and any field missing from it is given the
		// default "". A null or empty array gives an empty list, which still replaces the stored
		// rows.
		List<ScheduleVO> list = new ArrayList<>();

		if (jsonArray != null) {
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					ScheduleVO schedule = new ScheduleVO();
					JSONObject jsonObject = null;
					try {
						jsonObject = jsonArray.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					schedule.setLink(JsonParser.getString(jsonObject, "link", ""));
					schedule.setYear(JsonParser.getString(jsonObject, "year", ""));
					schedule.setComment(JsonParser.getString(jsonObject, "comment", ""));
					schedule.setSemester(JsonParser.getString(jsonObject, "semester", ""));
					
					
					list.add(schedule);
				}
			}
		}

		// The empty-list text is updated with the parsed count before the model is written. For
		// example, three elements give a size of 3.
		updateVisibilityList(list.size());
		return list;
	}

	/* To Updates */
	private void updateLastUpdate() {
		if ((ScheduleConstants.ACTION_GET_SCHEDULE_DASH == action) || (ScheduleConstants.ACTION_GET_SCHEDULE_COURSE == action)) {
			// Shares the guard of the other view helpers: the visible fragment must show this
			// task's key.
			if ((ScheduleListFragment.key.equals(key)) && ScheduleListFragment.isVisible) {
				FragmentMelralor.updateLastUpdate(ScheduleModel.getInstance().getLastUpdate(key), ScheduleListFragment.activity);
			}

		}
	}

	private void updateVisibilityList(int size) {
		if (ScheduleConstants.ACTION_GET_SCHEDULE_DASH.equals(action) || ScheduleConstants.ACTION_GET_SCHEDULE_COURSE.equals(action)) {
			if ((ScheduleListFragment.key.equals(key)) && ScheduleListFragment.isVisible) {
				FragmentMelralor.setVisibilityEmptyList(ScheduleListFragment.mEmptyList, size);
			}
		}
	}

	private void showSwipeRefresh(boolean show) {
		if (ScheduleConstants.ACTION_GET_SCHEDULE_DASH.equals(action) || ScheduleConstants.ACTION_GET_SCHEDULE_COURSE.equals(action)) {
			if ((ScheduleListFragment.key.equals(key)) && ScheduleListFragment.isVisible) {
				// onDestroyView sets this field to null, so a task that finishes after the view is
				// gone skips the spinner.
				if (ScheduleListFragment.mSwipeRefreshLayout != null)
					ScheduleListFragment.mSwipeRefreshLayout.setRefreshing(show);
			}
		}
	}

	/* To Model Changes */
	private void persistData(List<ScheduleVO> list) {
		// The new list replaces the key's rows, and then the model is written out.
		ScheduleModel.getInstance().setScheduleList(key, list);
		ScheduleModel.getInstance().persistData();
	}

	private void updateIsRefresh(boolean isRefresh) {
		// Only sets the flag; the callbacks persist it once they clear it.
		ScheduleModel.getInstance().setLastRefresh(key, isRefresh);
	}
}
