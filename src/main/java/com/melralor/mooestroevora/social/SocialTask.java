/*
 * Decides whether to call the social list mashup for one key, parses the reply into SocialVO rows,
 * stores them in SocialModel and, when SocialListFragment is on view with that key, updates its
 * list, empty label and last-update label. setKey and setForceRefresh must be called before
 * executeTask, because it and every callback read those fields. SocialModel's per-key in-flight
 * flag is set when a call starts and cleared and persisted when it ends, so another task for the
 * same key meanwhile only shows the spinner.
 */
package com.melralor.mooestroevora.social;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.social.model.SocialModel;
import com.melralor.mooestroevora.social.model.SocialVO;
import com.melralor.zubron.exception.MelralorException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Loads the social list for one key and caches it in SocialModel. It pushes rows into
 * SocialListFragment only while that fragment is visible and showing the same key.
 */
public class SocialTask extends MelralorTask {

    private boolean forceRefresh;
    /**
     * Must be non-null, because isShowingKey calls key.equals on it.
     */
    private String key;

    public SocialTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(String action, String request, HashMap<String, Object> params) {
        // Read first: it creates the model's entry for the key, which getLastRefresh does not.
        Date lastUpdate = SocialModel.getInstance().getLastUpdate(key);
        showError = forceRefresh;
        forceToResponse = true;

        // While a call for this key is still running, no second call is made; only the spinner is
        // shown.
        if (SocialModel.getInstance().getLastRefresh(key))
            showSwipeRefresh(true);
        else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
            // A false result means no request started, so the spinner goes off and the flag stays
            // false.
            if (callMashup(request, params)) {
                showSwipeRefresh(true);
                SocialModel.getInstance().setLastRefresh(key, true);
            } else
                showSwipeRefresh(false);
        }
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object mashupResponse) throws MelralorException {
        super.mashupFinishedWithResponse(mashupResponse);
        // Turned off before parsing, so it stops even when the body turns out malformed.
        showSwipeRefresh(false);

        if (response != null) {
            try {
                // A missing socialListResponse, status or list throws JSONException and leaves the
                // cached rows for the key unchanged.
                JSONObject socialResponse = response.getJSONObject("socialListResponse");
                String status = socialResponse.getString("status");
                switch (status) {
                    case "OK":
                        List<SocialVO> socials = getListSocial(socialResponse.getJSONArray("list"));

                        // The visible list and empty label are updated before the model stores the
                        // rows.
                        if (isShowingKey())
                            FragmentMelralor.setVisibilityEmptyList(SocialListFragment.mEmptyList, socials, SocialListFragment.mAdapter);

                        // Replaces the cached rows for this key; an empty list array replaces them
                        // too.
                        SocialModel.getInstance().setSocialList(key, socials);
                        break;

                    case "NOK":
                        showToast(JsonParser.getString(socialResponse, "message", getContext().getString(R.string.defaultError)));
                        break;

                    default:
                        showToast(getContext().getString(R.string.defaultError));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after the catch, so a malformed body still clears the in-flight flag.
            SocialModel.getInstance().setLastRefresh(key, false);
            SocialModel.getInstance().persistData();
            // The label is refreshed from the model's time for this key, only if that screen is
            // still on view.
            if (isShowingKey())
                FragmentMelralor.updateLastUpdate(SocialModel.getInstance().getLastUpdate(key), SocialListFragment.activity);
        }
    }

    @Override
    public void mashupFinishedWithError(Object mashupError) throws MelralorException {
        super.mashupFinishedWithError(mashupError);
        showSwipeRefresh(false);
        SocialModel.getInstance().setLastRefresh(key, false);
        // Persisted so the saved model also has the flag cleared, as on the response path.
        SocialModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object mashupNetworkError) throws MelralorException {
        super.mashupNetworkError(mashupNetworkError);
        showSwipeRefresh(false);
        SocialModel.getInstance().setLastRefresh(key, false);
        SocialModel.getInstance().persistData();
    }

    /**
     * A missing field becomes "". A non-object element throws JSONException.
     */
    private List<SocialVO> getListSocial(JSONArray items) throws JSONException {
        List<SocialVO> socials = new ArrayList<SocialVO>();

        // Rows keep the order of the server's array.
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            SocialVO social = new SocialVO();
            social.setNetwork(JsonParser.getString(item, "network", ""));
            social.setText(JsonParser.getString(item, "text", ""));
            social.setDate(JsonParser.getString(item, "date", ""));
            social.setUrl(JsonParser.getString(item, "url", ""));
            socials.add(social);
        }

        return socials;
    }

    private boolean isShowingKey() {
        // If the fragment's static key is null, equals returns false, so a screen never opened
        // counts as not showing.
        return key.equals(SocialListFragment.key) && SocialListFragment.isVisible;
    }

    private void showSwipeRefresh(boolean show) {
        // The layout is null once SocialListFragment.onDestroyView has run, so it is checked
        // before use.
        if (isShowingKey() && SocialListFragment.mSwipeRefreshLayout != null)
            SocialListFragment.mSwipeRefreshLayout.setRefreshing(show);
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
