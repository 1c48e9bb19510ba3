/*
 * Fetches a key's finance data through a mashup call and writes the result into FinanceModel and
 * the static views of FinanceListFragment. executeTask decides whether a call is needed: if the
 * model already flags the key as refreshing, it only shows the spinner again; otherwise it calls
 * when isTimeToRefresh agrees or a refresh is forced, and flags the key. The response callback
 * parses the "finances" object, refills the shared adapter and summary fields, persists the data,
 * then clears the flag. The two error callbacks clear the flag as well. setKey and setForceRefresh
 * must be called before executeTask, because it reads both fields.
 */
package com.melralor.mooestroevora.finance;

import android.content.Context;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.finance.model.FinanceModel;
import com.melralor.mooestroevora.finance.model.FinanceVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to get the school finance
 *
 */
public class FinaceTask extends MelralorTask {

    /**
     * Kept so the callbacks know which request they answer; every UI helper below acts only for
     * GET_FINANCE.
     */
    private String action;
    /**
     * True for a pull-to-refresh, false for the automatic load when the screen opens.
     */
    private boolean forceRefresh;
    /**
     * Selects the model entry and is compared with FinanceListFragment.key, so the task only
     * touches the screen while it shows this same key.
     */
    private String key;

    public FinaceTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(String action, String operation, HashMap<String, Object> params) {

        this.action = action;
        // Only forced refreshes turn showError on, so the automatic load when the screen opens
        // leaves it off.
        this.showError = forceRefresh;

        switch (action) {
            case FinanceConstants.GET_FINANCE:

                Date lastUpdate = FinanceModel.getInstance().getLastUpdate(key);

                // A call for this key is already in flight, for example when the screen was
                // rebuilt while waiting, so no second call is made and the spinner is only shown
                // again.
                if (FinanceModel.getInstance().getLastRefresh(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    // A false result means no call was started, so the spinner is turned off and
                    // the key is not flagged.
                    if (callMashup(operation, params)) {
                        showSwipeRefresh(true);
                        // The flag is set only once a call is running; the response and both error
                        // callbacks set it back to false.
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

    @Override
    public void mashupFinishedWithResponse(Object object) throws MelralorException {
        // super handles the object first; the inherited response field read below comes from
        // there.
        super.mashupFinishedWithResponse(object);

        if (response != null) {

            switch (action) {
                case FinanceConstants.GET_FINANCE:

                    try {
                        JSONObject finances =response.getJSONObject("finances");
                        // Starts as "ERR", which falls to the default branch and shows the generic
                        // error if no finances object was read.
                        String status ="ERR";
                        JSONArray list=null;
                        HashMap<String, Object> financeData = new HashMap<>();

                        if (finances != null) {
                            // A missing "list" gives null, which getFinanceList turns into an
                            // empty list. A missing "status" makes getString throw, which skips
                            // the switch but still reaches the cleanup after the catch.
                            list= finances.optJSONArray("list");
                            status = finances.getString("status");

                            // Each summary value is stored with "-" as its default, so a missing
                            // field still shows a dash.
                            financeData.put(FinanceConstants.PAYMENT_ENTITY, JsonParser.getString(finances,
                                    FinanceConstants.PAYMENT_ENTITY, "-"));

                            financeData.put(FinanceConstants.TOTAL_TO_PAY, JsonParser.getString(finances,
                                    FinanceConstants.TOTAL_TO_PAY, "-"));

                            financeData.put(FinanceConstants.TOTAL_FEES, JsonParser.getString(finances,
                                    FinanceConstants.TOTAL_FEES, "-"));

                            financeData.put(FinanceConstants.PAYMENT_REFERENCE, JsonParser.getString(finances,
                                    FinanceConstants.PAYMENT_REFERENCE, "-"));

                            // Stored and persisted with the rest, but FinanceListFragment.setData
                            // does not display it.
                            financeData.put(FinanceConstants.ANO_LETIVO, JsonParser.getString(finances,
                                    FinanceConstants.ANO_LETIVO, "-"));

                        }

                        // "OK" replaces the list and summary, "NOK" shows the server's message or
                        // the default error, and any other status shows the default error.
                        switch (status) {

                            case "OK":
                                List<FinanceVO> itemList = getFinanceList(list);

                                // The shared adapter is emptied and refilled, then notified once
                                // after all items are added.
                                FinanceListFragment.mAdapter.clear();

                                for(FinanceVO item : itemList){
                                    FinanceListFragment.mAdapter.add(item);
                                }

                                FinanceListFragment.mAdapter.notifyDataSetChanged();
                                FinanceListFragment.setData(financeData);
                                // The screen is updated first, then the same list and summary are
                                // saved for this key.
                                persistData(itemList, financeData);
                                break;
                            case "NOK":
                                showToast(JsonParser.getString(finances,
                                        "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                    // Runs after every status and after a JSONException, so the spinner and the
                    // refresh flag are cleared whether or not parsing worked.
                    showSwipeRefresh(false);
                    FinanceModel.getInstance().setLastRefresh(key, false);
                    FinanceModel.getInstance().persistData();
                    // Shows the model's last-update date for this key, read after the data was
                    // persisted.
                    updateLastUpdate();
                    break;
            }
        }
    }

    @Override
    public void mashupFinishedWithError(Object object) throws MelralorException {
        super.mashupFinishedWithError(object);

        // Only the spinner and the refresh flag are reset; the cached list and summary are left as
        // they were.
        if (FinanceConstants.GET_FINANCE.equals(action)) {
            showSwipeRefresh(false);
            FinanceModel.getInstance().setLastRefresh(key, false);
            FinanceModel.getInstance().persistData();
        }
    }

    @Override
    public void mashupNetworkError(Object object) throws MelralorException {
        super.mashupNetworkError(object);

        // Same reset as for a server error, so a failed connection does not leave the key flagged
        // as refreshing.
        if (FinanceConstants.GET_FINANCE.equals(action)) {
            showSwipeRefresh(false);
            FinanceModel.getInstance().setLastRefresh(key, false);
            FinanceModel.getInstance().persistData();
        }
    }

    /**
     * Builds one FinanceVO per array element, mapping "dueDate" to the end date, "paymentDay" to
     * the start date and "ammount" to the fee value. A null or empty array gives an empty list.
     */
    private List<FinanceVO> getFinanceList(JSONArray list) {

        List<FinanceVO> items = new ArrayList<>();

        if (list == null || list.length() <= 0) {
            items = new ArrayList<>();
        } else {
            for (int i = 0; i < list.length(); i++) {
                FinanceVO finance = new FinanceVO();
                JSONObject obj = null;
                try {
                    obj = list.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finance.setStatus(JsonParser.getString(obj, "status", ""));
                finance.setEndDate(JsonParser.getString(obj, "dueDate", ""));
                finance.setStartDate(JsonParser.getString(obj, "paymentDay", ""));
                finance.setReference(JsonParser.getString(obj, "bankReference", ""));
                finance.setEntity(JsonParser.getString(obj, "bankEntity", ""));
                finance.setFeeValue(JsonParser.getString(obj, "ammount", ""));
                finance.setColorStatus(JsonParser.getString(obj, "colorStatus", ""));

                items.add(finance);
            }
        }

        // The empty-list view follows the parsed count: zero items shows the empty text, and one
        // or more hides it.
        updateVisibilityList(items.size());
        return items;
    }

    private void persistData(List<FinanceVO> itemList, HashMap<String, Object> financeData) {
        FinanceModel.getInstance().setFinanceList(key, itemList,financeData);
        FinanceModel.getInstance().persistData();
    }


    private void updateLastUpdate() {
        // Like the helpers below, it acts only while the fragment is visible and shows this task's
        // key, so a task that ends after the user left the screen or switched keys leaves the
        // views alone.
        if (FinanceConstants.GET_FINANCE == action) {
            if (FinanceListFragment.key.equals(key) && FinanceListFragment.isVisible) {
                FragmentMelralor.updateLastUpdate(FinanceModel.getInstance().getLastUpdate(key), FinanceListFragment.activity);
            }
        }
    }

    private void updateVisibilityList(int size) {
        if (FinanceConstants.GET_FINANCE == action) {
            if (FinanceListFragment.key.equals(key) && FinanceListFragment.isVisible) {
                FragmentMelralor.setVisibilityEmptyList(FinanceListFragment.mEmptyList, size);
            }
        }
    }

    /**
     * Writes the model flag that executeTask checks before starting a call.
     */
    private void updateIsRefresh(boolean lastRefreshValue) {
        if (FinanceConstants.GET_FINANCE == action) {
            FinanceModel.getInstance().setLastRefresh(key, lastRefreshValue);
        }
    }

    private void showSwipeRefresh(boolean showRefresh) {
        if (FinanceConstants.GET_FINANCE == action) {
            // The layout is also checked for null because onDestroyView clears it while a task may
            // still be running.
            if (FinanceListFragment.key.equals(key) && FinanceListFragment.isVisible
                    && FinanceListFragment.mSwipeRefreshLayout != null) {
                FinanceListFragment.mSwipeRefreshLayout.setRefreshing(showRefresh);
            }
        }
    }

    /**
     * Must be set before executeTask, which uses it for every model read and write.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Must be set before executeTask, which reads it both for showError and to decide on a call.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

}
