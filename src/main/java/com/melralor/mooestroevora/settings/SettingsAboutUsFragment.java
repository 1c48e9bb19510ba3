/*
 * Builds the about screen from a layout on a white background and sets the action bar title. It
 * fills a label with this app's version name, read from the package manager.
 */
package com.melralor.mooestroevora.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.mooestroevora.R;

/**
 * The "about us" screen: a fixed text about the app and the installed version.
 */
public class SettingsAboutUsFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "SETTINGS ABOUT US";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_about_us_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.settings_about_us);

        TextView version = (TextView) rootView.findViewById(R.id.settings_about_us_version);
        try {
            // Queries the app's own package with flags 0 and takes versionName, which becomes the
            // format argument of the version string resource.
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            version.setText(getString(R.string.settings_about_us_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // On NameNotFoundException the label keeps whatever text the layout gives it.
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the name is already in place when the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
