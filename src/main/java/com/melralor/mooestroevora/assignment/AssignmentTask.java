/*
 * Runs the assignment list request through MelralorTask and feeds the reply into AssignmentModel
 * and, when shown, AssignmentListFragment. executeTask checks the model's per-key running flag and
 * last update, starts the mashup call when data is due or the refresh is forced, and then sets the
 * flag. The response, error and network callbacks each clear the flag, stop the swipe spinner and
 * persist the model; an OK reply also replaces the list in the model and on screen. setKey and
 * setForceRefresh have to be called before executeTask.
 */
package com.melralor.mooestroevora.assignment;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.assignment.model.AssignmentModel;
import com.melralor.mooestroevora.assignment.model.AssignmentVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***********************************************************************************************************************
 * Task for the Assignments module.
 **********************************************************************************************************************/
public class AssignmentTask extends MelralorTask {

    /**
     * Data
     **********************************************************************************************************************/
    private String action;
    /**
     * Selects the model entries this task reads and writes, and is compared with
     * AssignmentListFragment.key before any screen update.
     */
    private String key;
    /**
     * Skips the refresh-time check in executeTask and is copied into the inherited showError flag.
     */
    private boolean forceRefresh;

    public AssignmentTask(Context ctx) {
        super(ctx);
    }

    /**
     * Task Methods
     **********************************************************************************************************************/
    @Override
    public boolean executeTask(String action, String operation, HashMap<String, Object> hmParameters) {
        boolean result = false;
        // Kept because the callbacks receive only the reply and switch on this to know which
        // request finished.
        this.action = action;
        showError = forceRefresh;

        switch (action) {
            case AssignmentConstants.ACTION_GET_TASK_LIST:
                Date updateDate = AssignmentModel.getInstance().getLastUpdate(key);
                boolean isRefresh = AssignmentModel.getInstance().getLastRefresh(key);
                // The flag is true when an earlier call for this key was started and no callback
                // has cleared it yet; then no new call is made and only the spinner is shown.
                if (isRefresh) {
                    showSwipeRefresh(true);
                }
                else {
                    boolean isTimeForRefresh = isTimeToRefresh(updateDate);
                    // force bypasses only the timing check, not the running flag tested above.
                    if (isTimeForRefresh || forceRefresh) {
                        result = callMashup(operation, hmParameters);
                        // false means the call was not started, so the spinner is turned off and
                        // the flag is left unset.
                        if (result) {
                            showSwipeRefresh(true);
                            updateIsRefresh(true);
                        }
                        else
                            showSwipeRefresh(false);
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Mashup finished with response.
     **********************************************************************************************************************/
    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        super.mashupFinishedWithResponse(response);

        // Processing happens only when the inherited response, read after the base call, is set.
        if (this.response != null) {
            switch (action) {
                case AssignmentConstants.ACTION_GET_TASK_LIST:
                    // Any status other than OK or NOK, including this initial value when there is
                    // no assignments object, ends in the generic error toast.
                    String status = "ERR";
                    try {
                        JSONObject taskObject = this.response.getJSONObject("assignments");
                        JSONArray taskArray = null;
                        if (taskObject != null) {
                            // The list is optional: without it an OK reply yields an empty list,
                            // which empties both the screen and the model entry.
                            if (taskObject.has("list"))
                                taskArray = taskObject.getJSONArray("list");

                            status = taskObject.getString("status");
                        }
                        switch (status) {
                            case "OK":
                                List<AssignmentVO> taskList = getListTask(taskArray);
                                // The adapter is only touched when the visible list shows this
                                // key; otherwise the reply only reaches the model, and onResume
                                // draws it later.
                                if (AssignmentListFragment.key.equals(key) && AssignmentListFragment.isVisible) {
                                    AssignmentListFragment.mAdapter.clear();
                                    for (AssignmentVO task : taskList)
                                        AssignmentListFragment.mAdapter.add(task);
                                    AssignmentListFragment.mAdapter.notifyDataSetChanged();
                                }
                                // Stored and persisted whether or not it was shown.
                                persistData(taskList);
                                break;
                            case "NOK":
                                // Shows the reply's message, or the default error text when it has
                                // none.
                                showToast(JsonParser.getString(taskObject, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        // A malformed reply skips the status handling, but the cleanup below still
                        // runs.
                        e.printStackTrace();
                    }
                    // Runs for every status and after a JSON error, so the running flag is cleared
                    // and the model is saved with it.
                    showSwipeRefresh(false);
                    updateIsRefresh(false);
                    AssignmentModel.getInstance().persistData();
                    updateLastUpdate();
                    break;
            }
        }
    }

    /**
     * Mashup finished with error.
     **********************************************************************************************************************/
    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {
        // Same cleanup as a reply, but the model's list is left as it was, so the cached
        // assignments stay on screen.
        super.mashupFinishedWithError(error);
        if (AssignmentConstants.ACTION_GET_TASK_LIST.equals(action)) {
            showSwipeRefresh(false);
            updateIsRefresh(false);
            AssignmentModel.getInstance().persistData();
        }
    }

    /**
     * Network error.
     **********************************************************************************************************************/
    @Override
    public void mashupNetworkError(Object error) throws MelralorException {
        // Handled like a server error: flag cleared, spinner stopped, cached list kept.
        super.mashupNetworkError(error);
        if (AssignmentConstants.ACTION_GET_TASK_LIST.equals(action)) {
            showSwipeRefresh(false);
            updateIsRefresh(false);
            AssignmentModel.getInstance().persistData();
        }
    }


    /**
     * Convert a JSONArray to an AssignmentVO list.
     **********************************************************************************************************************/
    private List<AssignmentVO> getListTask(JSONArray jsonArray) {
        // Builds one AssignmentVO per array element, reading each field with "" as fallback. If an
        // element is not an object, the failure is logged, JsonParser.getString is handed null for
        // it, and the VO is still added.
        List<AssignmentVO> taskList = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                AssignmentVO task = new AssignmentVO();

                JSONObject taskJSON = null;
                try {
                    taskJSON = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                task.setStartTimeSchedule(JsonParser.getString(taskJSON, "startTimeSchedule", ""));
                task.setStartDateSchedule(JsonParser.getString(taskJSON, "startDateSchedule", ""));
                task.setAssignmentDescription(JsonParser.getString(taskJSON, "assignmentDescription", ""));
                task.setEndTimeDisplay(JsonParser.getString(taskJSON, "endTimeDisplay", ""));
                task.setAssignmentCourseId(JsonParser.getString(taskJSON, "assignmentCourseId", ""));
                task.setEndDateDisplay(JsonParser.getString(taskJSON, "endDateDisplay", ""));
                task.setAssignmentId(JsonParser.getString(taskJSON, "assignmentId", ""));
                task.setStartTimeDisplay(JsonParser.getString(taskJSON, "startTimeDisplay", ""));
                task.setStartDateDisplay(JsonParser.getString(taskJSON, "startDateDisplay", ""));
                task.setEndDateSchedule(JsonParser.getString(taskJSON, "endDateSchedule", ""));
                task.setAddToCalendarTimeFormat(JsonParser.getString(taskJSON, "addToCalendarTimeFormat", ""));
                task.setAssignmentType(JsonParser.getString(taskJSON, "assignmentType", ""));
                task.setAssignmentName(JsonParser.getString(taskJSON, "assignmentName", ""));
                task.setEndTimeSchedule(JsonParser.getString(taskJSON, "endTimeSchedule", ""));
                task.setAddToCalendarDateFormat(JsonParser.getString(taskJSON, "addToCalendarDateFormat", ""));

                taskList.add(task);
            }
        }
        // Side effect: the empty-list label is updated here, before the adapter is refilled, and
        // also for an empty or missing array.
        updateVisibilityList(taskList.size());
        return taskList;
    }

    /**
     * Update LastUpdate into the screen.
     **********************************************************************************************************************/
    private void updateLastUpdate() {
        if (AssignmentListFragment.key.equals(key) && AssignmentListFragment.isVisible)
            FragmentMelralor.updateLastUpdate(AssignmentModel.getInstance().getLastUpdate(key), AssignmentListFragment.activity);
    }

    /**
     * Update visibility from ListView or TextEmptyView.
     **********************************************************************************************************************/
    private void updateVisibilityList(int size) {
        if (AssignmentListFragment.key.equals(key) && AssignmentListFragment.isVisible)
            FragmentMelralor.setVisibilityEmptyList(AssignmentListFragment.mEmptyList, size);
    }

    /**
     * Update refresh swipe.
     **********************************************************************************************************************/
    private void showSwipeRefresh(boolean refresh) {
        // The layout field is cleared in onDestroyView, hence the null check.
        if (AssignmentListFragment.key.equals(key) && AssignmentListFragment.isVisible)
            if (AssignmentListFragment.mSwipeRefreshLayout != null)
                AssignmentListFragment.mSwipeRefreshLayout.setRefreshing(refresh);
    }

    /**
     * Update data in model.
     **********************************************************************************************************************/
    private void persistData(List<AssignmentVO> taskList) {
        // Replaces the key's list in the model, then writes the model out.
        AssignmentModel.getInstance().setTaskList(key, taskList);
        AssignmentModel.getInstance().persistData();
    }

    /**
     * Update isRefresh in model.
     **********************************************************************************************************************/
    private void updateIsRefresh(boolean isRefresh) {
        // Sets the per-key running flag that executeTask checks; it is saved only when persistData
        // runs later.
        AssignmentModel.getInstance().setLastRefresh(key, isRefresh);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

}
