/*
 * Fills four fields from the UbikeInfoVO in the arguments, sets the title and marks "ubk"
 * notifications read when the view is created. The two rows open their target screens by replacing
 * main_container with a new fragment that gets this fragment's arguments Bundle. Both replacements
 * are added to the back stack. The options menu reads the package name from the same UbikeInfoVO,
 * and getIntentForApp decides between launching that app and opening its store page. The host
 * activity is kept statically only while the view exists.
 */
package com.melralor.mooestroevora.ubike;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.ubike.model.UbikeInfoVO;

/**
 * Entry screen for ubike data. It shows the info passed as "com.melralor.content" and opens the
 * new-incident and incident-history screens. Its menu opens the external app named by that info.
 */
public class UbikeInfoFragment extends FragmentMelralor {

    public static UbikeActivity activity;
    public static ActionBar mActionBar;
    /**
     * Static, so it holds the key from whichever instance created its view last; getKey returns
     * it.
     */
    public static String key;

    private static final String SCREEN_NAME = "UBIKE INFO";

    /**
     * Read in onCreateView and read again when the menu item is chosen, so it must still be set
     * after the view exists.
     */
    UbikeInfoVO ubikeInfoVO;

    TextView year;
    TextView bikeType;
    TextView startDate;
    TextView endDate;

    LinearLayoutCompat newIncident;
    LinearLayoutCompat incidentHistory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ubike_info_layout, container, false);
        activity = (UbikeActivity) getActivity();

        Bundle args = getArguments();
        if (args != null) {
            ubikeInfoVO = (UbikeInfoVO) args.get("com.melralor.content");
            key = (String) args.get("com.melralor.key");
        }

        year = (TextView) rootView.findViewById(R.id.year);
        bikeType = (TextView) rootView.findViewById(R.id.bikeType);
        startDate = (TextView) rootView.findViewById(R.id.startDate);
        endDate = (TextView) rootView.findViewById(R.id.endDate);

        newIncident = (LinearLayoutCompat) rootView.findViewById(R.id.newIncident);
        incidentHistory = (LinearLayoutCompat) rootView.findViewById(R.id.incidentHistory);

        year.setText(ubikeInfoVO.getYear());
        bikeType.setText(ubikeInfoVO.getBikeType());
        startDate.setText(ubikeInfoVO.getStartDate());
        endDate.setText(ubikeInfoVO.getEndDate());

        activity.setTitle(getString(R.string.dash_ubike));
        activity.setSubtitle(null);

        // True, so onCreateOptionsMenu below runs and inflates menu_ubike.
        setHasOptionsMenu(true);

        newIncident.setOnClickListener(onLoadNewIncident);
        incidentHistory.setOnClickListener(onLoadIncidentHistory);

        // Mark all notifications as read
        NotificationCore.markAllRead("ubk", getActivity());

        return rootView;
    }

    /**
     * A field initializer: the anonymous class calls this fragment's getArguments and getActivity
     * only when clicked, not when the fragment is built.
     */
    private View.OnClickListener onLoadNewIncident = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The same Bundle instance is passed on, so the request screen reads the same
            // "com.melralor.content" and "com.melralor.key".
            Bundle args = getArguments();

            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            UbikeRequestFragment fragment = new UbikeRequestFragment();
            fragment.setArguments(args);

            ft.replace(R.id.main_container, fragment);
            ft.addToBackStack("newIncident");
            ft.commit();
            fm.executePendingTransactions();

        }
    };

    private View.OnClickListener onLoadIncidentHistory = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle args = getArguments();
            FragmentManager fm = getActivity().getSupportFragmentManager();

            UbikeIncidentListFragment fragment = new UbikeIncidentListFragment();
            fragment.setArguments(args);

            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.main_container, fragment);
            // The back stack entry lets Back return from the history list to this screen.
            ft.addToBackStack("IncidentList");
            ft.commit();
            // Runs the replace at once, as in the new-incident listener.
            fm.executePendingTransactions();

        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_ubike, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_ubike) {
            // The package name comes from the UbikeInfoVO read in onCreateView.
            getIntentForApp(ubikeInfoVO.getPackageNameApp());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public String getKey() {
        return key;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getIntentForApp(String packageName) {
        Intent intent;
        if (isPackageInstalled(packageName)) {
            intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                startActivity(intent);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }

        } else {
            // In the not-installed branch the outer catch also takes any failure of the https
            // fallback and only prints it, so the menu tap simply does nothing visible.
            try {
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isPackageInstalled(String packageName) {
        PackageManager pm = getActivity().getPackageManager();
        try {
            // Flags 0 request no extra data; the call is made only for whether it throws
            // NameNotFoundException.
            pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the static field does not keep this screen's activity after it is gone; the
        // next onCreateView sets it again.
        activity = null;
    }

}
