package com.melralor.event;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.event.model.EventModel;
import com.melralor.event.model.EventVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and caches the actual and past event lists per key, and posts a new event. The action
 * chosen in executeTask decides how each later callback is handled.
 */
public class EventTask extends MelralorTask {

    private Fragment fragment;
    private String key;
    private String action;
    private boolean forceRefresh;

    public EventTask(Context c) {
        super(c);
    }

    @Override
    public boolean executeTask(String action, String api, HashMap<String, Object> params) {
        this.action = action;
        // Errors are shown only for a refresh the caller forced, and always for a new event.
        showError = forceRefresh;

        switch (action) {
            case "ACTION_GET_EVENT_LIST_NEW":
            case "ACTION_GET_EVENT_LIST_OLD":
                // getLastUpdate first: it creates the entry that getLastRefresh reads.
                Date date = EventModel.getInstance().getLastUpdate(key);
                // A set refresh flag means a request for this key is still running, so only the
                // spinner is shown and no second call is made.
                if (EventModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(date) || forceRefresh) {
                    if (callMashup(api, params)) {
                        showSwipeRefresh(true);
                        EventModel.getInstance().setLastRefresh(key, true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;

            case "ACTION_NEW_EVENT_DASH":
            case "ACTION_NEW_EVENT_COURSE":
                showError = true;
                if (callMashup(api, params)) {
                    // The answer must be handled even though the activity may be finishing.
                    forceToResponse = true;
                    EventNewFragment.mProgressDialog.show();
                }
                break;
        }
        // Always false, whether or not a call was started.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object mashupResponse) throws MelralorException {
        super.mashupFinishedWithResponse(mashupResponse);

        switch (action) {
            case "ACTION_GET_EVENT_LIST_NEW":
            case "ACTION_GET_EVENT_LIST_OLD":
                if (response != null) {
                    try {
                        JSONObject objectEvent = response.getJSONObject("eventListResponse");
                        JSONArray eventList = null;
                        if (objectEvent.has("eventList")) {
                            eventList = objectEvent.getJSONArray("eventList");
                        }

                        switch (objectEvent.getString("status")) {
                            case "OK":
                                List<EventVO> dataList = getListEvent(eventList);
                                // An empty OK list replaces whatever was stored.
                                EventModel.getInstance().setEventList(key, dataList);
                                updateAdapter(dataList);
                                break;

                            case "NOK":
                                showToast(JsonParser.getString(objectEvent, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                // Runs also after a null response or unreadable JSON, so the next executeTask can
                // call the mashup again.
                showSwipeRefresh(false);
                EventModel.getInstance().setLastRefresh(key, false);
                EventModel.getInstance().persistData();
                updateLastUpdate();
                break;

            case "ACTION_NEW_EVENT_DASH":
            case "ACTION_NEW_EVENT_COURSE":
                EventNewFragment.mProgressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject objectEvent = response.getJSONObject("eventNewResponse");

                        switch (objectEvent.getString("status")) {
                            case "OK":
                                if ("ACTION_NEW_EVENT_DASH".equals(action)) {
                                    // The course picker and the list that opened it read this
                                    // result and reload.
                                    fragment.getActivity().setResult(200, new Intent());
                                    fragment.getActivity().finish();
                                } else {
                                    // The list shown again under this form reloads in onResume.
                                    EventActualListFragment.forceToRefresh = true;
                                    fragment.getActivity().getSupportFragmentManager().popBackStack();
                                }
                                break;

                            case "NOK":
                                showAlert(JsonParser.getString(objectEvent, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                showAlert(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void mashupFinishedWithError(Object mashupError) throws MelralorException {
        super.mashupFinishedWithError(mashupError);
        finishWithoutAnswer();
    }

    @Override
    public void mashupNetworkError(Object mashupNetworkError) throws MelralorException {
        super.mashupNetworkError(mashupNetworkError);
        finishWithoutAnswer();
    }

    private void finishWithoutAnswer() {
        if ("ACTION_NEW_EVENT_DASH".equals(action) || "ACTION_NEW_EVENT_COURSE".equals(action)) {
            EventNewFragment.mProgressDialog.dismiss();
        } else {
            showSwipeRefresh(false);
            EventModel.getInstance().setLastRefresh(key, false);
            EventModel.getInstance().persistData();
        }
    }

    private List<EventVO> getListEvent(JSONArray eventList) {
        List<EventVO> list = new ArrayList<>();

        for (int i = 0; eventList != null && i < eventList.length(); i++) {
            JSONObject item = eventList.optJSONObject(i);
            EventVO event = new EventVO();
            event.setId(JsonParser.getString(item, "id", ""));
            event.setName(JsonParser.getString(item, "name", ""));
            event.setCourseCodeDisplay(JsonParser.getString(item, "courseCodeDisplay", ""));
            // Dates as "yyyy-MM-dd HH:mm:ss", the format MelralorDate reads.
            event.setDateStart(JsonParser.getString(item, "dateStart", ""));
            event.setDateEnd(JsonParser.getString(item, "dateEnd", ""));
            event.setDescription(JsonParser.getString(item, "description", ""));
            list.add(event);
        }
        return list;
    }

    /**
     * The list showing this key is refilled now if visible, or from the model in its next
     * onResume. A list of another key keeps its own cached items.
     */
    private void updateAdapter(List<EventVO> dataList) {
        if ("ACTION_GET_EVENT_LIST_NEW".equals(action)) {
            if (key.equals(EventActualListFragment.key)) {
                if (EventActualListFragment.isVisible) {
                    FragmentMelralor.setVisibilityEmptyList(EventActualListFragment.mEmptyList, dataList, EventActualListFragment.mAdapter);
                } else {
                    EventActualListFragment.updateAdapter = true;
                }
            }
        } else {
            if (key.equals(EventPastListFragment.key)) {
                if (EventPastListFragment.isVisible) {
                    FragmentMelralor.setVisibilityEmptyList(EventPastListFragment.mEmptyList, dataList, EventPastListFragment.mAdapter);
                } else {
                    EventPastListFragment.updateAdapter = true;
                }
            }
        }
    }

    private void updateLastUpdate() {
        if ("ACTION_GET_EVENT_LIST_NEW".equals(action)) {
            if (key.equals(EventActualListFragment.key) && EventActualListFragment.isVisible) {
                FragmentMelralor.updateLastUpdate(EventModel.getInstance().getLastUpdate(key), EventActualListFragment.activity);
            }
        } else if (key.equals(EventPastListFragment.key) && EventPastListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(EventModel.getInstance().getLastUpdate(key), EventPastListFragment.activity);
        }
    }

    private void showSwipeRefresh(boolean show) {
        if ("ACTION_GET_EVENT_LIST_NEW".equals(action)) {
            if (key.equals(EventActualListFragment.key) && EventActualListFragment.mSwipeRefreshLayout != null) {
                EventActualListFragment.mSwipeRefreshLayout.setRefreshing(show);
            }
        } else if (key.equals(EventPastListFragment.key) && EventPastListFragment.mSwipeRefreshLayout != null) {
            EventPastListFragment.mSwipeRefreshLayout.setRefreshing(show);
        }
    }

    /**
     * The dialog and alert are static members of EventNewFragment, built before a new-event action
     * runs.
     */
    private void showAlert(String msg) {
        EventNewFragment.alert.setMessage(msg);
        EventNewFragment.alert.show();
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The cache key of the list, e.g. "<key>-actual" or "<key>-past". Set it before executeTask.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}
