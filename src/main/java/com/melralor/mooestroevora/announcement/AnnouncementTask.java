/*
 * Runs the announcement mashup calls and sends each result to the announcement screens and to the
 * announcement model singletons. A caller first sets the key, the force flag and the host
 * fragment, then calls executeTask, which stores the action and starts the call. The response,
 * error and network-error callbacks later branch on that stored action. The two list actions parse
 * the returned array into value objects, fill the visible list adapter (or mark it for a later
 * update) and persist the list. The two post actions close the host activity or clear its back
 * stack on success. Both list actions keep a per-key refresh-pending flag in the model: it is set
 * when a call starts and cleared in every callback path that reaches it.
 */
package com.melralor.mooestroevora.announcement;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.announcement.model.AnnouncementGenModel;
import com.melralor.mooestroevora.announcement.model.AnnouncementGenVO;
import com.melralor.mooestroevora.announcement.model.AnnouncementModel;
import com.melralor.mooestroevora.announcement.model.AnnouncementVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementTask extends MelralorTask 
{
    /**
     * Host fragment used only by the post actions to reach their activity; it is dereferenced on
     * an OK response, so setFragment must run before those calls.
     */
    private Fragment fragment; 
    /**
     * Selects the list inside both models and is compared with the fragments' static key to decide
     * whether the on-screen list shows this data.
     */
    private String key;
    /**
     * Stored by executeTask so the asynchronous callbacks can tell which request they are
     * finishing.
     */
    private String action;
    /**
     * Skips the staleness check for the list actions and also sets the inherited showError flag.
     */
    private boolean forceRefresh;

    public AnnouncementTask(Context c)
    {
        super(c);
    }

    /**
     * Starts the mashup for one of four actions, or shows the spinner for a fetch that is already
     * pending; it returns false in every branch, and an unknown action does nothing.
     */
    @Override
    public boolean executeTask(String action, String api, HashMap<String, Object> params)
    {
        this.action = action;
        // Errors are reported only when the caller forced the refresh; new_ann_course sets the
        // flag back to true once its call starts.
        showError = forceRefresh;

        switch (action)
        {
            case "get_ann_list":
                Date date = AnnouncementModel.getInstance().getLastUpdate(key);
                boolean isSwipeRefreshForce = AnnouncementModel.getInstance().getLastRefresh(key); 
                if(isSwipeRefreshForce){
                    showSwipeRefresh(true);
                }else if (isTimeToRefresh(date) || forceRefresh)
                {
                    // The spinner follows what callMashup returns: it is shown and the pending
                    // flag is set on true, and it is hidden on false so a call that never started
                    // leaves no spinner running.
                    if (callMashup(api, params))
                    {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    }else{
                        showSwipeRefresh(false);
                    }
                }
            break;
            case "get_gen_ann_list":
                // Same decision as the announcement list, but the timestamps and pending flag come
                // from the general model.
                Date date2 = AnnouncementGenModel.getInstance().getLastUpdate(key);
                boolean isSwipeGenRefreshForce = AnnouncementGenModel.getInstance().getLastRefresh(key); 
                if(isSwipeGenRefreshForce){
                    showSwipeRefresh(true);
                }else if (isTimeToRefresh(date2) || forceRefresh)
                {
                    if (callMashup(api, params))
                    {
                        showSwipeRefresh(true);
                        updateIsRefreshGen(true);
                    }else{
                        showSwipeRefresh(false);
                    }
                }
            break;

            case "new_ann_dash":
        
                // A post to the dashboard has no staleness or pending check; forceToResponse is an
                // inherited flag set only once the call has started.
                if (callMashup(api, params))
                {
                    Log.d("====qwerty===", "===qwertyNEW_ANN_DASH");
                    forceToResponse = true;
                    showProgressBar();
                }
            
            break;

            // A post for a course always reports errors, whatever forceRefresh was, and shows the
            // shared progress dialog.
            case "new_ann_course":
            if (callMashup(api, params))
            {
                showError = true;
                showProgressBar();
            }
            break;
        }
        return false;
    }

    /**
     * When the inherited response is null after the super call, nothing below runs, so the list
     * spinner and pending flag keep their current values.
     */
    @Override
    public void mashupFinishedWithResponse(Object mashupResponse) throws MelralorException
    {
        super.mashupFinishedWithResponse(mashupResponse);

        if (response != null)
        {
            switch (action)
            {
                case "get_ann_list":
                   

                try{

                        // Expected shape is annListResponse holding status, an optional annList
                        // array and a message for NOK; statusList starts as ERR so a missing
                        // status ends in the default toast.
                        JSONObject objectAnnouncement = response.getJSONObject("annListResponse");
                        JSONArray messagesList = null;
                        String statusList = "ERR";
                        if (objectAnnouncement != null)
                        {
                            // Without annList, messagesList stays null and an OK status produces
                            // an empty list, which clears the adapter and shows the empty view.
                            if (objectAnnouncement.has("annList"))
                            {
                                messagesList = objectAnnouncement.getJSONArray("annList");
                            }

                            statusList = objectAnnouncement.getString("status");
                        }

                        switch (statusList)
                        {
                            case "OK":
                                List<AnnouncementVO> dataList = getListAnnouncement(messagesList);

                                // The adapter is refilled only when the list fragment is visible
                                // and shows this key; otherwise updateAdapter is set and the data
                                // waits in the model.
                                if (AnnouncementListFragment.key.equals(key) && AnnouncementListFragment.isVisible)
                                {
                                    AnnouncementListFragment.mAdapter.clear();
                                    for (AnnouncementVO object : dataList)
                                    {
                                        AnnouncementListFragment.mAdapter.add(object);
                                    }

                                    // Receives the item count so the empty-list view can depend on
                                    // it, for example a count of 0 for an empty annList.
                                    FragmentMelralor.setVisibilityEmptyList(AnnouncementListFragment.mEmptyList, dataList.size());
                                } else {
                                    AnnouncementListFragment.updateAdapter = true;
                                }

                                // Persisted whether or not the list was on screen, so a hidden
                                // fragment can pick the data up later.
                                persistData(dataList);
                            break;

                            case "NOK":
                                showToast(objectAnnouncement.getString("message"));
                            break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                            break;
                        }
                }catch(JSONException ex){
                        ex.printStackTrace();
                }

                // Runs for every status and for parse errors: it hides the spinner and clears and
                // saves the pending flag so the next executeTask may fetch again, then updates the
                // timestamp label.
                showSwipeRefresh(false);
                AnnouncementModel.getInstance().setLastRefresh(key, false);
                AnnouncementModel.getInstance().persistData();
                updateLastUpdate();
            break;
                // Mirrors the announcement list branch, but uses the general fragment, the general
                // model and the general value objects.
                case "get_gen_ann_list":
                   

                try{

                        JSONObject objectAnnouncement = response.getJSONObject("annListResponse");
                        JSONArray messagesList = null;
                        String statusList = "ERR";
                        if (objectAnnouncement != null)
                        {
                            if (objectAnnouncement.has("annList"))
                            {
                                messagesList = objectAnnouncement.getJSONArray("annList");
                            }

                            statusList = objectAnnouncement.getString("status");
                        }

                        switch (statusList)
                        {
                            case "OK":
                                List<AnnouncementGenVO> dataList = getGenListAnnouncement(messagesList);

                                if (AnnouncementGenListFragment.key.equals(key) && AnnouncementGenListFragment.isVisible)
                                {
                                    AnnouncementGenListFragment.mAdapter.clear();
                                    for (AnnouncementGenVO object : dataList)
                                    {
                                        AnnouncementGenListFragment.mAdapter.add(object);
                                    }

                                    FragmentMelralor.setVisibilityEmptyList(AnnouncementGenListFragment.mEmptyList, dataList.size());
                                } else {
                                    AnnouncementGenListFragment.updateAdapter = true;
                                }

                                persistDataGeneral(dataList);
                            break;

                            case "NOK":
                                showToast(objectAnnouncement.getString("message"));
                            break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                            break;
                        }
                }catch(JSONException ex){
                        ex.printStackTrace();
                }

                showSwipeRefresh(false);
                // Clears the general pending flag; if it stayed set, every later get_gen_ann_list
                // would only show the spinner.
                AnnouncementGenModel.getInstance().setLastRefresh(key, false);
                AnnouncementGenModel.getInstance().persistData();
                updateLastUpdateGen();
            break;
                // The shared progress dialog is dismissed before parsing, so it closes even when
                // the JSON cannot be read.
                case "new_ann_dash":
            	
				hideProgressBar();
				Log.d("===123456==", "==123456===");
			    try{

                       JSONObject objectAnnouncement = response.getJSONObject("annResponse");
                       String statusList = "ERR";
						
                        if (objectAnnouncement != null)
                        {
                            statusList = objectAnnouncement.getString("status");
                        }

                        switch (statusList)
                        {
                            case "OK":

								// On success, notifications are resynced and the announcement list
								// is flagged to reload, then the host activity returns result code
								// 200 and finishes.
								NotificationCore.syncNotifications(true);
								AnnouncementListFragment.forceToRefresh = true;
								Intent intent = new Intent();
								fragment.getActivity().setResult(200, intent);
								fragment.getActivity().finish();
                            break;

                            case "NOK":
                               // A NOK without a message shows the default error text instead.
                               showAlert(JsonParser.getString(objectAnnouncement, "message", getContext().getString(R.string.defaultError)));
                            break;

                            default:
                                showAlert(getContext().getString(R.string.defaultError));
                            break;
                        }
                }catch(JSONException ex){
                        ex.printStackTrace();
                }

				
            break;
            // Same status handling as new_ann_dash, but success leaves the activity open and
            // returns to the root of its fragment back stack.
            case "new_ann_course":
            	
				hideProgressBar();
			    try{

                       JSONObject objectAnnouncement = response.getJSONObject("annResponse");
                       String statusList = "ERR";
                        if (objectAnnouncement != null)
                        {
                            statusList = objectAnnouncement.getString("status");
                        }

                        switch (statusList)
                        {
                            case "OK":
				
				NotificationCore.syncNotifications(true);
				Log.d("======NEW_ANN_COURSE==", "==NEW_ANN_COURSE===");
				AnnouncementListFragment.forceToRefresh = true;
				// A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack,
				// not only the top one.
				fragment.getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            break;

                            case "NOK":
                               showAlert(JsonParser.getString(objectAnnouncement, "message", getContext().getString(R.string.defaultError)));
                            break;

                            default:
                                showAlert(getContext().getString(R.string.defaultError));
                            break;
                        }
                }catch(JSONException ex){
                        ex.printStackTrace();
                }

            break;
            }
        }
    }

    /**
     * For the list actions it does the same cleanup as a finished response, except for the
     * timestamp label; for the post actions it only dismisses the dialog; any other action gets
     * only the super handling.
     */
    @Override
    public void mashupFinishedWithError(Object mashupError) throws MelralorException
    {
        super.mashupFinishedWithError(mashupError);

        if ("get_ann_list".equals(action))
        {
            
            showSwipeRefresh(false);
            AnnouncementModel.getInstance().setLastRefresh(key, false);
            AnnouncementModel.getInstance().persistData();
        }else if ("get_gen_ann_list".equals(action))
        {
            showSwipeRefresh(false);
            AnnouncementGenModel.getInstance().setLastRefresh(key, false);
            AnnouncementGenModel.getInstance().persistData();
        }else if("new_ann_dash".equals(action) || "new_ann_course".equals(action))
        {
            
            hideProgressBar();
        }


    }

    /**
     * Handles a network failure with the same steps as mashupFinishedWithError, so a list fetch
     * never stays marked as pending.
     */
    @Override
    public void mashupNetworkError(Object mashupNetworkError) throws MelralorException
    {
        super.mashupNetworkError(mashupNetworkError);

        if ("get_ann_list".equals(action))
        {
            showSwipeRefresh(false);
            AnnouncementModel.getInstance().setLastRefresh(key, false);
            AnnouncementModel.getInstance().persistData();
        }else if ("get_gen_ann_list".equals(action))
        {
            showSwipeRefresh(false);
            AnnouncementGenModel.getInstance().setLastRefresh(key, false);
            AnnouncementGenModel.getInstance().persistData();
        }else if("new_ann_dash".equals(action) || "new_ann_course".equals(action))
        {
            
            hideProgressBar();
        }
    }

    /**
     * Builds one AnnouncementVO per array index; a null or empty array gives an empty list rather
     * than null.
     */
    private List<AnnouncementVO> getListAnnouncement(JSONArray messagesList)
    {
        List<AnnouncementVO> listMessage = new ArrayList<>();

        if (messagesList != null && messagesList.length() > 0)
        {
            for (int i = 0; i < messagesList.length(); i++)
            {
                AnnouncementVO message = new AnnouncementVO();
                JSONObject item = null;
                // If an element is not an object, the exception is printed and item stays null;
                // that null is then passed to JsonParser.getString as it is.
                try
                {
                    item = messagesList.getJSONObject(i);


                }
                catch(JSONException jsonexcept)
                {
                    jsonexcept.printStackTrace();
                }
                
                // Each field falls back to an empty string when its key is missing.
                message.setId(JsonParser.getString(item, "discussion_id", ""));
                message.setTitle(JsonParser.getString(item, "discussion_title", ""));
                message.setDescription(JsonParser.getString(item, "discussion_message", ""));
                message.setDate(JsonParser.getString(item, "discussion_str_date", ""));
                message.setCode(JsonParser.getString(item, "courseCodeDisplay", ""));
                message.setReference(JsonParser.getString(item, "course_name", ""));
                
                listMessage.add(message);
            }
        }

        return listMessage;
    }

    /**
     * General variant of the parser: it reads the extra keys title, integerDate and pubDate, and
     * the date field comes from integerDate while discussion_str_date goes into its own field.
     */
    private List<AnnouncementGenVO> getGenListAnnouncement(JSONArray messagesList)
    {
        List<AnnouncementGenVO> listMessage = new ArrayList<>();
        
        if (messagesList != null && messagesList.length() > 0)
        {
            for (int i = 0; i < messagesList.length(); i++)
            {
                AnnouncementGenVO message = new AnnouncementGenVO();
                JSONObject item = null;
                try
                {
                    item = messagesList.getJSONObject(i);


                }
                catch(JSONException jsonexcept)
                {
                    jsonexcept.printStackTrace();
                }
                message.setId(JsonParser.getString(item, "discussion_id", ""));
                message.setTitle(JsonParser.getString(item, "title", ""));
                message.setDistitle(JsonParser.getString(item, "discussion_title", ""));
                message.setDescription(JsonParser.getString(item, "discussion_message", ""));
                message.setDate(JsonParser.getString(item, "integerDate", ""));
                message.setPubdate(JsonParser.getString(item, "pubDate", ""));
                message.setCode(JsonParser.getString(item, "courseCodeDisplay", ""));
                message.setReference(JsonParser.getString(item, "course_name", ""));
                message.setDiscussion_str_date(JsonParser.getString(item, "discussion_str_date", ""));
                message.setReference(JsonParser.getString(item, "course_name", ""));
                
                listMessage.add(message);
            }
        }

        return listMessage;
    }

    /**
     * Stores the list under the current key, then writes the whole model; the setter must run
     * first or the old list would be saved.
     */
    private void persistData(List<AnnouncementVO> dataList)
    {
        AnnouncementModel.getInstance().setAnnList(key, dataList);
        AnnouncementModel.getInstance().persistData();
    }

    /**
     * Same as persistData, but for the general model and its list setter.
     */
    private void persistDataGeneral(List<AnnouncementGenVO> dataList)
    {
        AnnouncementGenModel.getInstance().setGenAnnList(key, dataList);
        AnnouncementGenModel.getInstance().persistData();
    }

    /**
     * Updates the last-update label only when the visible list fragment shows this key, using the
     * timestamp the model holds after persisting.
     */
    private void updateLastUpdate()
    {
        if (AnnouncementListFragment.key.equals(key) && AnnouncementListFragment.isVisible)
        {
            FragmentMelralor.updateLastUpdate(AnnouncementModel.getInstance().getLastUpdate(key), AnnouncementListFragment.activity);
        }
    }

     /**
      * General-list counterpart of updateLastUpdate, using the general fragment and the general
      * model.
      */
     private void updateLastUpdateGen()
    {
        if (AnnouncementGenListFragment.key.equals(key) && AnnouncementGenListFragment.isVisible)
        {
            FragmentMelralor.updateLastUpdate(AnnouncementGenModel.getInstance().getLastUpdate(key), AnnouncementGenListFragment.activity);
        }
    }

    /**
     * Sets or clears the pending-fetch flag for this key in memory only; the callbacks persist the
     * model after clearing it.
     */
    private void updateIsRefresh(boolean force)
    {
       AnnouncementModel.getInstance().setLastRefresh(key,force); 
    }
    private void updateIsRefreshGen(boolean force)
    {
       AnnouncementGenModel.getInstance().setLastRefresh(key,force); 
    }

    /**
     * Changes the spinner on both list fragments. A visible fragment changes only when its key
     * matches; a hidden one changes whatever its key. Example: with key A, a visible list showing
     * B is left alone, while a hidden general list with a layout is set.
     */
    private void showSwipeRefresh(boolean show)
    {
        if (AnnouncementListFragment.isVisible)
        {
            if (AnnouncementListFragment.key.equals(key) && AnnouncementListFragment.mSwipeRefreshLayout != null)
            {
                AnnouncementListFragment.mSwipeRefreshLayout.setRefreshing(show);
            }
        } else {
            if (AnnouncementListFragment.mSwipeRefreshLayout != null)
            {
                AnnouncementListFragment.mSwipeRefreshLayout.setRefreshing(show);
            }
        }

        if (AnnouncementGenListFragment.isVisible)
        {
            if (AnnouncementGenListFragment.key.equals(key) && AnnouncementGenListFragment.mSwipeRefreshLayout != null)
            {
                AnnouncementGenListFragment.mSwipeRefreshLayout.setRefreshing(show);
            }
        } else {
            if (AnnouncementGenListFragment.mSwipeRefreshLayout != null)
            {
                AnnouncementGenListFragment.mSwipeRefreshLayout.setRefreshing(show);
            }
        }


    }
   
    /**
     * Uses the static dialog of AnnouncementNewFragment, so that dialog must exist before a post
     * action runs.
     */
    private void showProgressBar() {
		AnnouncementNewFragment.mProgressDialog.show();
	}

	private void hideProgressBar() {
		AnnouncementNewFragment.mProgressDialog.dismiss();
	}
    /**
     * Reuses one static alert and replaces its message on every call.
     */
    private void showAlert(String msg) {
		AnnouncementNewFragment.alert.setMessage(msg);
		AnnouncementNewFragment.alert.show();
	}
    public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}
    /**
     * Must be set before executeTask, because almost every branch and callback reads key.
     */
    public void setKey(String key)
    {
        this.key = key;

    }
    /**
     * Read only by executeTask, so changing it after the call has started has no effect on that
     * call.
     */
    public void setForceRefresh(boolean forceRefresh)
    {
        this.forceRefresh = forceRefresh;
    }
}
