/*
 * Decides whether to call the course participant list mashup for one key, then turns its JSON
 * reply into ParticipantVO rows, stores them in ParticipantModel and refreshes the matching screen
 * when it is on view. The caller sets the key, forceRefresh and itemChecked before executeTask,
 * because executeTask and every callback read them. ParticipantModel's per-key in-flight flag is
 * set when a call starts and cleared in each of the three callbacks, so a second task for the same
 * key meanwhile only shows the spinner. The action saved by executeTask picks whose static fields
 * are touched.
 */
package com.melralor.mooestroevora.participant;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.participant.model.ParticipantModel;
import com.melralor.mooestroevora.participant.model.ParticipantVO;
import com.melralor.zubron.exception.MelralorException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Runs the course participant list mashup for one key and caches the result in ParticipantModel.
 * The list screen of the action (ParticipantListFragment, or ParticipantSelectListFragment for
 * ACTION_GET_PARTICIPANT_SELECT_LIST) is updated only while it is visible and showing the same key.
 */
public class ParticipantTask extends MelralorTask {
	/**
	 * Model key of the list; it must be non-null before executeTask, because isShown calls
	 * key.equals on it.
	 */
	private String key;
	/**
	 * When true, the mashup is called even if isTimeToRefresh finds the cache fresh, and errors
	 * are shown through showError.
	 */
	private boolean forceRefresh;
	/**
	 * Ids checked in the select list; their rows stay checked when the list is reloaded.
	 */
	private HashMap<String, Object> itemChecked;

	/**
	 * Saved by executeTask so that isSelectList, in every later callback, can choose between the
	 * two list fragments' static fields.
	 */
	private String action;

	public ParticipantTask(Context context) {
		super(context);
	}

	@Override
	public boolean executeTask(String actionEvent, String requestId, HashMap<String, Object> params) {
		action = actionEvent;
		// Errors reach the user only for forced refreshes.
		showError = forceRefresh;

		Date lastUpdate = ParticipantModel.getInstance().getLastUpdate(key);
		boolean lastRefresh = ParticipantModel.getInstance().getLastRefresh(key);

		// Any other action string makes no call and changes nothing.
		switch (actionEvent) {
			case ParticipantConstants.ACTION_GET_PARTICIPANT_LIST:
			case ParticipantConstants.ACTION_GET_PARTICIPANT_SELECT_LIST:
				// A request for this key is already in flight, so only the spinner is shown.
				if (lastRefresh) {
					showSwipeRefresh(true);
				} else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
					// A false result means no request started, so the spinner is turned off and
					// the in-flight flag stays false.
					if (callMashup(requestId, params)) {
						showSwipeRefresh(true);
						ParticipantModel.getInstance().setLastRefresh(key, true);
					} else {
						showSwipeRefresh(false);
					}
				}
				break;
		}
		return false;
	}

	@Override
	public void mashupFinishedWithResponse(Object object) throws MelralorException {
		super.mashupFinishedWithResponse(object);

		if (null != this.response) {
			try {
				// A missing wrapper object or status field throws JSONException, which skips
				// straight to the reset steps below.
				JSONObject responseMashup = this.response.getJSONObject(ParticipantConstants.PROFILE_RESPONSE);
				String status = responseMashup.getString("status");
				switch (status) {
					case "OK":
						// A missing "user" array gives an empty list, which still replaces the cache.
						List<ParticipantVO> participants = getListParticipant(responseMashup.optJSONArray(ParticipantConstants.PARTICIPANT_USER));
						ParticipantModel.getInstance().setParticipantList(key, participants);
						ParticipantModel.getInstance().persistData();
						if (isShown()) {
							ParticipantAdapter adapter = isSelectList() ? ParticipantSelectListFragment.mAdapter : ParticipantListFragment.mAdapter;
							// Cleared and refilled rather than appended, so the list matches the
							// new rows exactly.
							adapter.clear();
							for (ParticipantVO participant : participants) {
								adapter.add(participant);
							}
							adapter.notifyDataSetChanged();
						}
						break;
					case "NOK":
						// The server's message is used if present, otherwise the default error
						// text.
						showToast(JsonParser.getString(responseMashup, "message", getContext().getString(R.string.defaultError)));
						break;
					default:
						showToast(getContext().getString(R.string.defaultError));
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs even after a JSONException, so the spinner and the in-flight flag are always reset.
		showSwipeRefresh(false);
		ParticipantModel.getInstance().setLastRefresh(key, false);
		// Persisted again so the saved model also has the in-flight flag cleared.
		ParticipantModel.getInstance().persistData();
		if (isShown()) {
			ActivityMelralor activity = isSelectList() ? ParticipantSelectListFragment.activity : ParticipantListFragment.activity;
			// The label is refreshed from the model's time for this key.
			FragmentMelralor.updateLastUpdate(ParticipantModel.getInstance().getLastUpdate(key), activity);
		}
	}

	@Override
	public void mashupFinishedWithError(Object object) throws MelralorException {
		super.mashupFinishedWithError(object);
		// Only the spinner and the flag are reset; the cached list stays as it was.
		showSwipeRefresh(false);
		ParticipantModel.getInstance().setLastRefresh(key, false);
	}

	@Override
	public void mashupNetworkError(Object object) throws MelralorException {
		super.mashupNetworkError(object);
		showSwipeRefresh(false);
		ParticipantModel.getInstance().setLastRefresh(key, false);
	}

	private List<ParticipantVO> getListParticipant(JSONArray users) throws JSONException {
		List<ParticipantVO> participants = new ArrayList<>();
		// The logged-in user's stored id, compared below with each row's id.
		SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);

		if (users != null) {
			for (int i = 0; i < users.length(); i++) {
				JSONObject jsonObject = users.getJSONObject(i);
				ParticipantVO participant = new ParticipantVO();

				// The current user is marked with id "-1": that row cannot be selected or messaged.
				String userId = JsonParser.getString(jsonObject, "userId", "");
				// Both sides default to "": with no stored userId and a row without "userId", ""
				// equals "" and that row also becomes "-1".
				if (sharedPreferences.getString("userId", "").equals(userId))
					userId = "-1";

				participant.setId(userId);
				participant.setName(JsonParser.getString(jsonObject, "fullName", ""));
				participant.setEmail(JsonParser.getString(jsonObject, "email", "-"));
				participant.setFullImage(JsonParser.getString(jsonObject, "imageFullUrl", ""));
				participant.setIconImage(JsonParser.getString(jsonObject, "imageIconUrl", ""));
				participant.setLastSeen(JsonParser.getString(jsonObject, "lastSeen", "-"));
				participant.setProfileName(JsonParser.getString(jsonObject, "profile", "-"));
				participant.setRosterData(JsonParser.getString(jsonObject, "rosterData", ""));
				participant.setStatusIcon(JsonParser.getString(jsonObject, "statusIcon", ""));
				// The check uses the id after the "-1" swap, so the own row is checked only if
				// "-1" is a key of itemChecked.
				participant.setChecked(itemChecked != null && itemChecked.containsKey(userId));
				participants.add(participant);
			}
		}
		if (isShown()) {
			// The empty label follows the new row count before the caller stores the list.
			FragmentMelralor.setVisibilityEmptyList(isSelectList() ? ParticipantSelectListFragment.mEmptyList : ParticipantListFragment.mEmptyList, participants.size());
		}
		return participants;
	}

	private boolean isSelectList() {
		return ParticipantConstants.ACTION_GET_PARTICIPANT_SELECT_LIST.equals(action);
	}

	/**
	 * True while the screen of this task's action is visible and shows this key.
	 */
	private boolean isShown() {
		if (isSelectList()) {
			// If the fragment's static key is null, equals returns false, so a screen never opened
			// counts as not shown.
			return key.equals(ParticipantSelectListFragment.key) && ParticipantSelectListFragment.isVisible;
		}
		return key.equals(ParticipantListFragment.key) && ParticipantListFragment.isVisible;
	}

	private void showSwipeRefresh(boolean isRefreshing) {
		SwipeRefreshLayout swipe = isSelectList() ? ParticipantSelectListFragment.mSwipeRefreshLayout : ParticipantListFragment.mSwipeRefreshLayout;
		// The null check keeps a missing layout from throwing.
		if (isShown() && swipe != null) {
			swipe.setRefreshing(isRefreshing);
		}
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	/**
	 * Keys are participant ids; only their presence is read, the values never are.
	 */
	public void setItemChecked(HashMap<String, Object> itemChecked) {
		this.itemChecked = itemChecked;
	}
}
