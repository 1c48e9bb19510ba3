/*
 * Runs the two notification-preference remote calls on top of MelralorTask. executeTask remembers
 * the action and calls callMashup. When the response arrives, mashupFinishedWithResponse branches
 * on that remembered action. A save shows a toast, and a get parses catNotification.list into
 * SettingsNotificationVOs and passes them to the fragment registered through setFragment.
 */
package com.melralor.mooestroevora.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.settings.model.SettingsNotificationVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsTask extends MelralorTask {
    private Fragment fragment;
    /**
     * Stored by executeTask and read in the response callback, so each instance serves one call.
     */
    private String action;

    public SettingsTask(Context context, ProgressDialog progressDialog) {
        super(context);
        // Keeps the caller's progress dialog in the inherited dialog field.
        dialog = progressDialog;
    }

    @Override
    public boolean executeTask(String action, String actionMashup, HashMap<String, Object> data) {
        this.action = action;
        showError = true;

        switch (action) {
            case "ACTION_SAVE_NOTIFICATION_PREFERENCES":
            case "ACTION_GET_NOTIFICATION_PREFERENCES":
                callMashup(actionMashup, data);
                break;

            // Unknown actions start no call, so no response callback follows for them.
            default:
                break;
        }

        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object o) throws MelralorException {
        // The superclass handles o first; the inherited response field is read afterwards, and
        // when it is null nothing is delivered.
        super.mashupFinishedWithResponse(o);

        if (response != null) {
            switch (action) {
                case "ACTION_SAVE_NOTIFICATION_PREFERENCES":
                    showToast(getContext().getString(R.string.settings_notif_save_changes));
                    break;

                case "ACTION_GET_NOTIFICATION_PREFERENCES":
                    try {
                        JSONObject jsonObj = response.getJSONObject("catNotification");
                        // org.json's getJSONObject throws when the key is absent, so a missing
                        // "catNotification" ends in the catch, not in this null check.
                        if (jsonObj != null) {
                            String status = jsonObj.getString("status");
                            JSONArray jsonArray = jsonObj.getJSONArray("list");
                            // The "list" array is read before this check, so a missing list throws
                            // even when the status is not OK; a status other than "OK" delivers
                            // nothing.
                            if ("OK".equals(status)) {
                                List<SettingsNotificationVO> notificationsVOS = getListNotificationCategories(jsonArray);

                                ((SettingsListFragment) fragment).notificationSettings(notificationsVOS);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * A null array gives an empty list. Each element maps "checked" to true only when it equals
     * "1", and a missing value counts as "0"; "name" and "id" default to "". For example,
     * {"id":"5","name":"News","checked":"1"} becomes a checked item with id "5".
     */
    private List<SettingsNotificationVO> getListNotificationCategories(JSONArray array) {
        List<SettingsNotificationVO> notificationVOList = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = array.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SettingsNotificationVO settingsNotificationVO = new SettingsNotificationVO();
                settingsNotificationVO.setIsChecked(JsonParser.getString(jsonObject, "checked", "0").equals("1"));
                settingsNotificationVO.setNotificationCategory(JsonParser.getString(jsonObject, "name", ""));
                settingsNotificationVO.setNotificationId(JsonParser.getString(jsonObject, "id", ""));

                notificationVOList.add(settingsNotificationVO);
            }
        }
        return notificationVOList;
    }

    /**
     * Must be set to a SettingsListFragment before a get action runs, because the response is
     * delivered through a cast to that type.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
