/*
 * Runs three remote calls for one ubike key: fetching its info, fetching its incident list, and
 * creating a request. Each response becomes stored model data and UI updates. executeTask records
 * the action, decides whether to call, and starts a progress indicator. The mashup callbacks later
 * read that same action field to route the response or error and to stop the indicator that was
 * started. Info and request calls use the injected ProgressDialog, and incident calls use the
 * static swipe layout and list adapter of UbikeIncidentListFragment. Results go into the
 * UbikeModel and UbikeIncidentModel singletons, keyed by key and saved through their persistData.
 */
package com.melralor.mooestroevora.ubike;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.ubike.model.IncidentVO;
import com.melralor.mooestroevora.ubike.model.UbikeIncidentModel;
import com.melralor.mooestroevora.ubike.model.UbikeInfoVO;
import com.melralor.mooestroevora.ubike.model.UbikeModel;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers set key and the progress dialog, and for request creation the fragment, before
 * executeTask runs; only forceToRefresh has a default.
 */
public class UbikeTask extends MelralorTask {

    /**
     * Selects the entry in both models; every model read and write and the extras sent to
     * UbikeActivity use it.
     */
    private String key;
    /**
     * Set by executeTask and read by every callback, so an instance routes a response by the last
     * action it executed.
     */
    private String action;
    private ProgressDialog mProgressDialog;
    /**
     * When true, info and incident calls skip the isTimeToRefresh check; request creation never
     * checks it.
     */
    private boolean forceToRefresh = false;

    /**
     * Read only by the request success dialog, to reach the activity whose back stack is popped.
     */
    Fragment fragment;

    public UbikeTask(Context ctx){
        super(ctx);
    }
    
    /**
     * Always returns false. Both last-update dates are read before the switch for every action.
     * For a key not seen before, this creates default entries in both models dated new Date(0),
     * and that date is what isTimeToRefresh receives. Creating the entry is also what lets
     * updateIsRefresh find one later.
     */
    @Override
    public boolean executeTask(String actionTask, String mashupName, HashMap<String, Object> param) {
        action = actionTask;
        showError = true;
        Date infoLastUpdate = UbikeModel.getInstance().getLastUpdate(key);
        Date incidentLastUpdate = UbikeIncidentModel.getInstance().getLastUpdate(key);
        switch (actionTask) {
            case "UBIKE_GETINFO_CONSTANT":
                // The dialog is shown only when callMashup reports that the call started;
                // otherwise it is dismissed.
                if(isTimeToRefresh(infoLastUpdate) || forceToRefresh) {
                    if(callMashup(mashupName, param)){
                        mProgressDialog.show();
                    }else{
                        mProgressDialog.dismiss();
                    }
                }
                break;
            case "UBIKE_GETINCIDENTS_CONSTANT":
                if(isTimeToRefresh(incidentLastUpdate) || forceToRefresh) {
                    if(callMashup(mashupName, param)){
                        showSwipeRefresh();
                        // Marks the key as refreshing in the incident model; the response and
                        // error callbacks clear the flag again.
                        updateIsRefresh(true);
                    } else {
                        hideSwipeRefresh();
                    }
                }
                break;
            // No freshness check, so every request goes out; nothing is shown when callMashup
            // returns false.
            case "UBIKE_CREATE_REQUEST_CONSTANT":
                if (callMashup(mashupName, param)) {
                    mProgressDialog.show();
                }
                break;
        }
        return false;
    }

    /**
     * Opens UbikeActivity with the stored info, the key and the response status as extras. On
     * "NOK" nothing new is stored first, so the info extra is whatever was saved earlier, or null
     * for a key that never had info stored.
     */
    private void loadUbikeInfo(String status) {

        Intent intent = new Intent(getContext(), UbikeActivity.class);
        intent.putExtra("com.melralor.content", UbikeModel.getInstance().getUbikeInfo(key));
        intent.putExtra("com.melralor.key", key);
        intent.putExtra("status", status);
        getContext().startActivity(intent);

    }

    /**
     * Acts only when the inherited response field is non-null, switching on the action stored by
     * executeTask. Each branch reads a status from its own wrapper object: "OK" stores data, "NOK"
     * shows the server message or the default error text, and anything else shows the default
     * error. A missing wrapper or status field throws JSONException, which is caught and only
     * printed, so no toast appears in that case.
     */
    @Override
    public void mashupFinishedWithResponse(Object content) throws MelralorException {
        super.mashupFinishedWithResponse(content);

        if(response != null) {
            switch (action) {
                case "UBIKE_GETINFO_CONSTANT":
                    // Dismissed before parsing, so it closes whatever the status turns out to be.
                    mProgressDialog.dismiss();
                    // Saves the model as it stands before this response is applied; the OK path
                    // saves again through persistData(vo).
                    UbikeModel.getInstance().persistData();
                    try {
                        JSONObject json = response.getJSONObject("ubikeInfoResponse");
                        String status = json != null ? json.getString("status") : "ERR";
                        switch (status){
                            case "OK":
                                // Stored before the activity opens so the intent carries the
                                // freshly parsed info; setUbikeInfo also stamps lastUpdate with
                                // the current time.
                                persistData(getUbikeInfo(json));
                                loadUbikeInfo(status);
                                break;
                            case "NOK":
                                showToast(JsonParser.getString(json, "message", getContext().getString(R.string.defaultError)));
                                loadUbikeInfo(status);
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case "UBIKE_GETINCIDENTS_CONSTANT":
                    UbikeIncidentModel.getInstance().persistData();
                    try {
                        JSONObject json = response.getJSONObject("ubikeIncidentResponse");
                        String status = json != null ? json.getString("status") : "ERR";
                        switch (status){
                            case "OK":
                                // An OK response without a "list" field leaves the stored list and
                                // its lastUpdate unchanged.
                                if (json.has("list")) {
                                    Log.d("key", "key " + key);
                                    List<IncidentVO> ubikeIncidentList = getIncidentList(json.getJSONArray("list"));
                                    // setIncidentList replaces the whole entry, so lastUpdate
                                    // becomes now and isRefresh becomes false.
                                    UbikeIncidentModel.getInstance().setIncidentList(key, ubikeIncidentList);
                                    // The adapter is refilled only while the list fragment reports
                                    // itself visible; otherwise the new list waits in the model.
                                    if (UbikeIncidentListFragment.isVisible) {
                                        UbikeIncidentListFragment.mAdapter.clear();
                                        for (IncidentVO incident : ubikeIncidentList) {
                                            UbikeIncidentListFragment.mAdapter.add(incident);
                                        }
                                        UbikeIncidentListFragment.mAdapter.notifyDataSetChanged();
                                    }
                                }
                                break;
                            case "NOK":
                                showToast(JsonParser.getString(json, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs after every status and after a caught JSONException, so in every case
                    // that reaches here the spinner stops, isRefresh is cleared and the model is
                    // saved.
                    hideSwipeRefresh();
                    UbikeIncidentModel.getInstance().setIsRefresh(key, false);
                    UbikeIncidentModel.getInstance().persistData();
                    // Shows the stored lastUpdate, which is the current time only if an OK list
                    // arrived above.
                    updateLastUpdate();
                    break;

                case "UBIKE_CREATE_REQUEST_CONSTANT":
                    mProgressDialog.dismiss();
                    try {
                        JSONObject json = response.getJSONObject("ubikeCreateRequestClientResponse");
                        String status = json != null ? json.getString("status") : "ERR";
                        switch (status){
                            case "OK":
                                // Dated as never loaded, so the history reloads when it next opens.
                                UbikeIncidentModel.getInstance().setLastUpdate(key, new Date(0));
                                // The alert cannot be cancelled. Its one button closes it and pops
                                // the back stack of the fragment's activity, so setFragment needs
                                // a fragment that is still attached.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                // If the response has no message, the default error text is the
                                // dialog message even on success.
                                builder.setMessage(JsonParser.getString(json, "message", getContext().getString(R.string.defaultError))).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        getFragment().getActivity().getSupportFragmentManager().popBackStack();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                                break;
                            case "NOK":
                                showToast(JsonParser.getString(json, "message", getContext().getString(R.string.defaultError)));
                                break;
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

    /**
     * Reads a static field of UbikeIncidentListFragment; once the list's view is destroyed it is null
     * and there is no spinner to stop.
     */
    private void hideSwipeRefresh() {
        if (UbikeIncidentListFragment.mSwipeRefreshLayout != null) {
            UbikeIncidentListFragment.mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Needs UbikeIncidentListFragment.mSwipeRefreshLayout to be set when an incident call starts.
     */
    private void showSwipeRefresh() {
        UbikeIncidentListFragment.mSwipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Pushes the date only when the list fragment has an activity and is visible; the date is read
     * from the model after any update above.
     */
    private void updateLastUpdate() {
        if (UbikeIncidentListFragment.activity != null) {
            if (UbikeIncidentListFragment.isVisible) {
                FragmentMelralor.updateLastUpdate(UbikeIncidentModel.getInstance().getLastUpdate(key), UbikeIncidentListFragment.activity);
            }
        }
    }

    @Override
    public void mashupFinishedWithError(Object erro) throws MelralorException {
        super.mashupFinishedWithError(erro);
        // Only the two actions that show the progress dialog dismiss it here. The incidents action
        // stops the swipe indicator and clears isRefresh instead.
        if ("UBIKE_GETINFO_CONSTANT".equals(action) || "UBIKE_CREATE_REQUEST_CONSTANT".equals(action)) {
            mProgressDialog.dismiss();
        } else if ("UBIKE_GETINCIDENTS_CONSTANT".equals(action)) {
            hideSwipeRefresh();
            updateIsRefresh(false);
        }
    }

    /**
     * Same routing as mashupFinishedWithError, applied to network failures.
     */
    @Override
    public void mashupNetworkError(Object erro) throws MelralorException {
        super.mashupNetworkError(erro);
        if ("UBIKE_GETINFO_CONSTANT".equals(action) || "UBIKE_CREATE_REQUEST_CONSTANT".equals(action)) {
            mProgressDialog.dismiss();
        } else if ("UBIKE_GETINCIDENTS_CONSTANT".equals(action)) {
            hideSwipeRefresh();
            updateIsRefresh(false);
        }
    }

    /**
     * Builds one IncidentVO per array element, reading any missing field as an empty string; a
     * null or empty array gives an empty list. The count goes to updateVisibilityList before
     * returning, so an empty "list" array sends 0. An element that is not an object throws
     * JSONException, which the caller catches.
     */
    private List<IncidentVO> getIncidentList(JSONArray incidentJson) throws JSONException {
        List<IncidentVO> incidents = new ArrayList<>();

        if (incidentJson != null && incidentJson.length() > 0) {
            for (int i = 0; i < incidentJson.length(); i++) {
                IncidentVO incidentVO = new IncidentVO();
                JSONObject jsonObject = incidentJson.getJSONObject(i);
                incidentVO.setIncidentDate(JsonParser.getString(jsonObject, "incidentDate", ""));
                incidentVO.setIncidentDescription(JsonParser.getString(jsonObject, "incidentDescription", ""));
                incidentVO.setIncidentStatus(JsonParser.getString(jsonObject, "incidentStatus", ""));
                incidentVO.setId(JsonParser.getString(jsonObject, "id", ""));

                incidents.add(incidentVO);

            }
        }

        updateVisibilityList(incidents.size());

        return incidents;
    }

    /**
     * Has an effect only while the list fragment is visible; it passes the static empty-list view
     * and the count.
     */
    private void updateVisibilityList(int size) {
        if (UbikeIncidentListFragment.isVisible) {
            UbikeIncidentListFragment.setVisibilityEmptyList(UbikeIncidentListFragment.mEmptyList, size);
        }
    }

    /**
     * Needs an entry for key; the getLastUpdate calls in executeTask create one before this runs.
     */
    private void updateIsRefresh(boolean isRefresh) {
        UbikeIncidentModel.getInstance().setIsRefresh(key, isRefresh);
    }

    /**
     * Copies eleven string fields from the same object that carries the response status, so stored
     * info holds "OK" as its status. Missing fields become empty strings, and a null object gives
     * a VO whose fields are all null.
     */
    private UbikeInfoVO getUbikeInfo(JSONObject ubikeInfoJson){
        UbikeInfoVO ubikeInfo = new UbikeInfoVO();

        if (ubikeInfoJson != null) {
            ubikeInfo.setBikeType(JsonParser.getString(ubikeInfoJson, "bikeType", ""));
            ubikeInfo.setMessage(JsonParser.getString(ubikeInfoJson, "message", ""));
            ubikeInfo.setStartDate(JsonParser.getString(ubikeInfoJson, "startDate", ""));
            ubikeInfo.setStatus(JsonParser.getString(ubikeInfoJson, "status", ""));
            ubikeInfo.setEndDate(JsonParser.getString(ubikeInfoJson, "endDate", ""));
            ubikeInfo.setYear(JsonParser.getString(ubikeInfoJson, "year", ""));
            ubikeInfo.setAndroidAppURL(JsonParser.getString(ubikeInfoJson, "androidAppURL", ""));
            ubikeInfo.setPackageNameApp(JsonParser.getString(ubikeInfoJson, "packageNameApp", ""));
            ubikeInfo.setName(JsonParser.getString(ubikeInfoJson, "name", ""));
            ubikeInfo.setAppPrefix(JsonParser.getString(ubikeInfoJson, "appPrefix", ""));
            ubikeInfo.setiOSAppURL(JsonParser.getString(ubikeInfoJson, "iOSAppURL", ""));
        }

        return ubikeInfo;
    }

    /**
     * Replaces the key's entry and writes the whole model to disk in one step.
     */
    private void persistData(UbikeInfoVO vo) {
        UbikeModel.getInstance().setUbikeInfo(key, vo);
        UbikeModel.getInstance().persistData();
    }

    public void setKey(String key) {
        this.key = key;
    }
    
    /**
     * Needed before executeTask for the info and request actions, whose callbacks dismiss this
     * same dialog.
     */
    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    public void setForceToRefresh(boolean forceToRefresh) {
        this.forceToRefresh = forceToRefresh;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
