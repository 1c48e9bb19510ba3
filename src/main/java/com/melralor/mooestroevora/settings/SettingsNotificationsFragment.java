/*
 * Shows the notification categories passed in the fragment arguments as a checkable list through
 * SettingsNotificationsAdapter. The adapter writes each checkbox change onto the shared
 * SettingsNotificationVO objects, so the options-menu save reads getIsChecked straight from
 * mItems. The save builds a JSON list of the checked ids and posts it with SettingsTask, along
 * with the stored user and profile.
 */
package com.melralor.mooestroevora.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.settings.model.SettingsNotificationVO;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsNotificationsFragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "SETTINGS NOTIFICATIONS";
    private List<SettingsNotificationVO> mItems;
    /**
     * The empty-state view of this instance.
     */
    public TextView mEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_notifications_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.notif_list_title_text_view);

        // Expects the list placed under "com.melralor.content" by
        // SettingsListFragment.notificationSettings.
        mItems = (List<SettingsNotificationVO>) getArguments().get("com.melralor.content");
        // The adapter wraps the same mItems objects, so checkbox changes become visible in mItems
        // without any copying back.
        SettingsNotificationsAdapter mAdapter = new SettingsNotificationsAdapter(getActivity(),
                R.layout.settings_notifications_list_cell_item_normal_p_style1, mItems);
        ListView mList = (ListView) view.findViewById(R.id.settings_notif_list);
        mList.setAdapter(mAdapter);

        mEmpty = view.findViewById(R.id.settings_notif_list_empty);
        // The empty-state text stays visible only when the list has no entries.
        if (mItems.size() > 0)
            mEmpty.setVisibility(View.GONE);

        // Without this, onCreateOptionsMenu is not called and the save item never appears.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_settings, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Builds {"categories":[{"id":...},...]} from the checked items. For example, checked ids
        // "3" and "7" give {"categories":[{"id":"3"},{"id":"7"}]}, and with nothing checked the
        // array is empty.
        if (item.getItemId() == R.id.menu_settings_select) {
            final SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

            HashMap<String, Object> param = new HashMap<>();
            JSONArray jsonArray = new JSONArray();
            JSONObject json = new JSONObject();

            for (SettingsNotificationVO vo: mItems) {
                if (vo.getIsChecked()) {
                    JSONObject category = new JSONObject();

                    try {
                        category.put("id", vo.getNotificationId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    jsonArray.put(category);
                }
            }

            try {
                json.put("categories", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // As in the settings list, the stored "profile" value is sent under the roleId key.
            param.put("userNC", prefs.getString("userNC", ""));
            param.put("roleId", prefs.getString("profile", ""));
            param.put("itemsSel", json);

            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);

            // No fragment is set on this task because the save branch in SettingsTask only shows a
            // toast.
            SettingsTask task = new SettingsTask(getActivity(), progressDialog);
            task.executeTask("ACTION_SAVE_NOTIFICATION_PREFERENCES",
                    "notifSaveUserPreference",
                    param);
        }

        // Reached for every menu item, including after the save has been started.
        return super.onOptionsItemSelected(item);
    }
}
