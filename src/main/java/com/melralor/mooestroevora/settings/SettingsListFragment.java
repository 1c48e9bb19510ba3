/*
 * Builds the settings screen: a list of section headers and tappable entries, plus a logout
 * button. Tapping an entry does one of four things: it swaps a detail fragment into
 * R.id.main_container on the back stack, opens a web view, restarts HomeActivity to change
 * profile, or, for notifications, starts a SettingsTask. That task fetches the categories and
 * calls back notificationSettings. The static isVisible flag is set in onCreateView and onResume
 * and cleared in onPause, and it gates that callback so the transaction runs only while this
 * screen is in the foreground. SharedPreferences named after the package supply the user, profile
 * and URL data, and logout wipes them.
 */
package com.melralor.mooestroevora.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.notification.RegisterUser;
import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.home.HomeActivity;
import com.melralor.mooestroevora.settings.model.SettingsNotificationVO;
import com.melralor.mooestroevora.settings.model.SettingsVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener {
    private static final String SCREEN_NAME = "SETTINGS";
    /**
     * Filled in place by loadItems; the adapter is built on this same list instance, so the field
     * and the adapter see the same entries.
     */
    private List<SettingsVO> mItems = new ArrayList<>();
    private SettingsAdapter mAdapter;
    /**
     * Static, so one flag is shared by every instance; notificationSettings reads it when the
     * asynchronous category response arrives.
     */
    public static boolean isVisible = false;

    private View.OnClickListener logout = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAlertLogout(getString(R.string.settings_logout_alert));
        }
    };

    /**
     * Dims the pressed view to half opacity on ACTION_DOWN and restores it on ACTION_UP; returning
     * false leaves the event unconsumed, so the click listener still fires.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                v.setAlpha(0.5f);
            else if (event.getAction() == MotionEvent.ACTION_UP)
                v.setAlpha(1.0f);

            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.settings_title_text_view);

        Button logoutButton = view.findViewById(R.id.settings_logout_button);
        logoutButton.setOnClickListener(logout);

        // The touch listener relies on View.setAlpha, which exists from API level 11, so it is
        // attached only when Constants.API is above 10.
        if (Constants.API > 10)
            logoutButton.setOnTouchListener(this.onTouch);

        // loadItems clears and refills mItems and returns that same list, so the assignment keeps
        // a single shared instance.
        mItems = loadItems();
        mAdapter = new SettingsAdapter(getActivity(), mItems);
        ListView mList = view.findViewById(R.id.settings_list);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        // Lets notificationSettings run its transaction; cleared again in onPause.
        isVisible = true;

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /**
     * List order defines the positions that onItemClick resolves through mAdapter.getItem. Headers
     * are marked unavailable, so taps on them do nothing. The result has 7 entries, or 9 when the
     * stored isMultiprofile flag is true, which appends a profile header and a select-profile
     * entry.
     */
    private List<SettingsVO> loadItems() {
        // Clearing first keeps entries from doubling when the view is recreated, for example on
        // returning from the back stack.
        mItems.clear();

        SettingsVO configurationHeader = new SettingsVO();
        configurationHeader.setName(getString(R.string.settings_configuration));
        configurationHeader.setAvailable(false);
        configurationHeader.setHeader(true);
        mItems.add(configurationHeader);

        SettingsVO performanceItem = new SettingsVO();
        performanceItem.setName(getString(R.string.settings_performance));
        performanceItem.setAvailable(true);
        performanceItem.setHeader(false);
        performanceItem.setTarget(SettingsVO.TARGET.PERFORMANCE);
        mItems.add(performanceItem);

        SettingsVO notificationsItem = new SettingsVO();
        notificationsItem.setName(getString(R.string.settings_notifications));
        notificationsItem.setAvailable(true);
        notificationsItem.setHeader(false);
        notificationsItem.setTarget(SettingsVO.TARGET.NOTIFICATIONS);
        mItems.add(notificationsItem);

        SettingsVO informationHeader = new SettingsVO();
        informationHeader.setName(getString(R.string.settings_information));
        informationHeader.setAvailable(false);
        informationHeader.setHeader(true);
        mItems.add(informationHeader);

        SettingsVO aboutUsItem = new SettingsVO();
        aboutUsItem.setName(getString(R.string.settings_about_us));
        aboutUsItem.setAvailable(true);
        aboutUsItem.setHeader(false);
        aboutUsItem.setTarget(SettingsVO.TARGET.ABOUT_US);
        mItems.add(aboutUsItem);

        SettingsVO helpItem = new SettingsVO();
        helpItem.setName(getString(R.string.settings_help));
        helpItem.setAvailable(true);
        helpItem.setHeader(false);
        helpItem.setTarget(SettingsVO.TARGET.HELP);
        mItems.add(helpItem);

        SettingsVO privacyItem = new SettingsVO();
        privacyItem.setName(getString(R.string.settings_privacy));
        privacyItem.setAvailable(true);
        privacyItem.setHeader(false);
        privacyItem.setTarget(SettingsVO.TARGET.PRIVACY_NOTICE);
        mItems.add(privacyItem);

        final SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // A missing key reads as false, so the profile section appears only after something has
        // stored true here.
        boolean isMultiprofile = prefs.getBoolean("isMultiprofile", false);

        if (isMultiprofile) {
            SettingsVO profileHeader = new SettingsVO();
            profileHeader.setName(getString(R.string.settings_profile));
            profileHeader.setAvailable(false);
            profileHeader.setHeader(true);
            mItems.add(profileHeader);

            SettingsVO selectProfileItem = new SettingsVO();
            selectProfileItem.setName(getString(R.string.settings_select_profile));
            selectProfileItem.setAvailable(true);
            selectProfileItem.setHeader(false);
            selectProfileItem.setTarget(SettingsVO.TARGET.SELECT_PROFILE);
            mItems.add(selectProfileItem);
        }

        return mItems;
    }

    /**
     * Sends the stored userNC and the "profile" preference (as roleId), with an empty string for
     * any key that is missing, and the language fixed to "es". It uses a non-cancelable
     * indeterminate progress dialog. The result arrives asynchronously through SettingsTask, which
     * calls notificationSettings.
     */
    private void callNotificationMashup() {
        final SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        HashMap<String, Object> param = new HashMap<>();
        param.put("userNC", prefs.getString("userNC", ""));
        param.put("roleId", prefs.getString("profile", ""));
        param.put("lang", "es");

        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.loading));

        SettingsTask task = new SettingsTask(getActivity(), progressDialog);
        // The task casts this reference back to SettingsListFragment to deliver the categories, so
        // it must be set before executeTask.
        task.setFragment(this);

        task.executeTask("ACTION_GET_NOTIFICATION_PREFERENCES",
                ModulesModel.getInstance().getMashupName("notification", "get_categories"),
                param);
    }

    /**
     * Callback from SettingsTask. It puts the list under "com.melralor.content", the key
     * SettingsNotificationsFragment reads, and the Serializable cast relies on the list
     * implementation being serializable (SettingsTask builds an ArrayList). When isVisible is
     * false, for example because the user left before the response came, the transaction is
     * skipped and the data is dropped.
     */
    public void notificationSettings(List<SettingsNotificationVO> data) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        SettingsNotificationsFragment newFragment = new SettingsNotificationsFragment();
        Bundle extras = new Bundle();
        extras.putSerializable("com.melralor.content", (Serializable) data);
        newFragment.setArguments(extras);
        if (isVisible) {
            ft.replace(R.id.main_container, newFragment);
            ft.addToBackStack("CONFIG");
            ft.commit();
            // Runs the committed transaction now rather than on a later pass of the main loop.
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Like the about, help and notification screens, this replaces the main container and adds a
     * named back-stack entry, so Back returns to this list.
     */
    private void performanceSettings() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        SettingPerformanceFragment newFragment = new SettingPerformanceFragment();
        ft.replace(R.id.main_container, newFragment);
        ft.addToBackStack("PERFORMANCE");
        ft.commit();
        fragmentManager.executePendingTransactions();
    }

    private void aboutUsSettings() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        SettingsAboutUsFragment newFragment = new SettingsAboutUsFragment();
        ft.replace(R.id.main_container, newFragment);
        ft.addToBackStack("ABOUT");
        ft.commit();
        fragmentManager.executePendingTransactions();
    }

    private void helpSettings() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        SettingsHelpFragment newFragment = new SettingsHelpFragment();
        ft.replace(R.id.main_container, newFragment);
        ft.addToBackStack("HELP");
        ft.commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Keeps the fixed default URL unless the stored "urls" JSON has a "privacy" string. A missing
     * preference reads as "", which fails to parse, and an absent "privacy" key also throws. Both
     * cases land in the catch and leave the default.
     */
    private void privacyNoticeSettings() {
        final SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        String privacyUrl = "https://www.uevora.pt/";

        try {
            JSONObject urls = new JSONObject(prefs.getString("urls", ""));
            privacyUrl = urls.getString("privacy");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent i = new Intent(getActivity(), MelralorWebView.class);
        i.putExtra("melralor.KEY_URL", privacyUrl);
        i.putExtra("melralor.KEY_TITLE", getString(R.string.settings_privacy_title_text_view));
        i.putExtra("melralor.KEY_SCREEN_NAME", "PRIVACY");
        startActivity(i);
    }

    /**
     * No simply dismisses the dialog. Yes deregisters the user, drops the notification model for
     * the current profile, resets the preferences to the public identity, returns result 100 and
     * finishes the host activity.
     */
    private void showAlertLogout(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setNegativeButton(getString(R.string.btn_no), null);
        builder.setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

                // userNC and profile are read here, before the editor clears them.
                RegisterUser.deregisterUser(prefs.getString("userNC", null));
                NotificationCoreModel.getInstance().removeModel(prefs.getString("profile", ""));

                // delete data from local Shared Preferences
                SharedPreferences.Editor editor = prefs.edit();
                // SharedPreferences.Editor applies clear() before any puts made in the same edit,
                // so the four "public" values survive the wipe.
                editor.clear();
                editor.putString("userId", "public");
                editor.putString("roleId", "public");
                editor.putString("userNC", "public");
                editor.putString("profile", "public");
                // commit writes synchronously, so the reset values are stored before the activity
                // finishes.
                editor.commit();

                Intent intent = new Intent();

                // Result code 100 tells whoever started the host activity that a logout happened.
                getActivity().setResult(100, intent);
                getActivity().finish();
            }
        });

        builder.show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        SettingsVO item = mAdapter.getItem(i);
        // Headers are created unavailable, so only real entries reach the switch.
        if (item.isAvailable()) {
            switch (item.getTarget()) {
                case PERFORMANCE:
                    performanceSettings();
                    break;

                case NOTIFICATIONS:
                    callNotificationMashup();
                    break;

                case ABOUT_US:
                    aboutUsSettings();
                    break;

                case HELP:
                    helpSettings();
                    break;

                case PRIVACY_NOTICE:
                    privacyNoticeSettings();
                    break;

                case SELECT_PROFILE:
                    final SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // new Date(0).getTime() is 0, so the stored dateSyncNotifications timestamp is
                    // reset to the epoch before switching profile.
                    editor.putLong("dateSyncNotifications", new Date(0).getTime());
                    editor.apply();

                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.putExtra("com.melralor.loadDashboard", false);
                    intent.putExtra("changeProfile", true);
                    // Request code 200 is matched in onActivityResult.
                    startActivityForResult(intent, 200);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Fires only when a result code equals its request code. Here that means HomeActivity
        // returning 200 for request 200; any other result, for example RESULT_CANCELED (0), leaves
        // this screen as it is. The host is finished and HomeActivity is restarted with
        // FLAG_ACTIVITY_CLEAR_TOP.
        if (requestCode == resultCode) {
            Intent intent = new Intent(getActivity(), HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().finish();
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the flag after returning from a detail screen or another activity.
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so a category response arriving while the screen is paused does not start a
        // transaction.
        isVisible = false;
    }
}
