/*
 * Loads the professor list for one key through the inherited mashup call and stores the result in
 * ProfessorModel. When the professor list screen is visible with the same key, it also refills
 * that screen's static adapter, empty-list view and swipe indicator. executeTask uses the model's
 * per-key refresh flag and last-update date to decide whether to start a request. The response,
 * error and network-error callbacks each clear that flag again. Call setKey, and optionally
 * setForceRefresh, before executeTask, because every model lookup and screen check reads key.
 */
package com.melralor.mooestroevora.professors;

import android.content.Context;
import android.content.SharedPreferences;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.professors.model.ProfessorModel;
import com.melralor.mooestroevora.professors.model.ProfessorVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"DefaultFileTemplate", "UnusedMethod"})
public class ProfessorTask extends MelralorTask {
	// Model entry and screen identifier that every lookup in this task uses; it is null until
	// setKey is called.
	private String key;
	private boolean forceRefresh;
	private HashMap<String, Object> itemChecked;

	private String action;

	public ProfessorTask(Context context) {
		super(context);
	}

	@Override
	public boolean executeTask(String actionEvent, String requestId, HashMap<String, Object> params) {
		action = actionEvent;
		// Copies the force flag into the inherited showError field before any request is started.
		showError = forceRefresh;

		// Must come before getLastRefresh: getLastUpdate creates a default entry for an unknown
		// key, while getLastRefresh reads the entry without creating one.
		Date lastUpdate  = ProfessorModel.getInstance().getLastUpdate(key);
		boolean lastRefresh = ProfessorModel.getInstance().getLastRefresh(key);

		switch (actionEvent) {
			case "getProfessorList":
				// A request for this key is already marked as running, so only the spinner is
				// shown and no second call is made.
				if (lastRefresh) {
					showSwipeRefresh(true);
				} else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
					// The boolean returned by callMashup decides whether the spinner stays on and
					// the key is marked as running.
					boolean hasConnection = doGetList(requestId, params);

					if (hasConnection) {
						showSwipeRefresh(true);
						// Stays true until one of the three callbacks resets it, which blocks
						// duplicate requests for the key.
						updateIsRefresh(true);
					} else {
						showSwipeRefresh(false);
					}
				}
				break;
		}
		// Returns false on every path.
		return false;
	}


	private boolean doGetList(String requestId, HashMap<String, Object> params) {
		return callMashup(requestId, params);
	}

	@Override
	public void mashupFinishedWithResponse(Object object) throws MelralorException {
		super.mashupFinishedWithResponse(object);

		// Stays -1 when the status is neither "OK" nor "NOK" (for example the default "ERR"),
		// which leads to the generic error toast below.
		int origin = -1;
		if (null != this.response) {
			try {
				JSONObject responseMashup = this.response.getJSONObject("profileResponse");
				String status = "ERR";
				JSONArray users = null;
				if (responseMashup != null) {
					status = responseMashup.getString("status");

					if (responseMashup.has("user")) {
						// Without a "user" array, users stays null and an empty list is stored for
						// the key.
						users = responseMashup.getJSONArray("user");
					}
				}
				switch (status) {
					case "OK":
						origin = 0;
						break;
					case "NOK":
						origin = 1;
						break;
				}
				switch (origin) {
					case 0:
						List<ProfessorVO> professorsList = getListProfessor(users);
						persistData(professorsList);
						// The adapter is refilled only for the list action, and only while the
						// visible list screen shows this same key.
						if ("getProfessorList".equals(action) && ProfessorListFragment.key.equals(key) && ProfessorListFragment.isVisible) {
							ProfessorListFragment.mAdapter.clear();
							for (ProfessorVO professorVO : professorsList) {
								ProfessorListFragment.mAdapter.add(professorVO);

							}
							ProfessorListFragment.mAdapter.notifyDataSetChanged();
						}



						break;
					case 1:
						// Shows the server's "message" text, or the default error string when
						// there is none.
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
		// These steps run whether parsing succeeded or not. After a successful parse, lastUpdate
		// is now, so the label shows the new time; otherwise the label keeps the old date.
		showSwipeRefresh(false);
		ProfessorModel.getInstance().setLastRefresh(key, false);
		ProfessorModel.getInstance().persistData();
		updateLastUpdate();
	}

	@Override
	public void mashupFinishedWithError(Object object) throws MelralorException {

		super.mashupFinishedWithError(object);

		// Clearing the flag lets the next executeTask start a new request. The cleared flag is not
		// persisted here.
		showSwipeRefresh(false);
		ProfessorModel.getInstance().setLastRefresh(key, false);
	}

	@Override
	public void mashupNetworkError(Object object) throws MelralorException {
		super.mashupNetworkError(object);
		showSwipeRefresh(false);
		ProfessorModel.getInstance().setLastRefresh(key, false);
	}

	private List<ProfessorVO> getListProfessor (JSONArray users) {

		List<ProfessorVO> professorVOs = new ArrayList<>();

		// Preferences named after the package hold the signed-in user's userId.
		SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);

		if (users!=null && users.length()>0){
			for (int i=0; i<users.length(); i++) {
				ProfessorVO userVO = new ProfessorVO();
				JSONObject jsonObject = null;
				try {
					jsonObject = users.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				//The current user is marked with id "-1"
				String userid = JsonParser.getString(jsonObject, "userId", "");
				// When no userId is stored, the default "" also matches any entry whose userId
				// comes back empty, so such entries become "-1" as well.
				if ((sharedPreferences.getString("userId", "")).equals(userid))
					userid = "-1";

				userVO.setId(userid);
				userVO.setName(JsonParser.getString(jsonObject, "fullName", ""));
				userVO.setUsername(JsonParser.getString(jsonObject, "username", ""));
				userVO.setEmail(JsonParser.getString(jsonObject, "email", "-"));
				userVO.setFullImage(JsonParser.getString(jsonObject, "imageFullUrl", ""));
				userVO.setIconImage(JsonParser.getString(jsonObject, "imageIconUrl", ""));
				userVO.setLastSeen(JsonParser.getString(jsonObject, "lastSeen", "-"));
				userVO.setProfileName(JsonParser.getString(jsonObject, "profile", "-"));
				userVO.setDeltaSeconds(JsonParser.getString(jsonObject, "deltaSeconds", "-1"));
				userVO.setRosterData(JsonParser.getString(jsonObject, "rosterData", ""));
				userVO.setStatusIcon(JsonParser.getString(jsonObject, "statusIcon", ""));
				userVO.setChecked(false);
				professorVOs.add(userVO);

			}
		}
		// Runs even for an empty result, so the empty-list view reflects a count of zero.
		updateVisibilityList(professorVOs.size());
		return professorVOs;
	}

	private void updateLastUpdate() {
		if (ProfessorListFragment.key.equals(key) && ProfessorListFragment.isVisible) {
			FragmentMelralor.updateLastUpdate(ProfessorModel.getInstance().getLastUpdate(key), ProfessorListFragment.activity);

		}
	}

	private void updateVisibilityList(int size) {
		if (ProfessorListFragment.key.equals(key) && ProfessorListFragment.isVisible) {
			FragmentMelralor.setVisibilityEmptyList(ProfessorListFragment.mEmptyList, size);
		}
	}

	private void showSwipeRefresh(boolean isRefreshing) {
		// Also requires the swipe layout to exist, because the screen's static fields can be set
		// before the view is built.
		if (ProfessorListFragment.key.equals(key) && ProfessorListFragment.isVisible && ProfessorListFragment.mSwipeRefreshLayout != null) {
			ProfessorListFragment.mSwipeRefreshLayout.setRefreshing(isRefreshing);
		}
	}


	private void persistData(List<ProfessorVO> professorVOs) {
		// setProfessorList replaces the whole entry, stamps the current time and resets isRefresh
		// to false.
		ProfessorModel.getInstance().setProfessorList(key, professorVOs);
		ProfessorModel.getInstance().persistData();
	}

	private void updateIsRefresh (boolean isRefresh) {
		ProfessorModel.getInstance().setLastRefresh(key, isRefresh);
	}


	public void setKey(String key) {
		this.key = key;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public void setItemChecked(HashMap<String, Object> itemChecked) {
		this.itemChecked = itemChecked;
	}
}
