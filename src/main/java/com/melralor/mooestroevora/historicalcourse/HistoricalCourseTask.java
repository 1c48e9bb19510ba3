/*
 * Runs the two remote calls behind the course history screen, the course list and the career
 * summary, and moves their answers into HistoricalCourseModel. The caller sets key, forceRefresh
 * and, for the info call, the progress dialog, then calls executeTask. executeTask records the
 * action so the later response, error or network callback knows which branch to take. For the
 * course list, the model's per-key isRefresh flag marks a call in flight, and each of these
 * callbacks clears it. The swipe spinner, adapter and empty view are reached through
 * HistoricalCourseListFragment's static fields, and only while that screen is visible and showing
 * this key.
 */
package com.melralor.mooestroevora.historicalcourse;

import android.app.ProgressDialog;
import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.historicalcourse.model.HistoricalCourseInfoVO;
import com.melralor.mooestroevora.historicalcourse.model.HistoricalCourseModel;
import com.melralor.mooestroevora.historicalcourse.model.HistoricalCourseVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoricalCourseTask extends MelralorTask {

	/**
	 * Set by executeTask and read by the callbacks to pick their branch, so it must be set before
	 * any callback arrives.
	 */
	private String action;
	/**
	 * Model entry key this task reads and writes; also compared with
	 * HistoricalCourseListFragment.key to decide whether the screen is showing this data.
	 */
	private String key;
	private boolean forceRefresh;
	/**
	 * Only stored and returned; the UI helpers below use HistoricalCourseListFragment's static
	 * fields instead.
	 */
	private HistoricalCourseListFragment historicalCourseListFragment;
	/**
	 * Shown when the info call goes out and dismissed in every info callback, so it must be set
	 * before executeTask runs that action.
	 */
	private ProgressDialog mProgressDialog;
	
	public HistoricalCourseTask(Context context) {
		super(context);
	}

	@Override
	public boolean executeTask(String action, String operation, HashMap<String, Object> parameters) {
		this.action = action;
		// The inherited showError flag follows forceRefresh.
		showError = forceRefresh;
		switch (action) {
			case "ACTION_GET_HISTORICAL_COURSE":
				// getLastUpdate creates the key's entry (epoch date, isRefresh false) when it is
				// missing; getLastRefresh on the next line needs that entry, since it does not
				// create one.
				Date lastUpdate = HistoricalCourseModel.getInstance().getLastUpdate(key);
				boolean isRefresh = HistoricalCourseModel.getInstance().getLastRefresh(key);
				
				// True while an earlier task for this key has a call out that has not answered
				// yet, so no second call is made.
				if (isRefresh) {
				   // Just show the spinner and wait for mashup response
				   showSwipeRefresh(true);
				} else {
					if (isTimeToRefresh(lastUpdate) || forceRefresh) {
						// The result only says whether the call went out; the answer arrives later
						// through the callbacks.
						boolean isOk = callMashup(operation, parameters);
						if (isOk) {
							showSwipeRefresh(true);
							// Marks the key as loading, so tasks started before the answer arrives
							// only show the spinner.
							updateIsRefresh(true);
						} else {
							// Impossible to call Mashup
							// Just remove the Swipe
							showSwipeRefresh(false);
						}
					}	
				}
				break;
			case "ACTION_GET_HISTORICAL_INFO":
				// As above, getLastUpdate creates the key's entry, which the response's
				// setLastRefresh needs.
				if (isTimeToRefresh(HistoricalCourseModel.getInstance().getLastUpdate(key)) || forceRefresh) {
					if (callMashup(operation, parameters)) {
						mProgressDialog.show();
					}
				}
				break;
			default:
				break;
		}
		// Returns false for every action.
		return false;
	}

	@Override
	public void mashupFinishedWithResponse(Object object) throws MelralorException {
		// The branches below run only when the inherited response is non-null after the super
		// call.
		super.mashupFinishedWithResponse(object);
		
		if (response != null) {
			switch (action) {
			case "ACTION_GET_HISTORICAL_COURSE":
				
				JSONArray jsonArray = null;
				JSONObject jsonResponse = null;
				String status="ERR";
				
				try {
					jsonResponse = response.getJSONObject("historicalCoursesListResponse");
					
					if (jsonResponse != null) {
					    if(jsonResponse.has("courseList"))
					    	jsonArray = jsonResponse.getJSONArray("courseList");
					    
					    // A missing status throws JSONException, which skips the switch and its
					    // toasts, but the cleanup after the try still runs.
					    status = jsonResponse.getString("status");
					}
					
					switch (status){     
					    case "OK":

					    	// A missing courseList leaves jsonArray null, which gives an empty
					    	// list.
					    	List<HistoricalCourseVO> listHistoricalCourse = getListHistoricalCourse(jsonArray);
					    	
					    	// Grouping adds header rows for display only; the flat list is what
					    	// gets stored below.
					    	List<HistoricalCourseVO> listHistoricalCourseGrouped = HistoricalCourseModel.getInstance().getCourseGroupedList(key, listHistoricalCourse);

					    	// Only a visible screen showing this same key is refreshed; otherwise
					    	// the data just goes to the model.
					    	if(HistoricalCourseListFragment.key.equals(key) && HistoricalCourseListFragment.isVisible){
						    	//Clear Adapter
						    	HistoricalCourseListFragment.mAdapter.clear();
					    		for(HistoricalCourseVO course : listHistoricalCourseGrouped){
					    			HistoricalCourseListFragment.mAdapter.add(course);
					    		}
								HistoricalCourseListFragment.mAdapter.notifyDataSetChanged();
							}
					    	// Replaces the key's entry, stamping lastUpdate with now and clearing
					    	// isRefresh; NOK and other statuses leave the stored list and date as
					    	// they were.
					    	persistData(listHistoricalCourse);
					        break;   
					    case "NOK":  
					    	showToast(JsonParser.getString(jsonResponse, "message", getContext().getString(R.string.defaultError)));
					        break; 
					    default:
					    	showToast(getContext().getString(R.string.defaultError));
					        break;  
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// This cleanup runs after OK, NOK, any other status and a JSON error alike, so the
				// key does not stay marked as loading.
				showSwipeRefresh(false);
				HistoricalCourseModel.getInstance().setLastRefresh(key, false);
				HistoricalCourseModel.getInstance().persistData();
				// Runs after persisting, so the screen shows the date just stored on OK, or the
				// unchanged one otherwise.
				updateLastUpdate();		
				
				break;
				
			case "ACTION_GET_HISTORICAL_INFO":
				
				JSONObject jsonHistoricalInfo = null;
				JSONObject jsonSummaryCarrer = null;
				String infoStatus="ERR";
				
				// Dismissed before parsing, so the dialog closes even when the JSON cannot be
				// read.
				mProgressDialog.dismiss();

				try {
					jsonHistoricalInfo = response.getJSONObject("academicInfoClientResponse");
					
					if (jsonHistoricalInfo != null) {
						infoStatus = jsonHistoricalInfo.getString("status");
						
						if(jsonHistoricalInfo.has("summaryCarrer"))
							jsonSummaryCarrer = jsonHistoricalInfo.getJSONObject("summaryCarrer");

					}

					switch (infoStatus){     
					    case "OK":
					    	HistoricalCourseInfoVO historicalCourseInfoVO = new HistoricalCourseInfoVO();
					    	// "-" is passed as the fallback for each summary field;
					    	// jsonSummaryCarrer is null when the response has no summaryCarrer.
					    	historicalCourseInfoVO.setCarrer(JsonParser.getString(jsonSummaryCarrer, "carrer", "-"));
					    	historicalCourseInfoVO.setCarrerAverage(JsonParser.getString(jsonSummaryCarrer, "carrerAverage", "-"));
					    	historicalCourseInfoVO.setStudentName(JsonParser.getString(jsonSummaryCarrer, "studentName", "-"));
					    	historicalCourseInfoVO.setEnrollment(JsonParser.getString(jsonSummaryCarrer, "enrollment", "-"));
					    	historicalCourseInfoVO.setApprovedCourses(JsonParser.getString(jsonSummaryCarrer, "approvedCourses", "-"));
					    	historicalCourseInfoVO.setRegimen(JsonParser.getString(jsonSummaryCarrer, "regimen", "-"));
					    	historicalCourseInfoVO.setFaculty(JsonParser.getString(jsonSummaryCarrer, "faculty", "-"));
					    	historicalCourseInfoVO.setAcademicProgress(JsonParser.getString(jsonSummaryCarrer, "academicProgress", "-"));
					    	historicalCourseInfoVO.setCurriculumProgress(JsonParser.getString(jsonSummaryCarrer, "curriculumProgress", "-"));
					    	historicalCourseInfoVO.setCampus(JsonParser.getString(jsonSummaryCarrer, "campus", "-"));
					    	// Replaces the whole entry for key, dropping any course list stored
					    	// under it and stamping lastUpdate.
					    	HistoricalCourseModel.getInstance().setHistoricalCourseInfo(key, historicalCourseInfoVO);
					        break;   
					    case "NOK":  
					    	showToast(JsonParser.getString(jsonHistoricalInfo, "message", getContext().getString(R.string.defaultError)));
					        break; 
					    default:
					    	showToast(getContext().getString(R.string.defaultError));
					        break;  
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The entry exists here, created by getLastUpdate in executeTask or by the setter
				// above.
				HistoricalCourseModel.getInstance().setLastRefresh(key, false);
				HistoricalCourseModel.getInstance().persistData();
				break;
				
			default:
				break;
			}						
		} else if ("ACTION_GET_HISTORICAL_COURSE".equals(action)) {
			// No mashup answer (the screen was closing, or the body was not one): released as on
			// an error.
			showSwipeRefresh(false);
			HistoricalCourseModel.getInstance().setLastRefresh(key, false);
			HistoricalCourseModel.getInstance().persistData();
		} else if ("ACTION_GET_HISTORICAL_INFO".equals(action)) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void mashupFinishedWithError(Object object) throws MelralorException {
		// A course call releases the spinner and the loading flag just as for a null response; the
		// info call only needs its dialog closed.
		super.mashupFinishedWithError(object);
		if("ACTION_GET_HISTORICAL_COURSE".equals(action)){
			showSwipeRefresh(false);
			HistoricalCourseModel.getInstance().setLastRefresh(key, false);
			HistoricalCourseModel.getInstance().persistData();
		}else if("ACTION_GET_HISTORICAL_INFO".equals(action)){
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void mashupNetworkError(Object object) throws MelralorException {
		// Same release as for a server error.
		super.mashupNetworkError(object);
		if("ACTION_GET_HISTORICAL_COURSE".equals(action)){
			showSwipeRefresh(false);
			HistoricalCourseModel.getInstance().setLastRefresh(key, false);
			HistoricalCourseModel.getInstance().persistData();
		}else if("ACTION_GET_HISTORICAL_INFO".equals(action)){
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Builds one HistoricalCourseVO per array element, in order; a null or empty array gives an
	 * empty list, and the empty-list view is updated with the resulting size.
	 */
	private List<HistoricalCourseVO> getListHistoricalCourse(JSONArray jsonArray){
		
		List<HistoricalCourseVO> listHistoricalCourse = new ArrayList<HistoricalCourseVO>();
		
		if (jsonArray != null && jsonArray.length() > 0) {

			for (int i = 0; i < jsonArray.length(); i++) {
				HistoricalCourseVO historicalCourseVO = new HistoricalCourseVO();
				JSONObject jsonObject = null;
				try {
					jsonObject = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
		    	historicalCourseVO.setYear(JsonParser.getString(jsonObject, "year", ""));
		    	historicalCourseVO.setCourseCode(JsonParser.getString(jsonObject, "courseCode", ""));
		    	// The course name is read from "subjectName", and the grade below from the
		    	// lower-case key "finalgrade".
		    	historicalCourseVO.setCourseName(JsonParser.getString(jsonObject, "subjectName", ""));
		    	historicalCourseVO.setCredits(JsonParser.getString(jsonObject, "credits", ""));
		    	historicalCourseVO.setSubjectCode(JsonParser.getString(jsonObject, "subjectCode", ""));
		    	historicalCourseVO.setDate(JsonParser.getString(jsonObject, "date", ""));
		    	historicalCourseVO.setFinalGrade(JsonParser.getString(jsonObject, "finalgrade", ""));
			    // Course rows get level TOTAL_GROUPED - 1; getCourseGroupedList keeps this level
			    // on the rows themselves and gives header copies levels by grouping index.
			    historicalCourseVO.setLevel(HistoricalCourseConstants.TOTAL_GROUPED -1);

				listHistoricalCourse.add(historicalCourseVO);
			}
		}
		
		// A size of 0 lets the screen switch to its empty view.
		updateVisibilityList(listHistoricalCourse.size());
		return listHistoricalCourse;
	}


	private void updateLastUpdate() {
		// Shows the key's stored lastUpdate on the screen's activity.
		if(HistoricalCourseListFragment.key.equals(key) && HistoricalCourseListFragment.isVisible){
			FragmentMelralor.updateLastUpdate(HistoricalCourseModel.getInstance().getLastUpdate(key), HistoricalCourseListFragment.activity);			
		}
	}
	
	private void updateVisibilityList(int listSize) {
		if(HistoricalCourseListFragment.key.equals(key) && HistoricalCourseListFragment.isVisible){
			FragmentMelralor.setVisibilityEmptyList(HistoricalCourseListFragment.mEmptyList, listSize);
		}
	}
	
	private void showSwipeRefresh(boolean show) {
		if(HistoricalCourseListFragment.key.equals(key) && HistoricalCourseListFragment.isVisible){
			if (HistoricalCourseListFragment.mSwipeRefreshLayout != null) {
				HistoricalCourseListFragment.mSwipeRefreshLayout.setRefreshing(show);
			}
		}
	}

	/**
	 * Stores the flat list, then writes the whole model to its file.
	 */
	private void persistData(List<HistoricalCourseVO> listCourses) {
		HistoricalCourseModel.getInstance().setHistoricalCourseList(key, listCourses);
		HistoricalCourseModel.getInstance().persistData();
	}
	

	private void updateIsRefresh(boolean isRefresh) {
		// Needs the key's entry to exist; executeTask has created it through getLastUpdate.
		HistoricalCourseModel.getInstance().setLastRefresh(key, isRefresh);
	}
	
	//GETTERS AND SETTERS
	public void setKey(String key) {
		// Must be set before executeTask; the UI helpers compare it with the fragment's key.
		this.key = key;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public HistoricalCourseListFragment getHistoricalCourseListFragment() {
		return historicalCourseListFragment;
	}

	public void setHistoricalCourseListFragment(
			HistoricalCourseListFragment historicalCourseListFragment) {
		this.historicalCourseListFragment = historicalCourseListFragment;
	}

	public void setmProgressDialog(ProgressDialog mProgressDialog) {
		this.mProgressDialog = mProgressDialog;
	}

}
