/*
 * Runs two network calls for a support screen and applies their results to the list views and to
 * the SupportModel cache. executeTask stores the action and starts a call. For "getSupport" it
 * calls only when no refresh is pending and the cached data is stale or a refresh is forced. For
 * "getSend" it shows the progress dialog once the call starts. The response, error and
 * network-error callbacks branch on that stored action, so setKey, setForceRefresh and
 * setmProgressDialog must be called before executeTask.
 */
package com.melralor.mooestroevora.support;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.support.model.SupportModel;
import com.melralor.mooestroevora.support.model.SupportVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportTask extends MelralorTask {

    /**
     * Kept between calls so the completion callbacks know which request finished.
     */
    private String action;
    /**
     * Selects the SupportModel entry that is read and written, and must match
     * SupportListFragment.key for any view update to happen.
     */
    private String key;
    private boolean forceRefresh;
    /**
     * Used directly for "getSend" in executeTask and in every callback, so it has to be set before
     * a send.
     */
    private ProgressDialog mProgressDialog;
    AlertDialog.Builder alert;

    public SupportTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(String action, String mashup, HashMap<String, Object> info) {
        this.action = action;
        // showError mirrors forceRefresh, so the flag has to be set before this call.
        showError = forceRefresh;
        switch (action) {
            case "getSupport":
                Date last = SupportModel.getInstance().getLastUpdate(key);
                boolean isRefresh = SupportModel.getInstance().getLastRefresh(key);
                if (isRefresh){
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(last) || forceRefresh) {
                    if(callMashup(mashup, info)){
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        // The call did not start, so the spinner is hidden and the pending flag
                        // stays false.
                        showSwipeRefresh(false);
                    }
                }
                break;
            case "getSend":
                if(callMashup(mashup, info)) {
                    mProgressDialog.show();
                } else {
                    mProgressDialog.dismiss();
                }
                break;
            default:
                break;
        }
        // Returns false whether or not a call was started.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object response) throws MelralorException {
        super.mashupFinishedWithResponse(response);

        final String OK = "OK";
        final String NOK = "NOK";
        final String KO = "ERR";
        String MESSAGE = "message";
        String ok = getContext().getString(R.string.ok);

        if (this.response != null) {
            switch (this.action) {
                case "getSupport":
                    try {
                        JSONArray categories = null;
                        JSONObject responseMessage = this.response.getJSONObject("contactSupportResponse");
                        // Defaults to ERR, so a missing response object falls through to the
                        // generic error toast.
                        String status = KO;
                        if (responseMessage != null) {
                            categories = responseMessage.getJSONArray("categories");
                            status = responseMessage.getString("status");
                        }
                        switch (status) {
                            case OK:
                                // Building the list also toggles the empty-list view for the
                                // resulting size.
                                List<SupportVO> supportList = getSupportList(categories);
                                // The adapter is cleared and refilled, so entries removed on the
                                // server disappear from the view.
                                SupportListFragment.mAdapter.clear();
                                for (SupportVO item : supportList) {
                                    SupportListFragment.mAdapter.add(item);
                                }
                                SupportListFragment.mAdapter.notifyDataSetChanged();
                                // setSupportList also stamps lastUpdate with the current time and
                                // stores isRefresh as false.
                                persistData(supportList);
                                break;
                            case NOK:
                                // Shows the server's message when present, otherwise the default
                                // error text.
                                showToast(JsonParser.getString(responseMessage, MESSAGE, getContext().getString(R.string.defaultError)));
                                break;
                            case KO:
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after every status and after a JSON failure, so the spinner stops and
                    // the pending flag is cleared in all of these cases.
                    showSwipeRefresh(false);
                    SupportModel.getInstance().setLastRefresh(key, false);
                    SupportModel.getInstance().persistData();
                    // lastUpdate only moves forward on an OK status, through persistData, so other
                    // outcomes redisplay the previous timestamp.
                    updateLastUpdate();
                    break;
                case "getSend":
                    // Dismissed before parsing so the dialog closes even if the JSON is malformed.
                    mProgressDialog.dismiss();
                    try {
                        String status = "ERR";
                        String message = null;
                        JSONObject responseMessage = this.response.getJSONObject("contactSupportResponseMessage");
                        if (responseMessage != null) {
                            status = responseMessage.getString("status");
                            message = responseMessage.getString(MESSAGE);
                        }
                        switch (status) {
                            case OK:
                                alert = new AlertDialog.Builder(getContext());
                                alert.setMessage(message);
                                alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming success pops two back-stack entries.
                                        SupportListFragment.activity.getSupportFragmentManager().popBackStack();
                                        SupportListFragment.activity.getSupportFragmentManager().popBackStack();
                                    }
                                });
                                alert.show();
                                break;
                            case NOK:
                                alert = new AlertDialog.Builder(getContext());
                                alert.setMessage(message);
                                // A null listener just closes the dialog and leaves the current
                                // screen in place.
                                alert.setPositiveButton(ok, null);
                                alert.show();
                                break;
                            case KO:
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void mashupFinishedWithError(Object error) throws MelralorException {
        super.mashupFinishedWithError(error);
        // Same cleanup as the response path, but lastUpdate is left unchanged, so the cached data
        // keeps its old age.
        if ("getSupport".equals(action)) {
            showSwipeRefresh(false);
            SupportModel.getInstance().setLastRefresh(key, false);
            SupportModel.getInstance().persistData();
        }
        if ("getSend".equals(action)) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void mashupNetworkError(Object error) throws MelralorException {
        super.mashupNetworkError(error);
        // Network failures get the same per-action cleanup as server errors.
        if ("getSupport".equals(action)) {
            showSwipeRefresh(false);
            SupportModel.getInstance().setLastRefresh(key, false);
            SupportModel.getInstance().persistData();
        }
        if ("getSend".equals(action)) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Get the List with de Model data
     *
     * @param categories - JSONArray
     * @return List<SupportVO> - actual List with data
     */
    private List<SupportVO> getSupportList(JSONArray categories) {
        final String NAME = "name";
        final String CATEGORY_ID = "categoryId";
        final String PHONE = "phone";
        JSONObject item;

        List<SupportVO> supportList = new ArrayList<>();
        // A null or empty array yields an empty list, and the empty-list view is still updated,
        // with size 0.
        if (categories != null && categories.length() > 0) {
            for (int i = 0; i < categories.length(); i++) {
                SupportVO support = new SupportVO();
                try {
                    item = categories.getJSONObject(i);
                } catch (JSONException e) {
                    item = null;
                    e.printStackTrace();
                }
                support.setName(JsonParser.getString(item, NAME, ""));
                support.setCategoryId(JsonParser.getString(item, CATEGORY_ID, ""));
                support.setPhone(JsonParser.getString(item, PHONE, ""));
                supportList.add(support);
            }
        }
        updateVisibilityList(supportList.size());
        return supportList;
    }

    /**
     * Persists List in the model
     *
     * @param list
     */
    private void persistData(List<SupportVO> list) {
        // Replaces the whole entry for this key with the new list.
        SupportModel.getInstance().setSupportList(key, list);
        SupportModel.getInstance().persistData();
    }

    /**
     * Shows the last update stored in the model in the view
     */
    private void updateLastUpdate() {
        // Only touches the view when the visible fragment shows this same key.
        if ("getSupport" == action && SupportListFragment.key.equals(key) && SupportListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(SupportModel.getInstance().getLastUpdate(key), SupportListFragment.activity);
        }
    }

    /**
     * Updates the empty list of the view if we have data or not
     *
     * @param size - int
     */
    private void updateVisibilityList(int size) {
        // Same guard as updateLastUpdate, so a background task for another key never changes the
        // visible empty-list state.
        if ("getSupport" == action && SupportListFragment.key.equals(key) && SupportListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(SupportListFragment.mEmptyList, size);
        }
    }

    /**
     * Update isRefresh to know if it in middle of the refresh
     *
     * @param isRefresh - Boolean
     */
    private void updateIsRefresh(boolean isRefresh) {
        // Only "getSupport" keeps a pending flag; sends never mark a refresh.
        if ("getSupport" == action) {
            SupportModel.getInstance().setLastRefresh(key, isRefresh);
        }
    }

    /**
     * Update the swipe to refresh to show or hide the refresh
     *
     * @param isRefresh - Boolean
     */
    private void showSwipeRefresh(boolean isRefresh) {
        if ("getSupport" == action && SupportListFragment.key.equals(key) && SupportListFragment.isVisible) {
            // The layout may not exist yet, so the spinner change is skipped when it is null.
            if (SupportListFragment.mSwipeRefreshLayout != null) {
                SupportListFragment.mSwipeRefreshLayout.setRefreshing(isRefresh);
            }
        }
    }

    // --------------------------- SETTERS ------------------------------------//
    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        // Read at the next executeTask, both to bypass the staleness check and to set showError.
        this.forceRefresh = forceRefresh;
    }

    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }
}
