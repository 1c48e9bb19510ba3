/*
 * Fetches a course list for one key, stores it in CourseModel and, when CourseListFragment is
 * visible, pushes it into that screen's static adapter. executeTask decides whether to call the
 * service. While the model's refresh flag for the key is set, it only shows the spinner. Otherwise
 * it calls only when the refresh interval has passed or a force was asked, and it sets the flag
 * once the call has started. Each mashup callback clears the flag and persists the model, so later
 * tasks can request again. setKey and setForceRefresh must be called before executeTask.
 */
package com.melralor.mooestroevora.course;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.course.model.CourseModel;
import com.melralor.mooestroevora.course.model.CourseVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class CourseTask extends MelralorTask {

	/**
	 * Besides bypassing the refresh interval, this value is copied into the inherited showError on
	 * every executeTask.
	 */
	private boolean forceRefresh;
	/**
	 * Remembered so the response callback knows how to parse the answer.
	 */
	private String action;
	private String filter;

	private String key;


	public CourseTask(Context context) {
		super(context);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean executeTask(String action, String service, HashMap<String, Object> hashMap) {
		Date lastUpdate = CourseModel.getInstance().getLastUpdate(getKey());
		// Set while a request for this key is in flight, so a second call, such as a swipe during
		// loading, shows the spinner instead of requesting again.
		boolean refresh = CourseModel.getInstance().getIsRefresh(key);
		this.action = action;
		showError = forceRefresh;
		// An action other than these two does nothing.
		switch (action) {
			case "getStudentCourse":
				if (refresh) {
					showSwipeRefresh();
				} else {

					if (isTimeToRefresh(lastUpdate) || isForceRefresh()) {
						// Request service
						if (callMashup(service, hashMap)) {
							showSwipeRefresh();
							updateIsRefresh(true);

						} else {
							hideSwipeRefresh();
						}
					}
				}
				break;
			case "getProfessorCourse":
				if (refresh) {
					showSwipeRefresh();
				} else {
					if (isTimeToRefresh(lastUpdate) || isForceRefresh()) {
						// Request service
						if (callMashup(service, hashMap)) {
							showSwipeRefresh();
							updateIsRefresh(true);
						} else {
							hideSwipeRefresh();
						}
					}
				}
				break;
		}

		// The result is always false, whichever branch ran.
		return false;
	}


	@Override
	public void mashupFinishedWithResponse(Object resource) throws MelralorException {
		super.mashupFinishedWithResponse(resource);
		if (response != null) {
			List<CourseVO> list;
			JSONObject json = null;
			JSONArray courseList = null;
			String status;
			switch (action) {
				case "getStudentCourse":
				// Both actions are parsed the same way, with the professor-style parser.
				case "getProfessorCourse":
					try {
						// With org.json, a missing "courseListResponse", "courseList" or "status"
						// throws JSONException, caught below; the cached list then stays as it
						// was.
						json = response.getJSONObject("courseListResponse");
						if (json != null) {
							courseList = json.getJSONArray("courseList");
							status = json.getString("status");
						} else {
							status = "ERR";
						}
						// "OK" replaces the list, "NOK" shows the server's "message" or the
						// default error, and any other status shows the default error.
						switch (status) {
							case "OK":
								Log.d("key", "key " + key);
								list = getListProfessorCourse(courseList);
								// The model is updated before the adapter, so a paused screen
								// picks up the new list in onResume.
								CourseModel.getInstance().setCourseList(key, list);
								if (CourseListFragment.isVisible) {
									// Fill list
									CourseListFragment.mAdapter.clear();
									for (CourseVO vo : list) {
										CourseListFragment.mAdapter.add(vo);
									}
									CourseListFragment.mAdapter.notifyDataSetChanged();
								}
								break;
							case "NOK":
								showToast(JsonParser.getString(json, "message", getContext().getString(R.string.defaultError)));
								break;
							default:
								showToast(getContext().getString(R.string.defaultError));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// These steps run after every status and after a JSON exception: the spinner
					// stops, the flag clears, the model is saved and the last-update label is
					// refreshed.
					hideSwipeRefresh();
					CourseModel.getInstance().setIsRefresh(key, false);
					CourseModel.getInstance().persistData();
					updateLastUpdate();
					break;
			}

		} else {
			// No mashup answer (the screen was closing, or the body was not one): the spinner and
			// the refresh flag are released as on an error.
			hideSwipeRefresh();
			CourseModel.getInstance().setIsRefresh(key, false);
			CourseModel.getInstance().persistData();
		}
	}

	@Override
	public void mashupFinishedWithError(Object resource) throws MelralorException {
		super.mashupFinishedWithError(resource);
		hideSwipeRefresh();
		CourseModel.getInstance().setIsRefresh(key, false);
		CourseModel.getInstance().persistData();
	}

	@Override
	public void mashupNetworkError(Object resource) throws MelralorException {
		super.mashupNetworkError(resource);
		hideSwipeRefresh();
		CourseModel.getInstance().setIsRefresh(key, false);
		CourseModel.getInstance().persistData();
	}

	private void updateLastUpdate() {
		// Both checks are needed, since the activity reference is cleared in onDestroyView and the
		// flag in onPause.
		if ((CourseListFragment.activity != null) && CourseListFragment.isVisible) {
			FragmentMelralor.updateLastUpdate(CourseModel.getInstance().getLastUpdate(key), CourseListFragment.activity);
		}
	}

	/**
	 * Maps each JSON element to one course at level TOTAL_GROUPED - 1. courseNC is filled from the
	 * same "courseId" field as courseId, and the professor list from "professorList".
	 */
	private List<CourseVO> getListCourse(JSONArray arrayJSON) throws JSONException {
		// Generate list from JSON
		List<CourseVO> list = new ArrayList<>();
		if ((arrayJSON != null) && (arrayJSON.length() > 0)) {
			for (int i = 0; i < arrayJSON.length(); i++) {
				CourseVO vo = new CourseVO();
				JSONObject objectJSON = arrayJSON.getJSONObject(i);
				vo.setCourseId(JsonParser.getString(objectJSON, "courseId", ""));
				vo.setCourseNC(JsonParser.getString(objectJSON, "courseId", ""));
				vo.setCourseIdLMS(JsonParser.getString(objectJSON, "courseIdLMS", "0"));
				vo.setCourseName(JsonParser.getString(objectJSON, "courseName", ""));
				vo.setCourseCodeDisplay(JsonParser.getString(objectJSON, "course_shortname", ""));
				vo.setTypeId(JsonParser.getString(objectJSON, "typeId", ""));
				vo.setType(JsonParser.getString(objectJSON, "type", ""));
				vo.setProfessorList(getListFromArray(objectJSON,
						"professorList",
						new String[]{"professorEmail",
								"professorName",
								"typeDescription"}));
				vo.setCourseData(JsonParser.getString(objectJSON, "courseData", ""));
				vo.setSemester(JsonParser.getString(objectJSON, "semester", ""));
				vo.setCredits(JsonParser.getString(objectJSON, "credits", ""));
				vo.setCurrentYear(JsonParser.getString(objectJSON, "currentYear", ""));
				vo.setLevel(CourseConstants.TOTAL_GROUPED - 1);
				list.add(vo);
			}

		}
		// The empty label is updated from the parsed count, but only while the list screen is
		// visible.
		updateVisibilityList(list.size());
		return list;
	}

	/**
	 * An element whose "cell_id" is "course" becomes a header row that carries only a name, at
	 * level TOTAL_GROUPED - 2. Every other element becomes a full course at TOTAL_GROUPED - 1,
	 * with input order kept. For example, a header followed by two courses yields three rows in
	 * that order.
	 */
	private List<CourseVO> getListProfessorCourse(JSONArray arrayJSON) throws JSONException {
		// Generate list from JSON
		List<CourseVO> list = new ArrayList<>();
		if ((arrayJSON != null) && (arrayJSON.length() > 0)) {
			for (int i = 0; i < arrayJSON.length(); i++) {
				CourseVO vo = new CourseVO();
				JSONObject objectJSON = arrayJSON.getJSONObject(i);
				String cell_id;
				cell_id = JsonParser.getString(objectJSON, "cell_id", "");
				if (cell_id.equals("course")) {
					vo.setCourseName(JsonParser.getString(objectJSON, "courseName", ""));
					vo.setLevel(CourseConstants.TOTAL_GROUPED - 2);
					list.add(vo);
				} else {
					vo.setCourseId(JsonParser.getString(objectJSON, "courseId", ""));
					vo.setCourseIdLMS(JsonParser.getString(objectJSON, "courseIdLMS", "0"));
					vo.setCourseName(JsonParser.getString(objectJSON, "courseName", ""));
					vo.setCourseCodeDisplay(JsonParser.getString(objectJSON, "course_shortname", ""));
					// A missing "courseIdLMS" defaults to "0", so that course is typed
					// "MOOCOM"/"melralor". Any other id, e.g. "57", gives "MOODLE"/"moodle".
					if (vo.getCourseIdLMS().equals("0")) {
						vo.setTypeId("MOOCOM");
						vo.setType("melralor");
					} else {
						vo.setTypeId("MOODLE");
						vo.setType("moodle");
					}
					vo.setSemester(JsonParser.getString(objectJSON, "semester", ""));
					vo.setCareers(JsonParser.getString(objectJSON, "careers", ""));
					vo.setCredits(JsonParser.getString(objectJSON, "credits", ""));
					vo.setCurrentYear(JsonParser.getString(objectJSON, "currentYear", ""));
					// "careerList" entries are stored in the professor list under "name" and
					// "code", the keys ProfessorAdapter displays.
					vo.setProfessorList(getListFromArray(objectJSON, "careerList", new String[]{"name", "code"}));
					vo.setLevel(CourseConstants.TOTAL_GROUPED - 1);
					try {
						// The raw career array is kept as text; if it is missing, the exception is
						// caught here and the course is still added.
						vo.setCareerJsonArray(objectJSON.getJSONArray("careerList").toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					list.add(vo);

				}
			}

		}
		updateVisibilityList(list.size());
		return list;
	}

	/**
	 * The key selects which list's in-flight flag is changed.
	 */
	private void updateIsRefresh(boolean refresh) {
		CourseModel.getInstance().setIsRefresh(key, refresh);
	}

	private void updateVisibilityList(int size) {
		if (CourseListFragment.isVisible) {
			FragmentMelralor.setVisibilityEmptyList(CourseListFragment.mEmptyList, size);
		}
	}

	/**
	 * Unlike showSwipeRefresh, this checks the layout for null before stopping the spinner.
	 */
	private void hideSwipeRefresh() {
		// Relies on CourseListFragment.onCreateView having set the static layout before any task
		// runs; once the list's view is destroyed it is null and there is no spinner to stop.
		if (CourseListFragment.mSwipeRefreshLayout != null) {
			CourseListFragment.mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	private void showSwipeRefresh() {
		CourseListFragment.mSwipeRefreshLayout.setRefreshing(true);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String value) {
		key = value;
	}

	public boolean isForceRefresh() {
		return forceRefresh;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}
}
