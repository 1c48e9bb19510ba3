/*
 * Fetches the summary list for one key from a remote method and keeps the cache and the list
 * screen in step with it. executeTask calls the server only when no request for the key is marked
 * in flight, and the last update is old enough or a refresh is forced. It then marks the key. Each
 * finish callback turns off the spinner, clears the mark and saves the model, and a successful
 * response is also parsed, stored and shown. setKey must be called before executeTask. Screen
 * updates happen only while SummaryListFragment is visible and shows the same key.
 */
package com.melralor.mooestroevora.summary;

import android.content.Context;
import android.util.Log;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.summary.model.SummaryModel;
import com.melralor.mooestroevora.summary.model.SummaryVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummaryTask extends MelralorTask {


    private boolean forceRefresh;
    private String key;

    public SummaryTask(Context context) {
        super(context);
    }


    @Override
    public boolean executeTask(String action, String remoteMethodName, HashMap<String, Object> params){

        // A true flag means an earlier task for this key is still running, so this one only shows
        // the spinner and does not call the server again.
        boolean isRefresh = SummaryModel.getInstance().getLastRefresh(key);

        this.showError = forceRefresh;
        this.forceToResponse = true;

        if (isRefresh)
            showSwipeRefresh(true);

        else if (isTimeToRefresh(SummaryModel.getInstance().getLastUpdate(key)) || forceRefresh) {

            // The flag is set only when callMashup reports the request as started; otherwise the
            // spinner is turned off at once.
            if (callMashup(remoteMethodName, params)){
                showSwipeRefresh(true);
                updateIsRefresh(true);
            }

            else
                showSwipeRefresh(false);
        }

        // Returns false whichever branch ran.
        return false;
    }


    @Override
    public void mashupFinishedWithResponse(Object mashupResponse) throws MelralorException
    {

        super.mashupFinishedWithResponse(mashupResponse);
        showSwipeRefresh(false);

        if (response != null){


            try {
                JSONObject summaryResponseJObj = response.getJSONObject(SummaryConstants.RESPONSE_SUMMARY);

                if (summaryResponseJObj != null) {
                    JSONArray summaryJArray;

                    // The status decides the outcome: "OK" replaces the list, "NOK" shows the
                    // server's message or the default error, and any other value shows the default
                    // error.
                    switch (summaryResponseJObj.getString("status")) {

                        case "OK": {

                            // A missing "summary" array gives an empty list, which still replaces
                            // the cached one.
                            summaryJArray = summaryResponseJObj.has("summary") ? summaryResponseJObj
                                    .getJSONArray("summary") : null;
                            List<SummaryVO> summaryList = getListSummary(summaryJArray);

                            Log.d(" bjcdlwndq", "knkvcdnwfn vjdsnblv " + summaryList.size());

                            // The static key must be non-null here; the screen is updated only if
                            // it is visible and shows this task's key.
                            if (SummaryListFragment.key.equals(key) && SummaryListFragment.isVisible) {
                                Log.d(" bjcdlwndq", "knkvcdnwfn" + summaryList.size());
                                SummaryListFragment.mAdapter.clear();
                                for (SummaryVO summary : summaryList)
                                    SummaryListFragment.mAdapter.add(summary);
                                SummaryListFragment.mAdapter.notifyDataSetChanged();
                            }

                            // Stored and saved whether or not the screen was updated, so onResume
                            // or a later open shows the new list.
                            SummaryModel.getInstance().setSummaryList(key, summaryList);
                            SummaryModel.getInstance().persistData();

                        }
                        break;

                        case "NOK": {

                            String errorMessage = JsonParser.getString(summaryResponseJObj, "message", getContext().getString(R.string.defaultError));
                            showToast(errorMessage);

                        }
                        break;

                        default:
                            showToast(getContext().getString(R.string.defaultError));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs for OK, NOK, JSON failures and a null response alike, so a later request is not
        // blocked by the in-flight mark.
        SummaryModel.getInstance().setLastRefresh(key, false);
        SummaryModel.getInstance().persistData();
        updateLastUpdate();
    }


    @Override
    public void mashupFinishedWithError(Object mashupResponse) throws MelralorException {

        super.mashupFinishedWithError(mashupResponse);
        showSwipeRefresh(false);
        // Cleared on failure as well, otherwise the in-flight mark would block every later request
        // for this key.
        SummaryModel.getInstance().setLastRefresh(key, false);
        SummaryModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object mashupResponse) throws MelralorException {

        super.mashupNetworkError(mashupResponse);
        showSwipeRefresh(false);
        SummaryModel.getInstance().setLastRefresh(key, false);
        SummaryModel.getInstance().persistData();
    }


    /**
     * Maps each array element to a SummaryVO. "text2" becomes the title and "text" the
     * description, while type, date-time and duration are read under their own names, each
     * defaulting to an empty string. A null array gives an empty list. An element that cannot be
     * read as an object is logged, and its fields are then read with summaryJObj left null. Also
     * updates the empty-list view for the result size, before the caller fills the adapter.
     */
    private ArrayList<SummaryVO> getListSummary(JSONArray summaryJArray) {

        ArrayList<SummaryVO> summaryList = new ArrayList<SummaryVO>();

        if (summaryJArray != null) {

            for (int i = 0; i < summaryJArray.length(); i++)
            {

                JSONObject summaryJObj = null;
                try {
                    summaryJObj = summaryJArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SummaryVO summaryVO = new SummaryVO();

                summaryVO.setTitle(JsonParser.getString(summaryJObj, "text2", ""));
                summaryVO.setDatetime(JsonParser.getString(summaryJObj, "dateTime", ""));
                summaryVO.setDuration(JsonParser.getString(summaryJObj, "duration", ""));
                summaryVO.setType(JsonParser.getString(summaryJObj, "type", ""));
                summaryVO.setDescription(JsonParser.getString(summaryJObj, "text", ""));

                summaryList.add(summaryVO);

            }
        }

        updateVisibilityList(summaryList.size());

        return summaryList;
    }


    private void updateLastUpdate(){

        if (SummaryListFragment.key.equals(key) && SummaryListFragment.isVisible)
            FragmentMelralor.updateLastUpdate(SummaryModel.getInstance().getLastUpdate(key), SummaryListFragment.activity);
    }

    private void updateVisibilityList(int resultItems){

        if (SummaryListFragment.key.equals(key) && SummaryListFragment.isVisible)
            FragmentMelralor.setVisibilityEmptyList(SummaryListFragment.mEmptyList, resultItems);
    }

    private void showSwipeRefresh(boolean status){

        if (SummaryListFragment.key.equals(key) && SummaryListFragment.isVisible){

            // The layout is null after the fragment's onDestroyView, so it is checked separately.
            if (SummaryListFragment.mSwipeRefreshLayout != null)
                SummaryListFragment.mSwipeRefreshLayout.setRefreshing(status);
        }
    }

    private void updateIsRefresh(boolean isRefresh) {
        SummaryModel.getInstance().setLastRefresh(key, isRefresh);
    }


    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
