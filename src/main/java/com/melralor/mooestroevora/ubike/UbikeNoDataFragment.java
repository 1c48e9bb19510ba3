/*
 * Shows a fixed layout with no data and no options menu, used when there is nothing to display.
 * onCreateView stores the argument key in a static field and sets the title to the same string the
 * info screen uses. The static activity reference lives only while the view exists. SCREEN_NAME
 * has the same value as the info screen's.
 */
package com.melralor.mooestroevora.ubike;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.mooestroevora.R;

public class UbikeNoDataFragment extends FragmentMelralor {

    public static UbikeActivity activity;
    public static ActionBar mActionBar;
    /**
     * Static and shared by every instance; getKey returns whatever the last created view read.
     */
    public static String key;

    private static final String SCREEN_NAME = "UBIKE INFO";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ubike_nodata_layout, container, false);
        // The cast assumes the host is a UbikeActivity; any other host throws ClassCastException.
        activity = (UbikeActivity) getActivity();

        Bundle args = getArguments();
        if (args != null) {
            key = (String) args.get("com.melralor.key");
        }

        activity.setTitle(getString(R.string.dash_ubike));
        // False, so onCreateOptionsMenu below only delegates to the base class.
        setHasOptionsMenu(false);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    public String getKey() {
        return key;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the static field does not keep this screen's activity after it is gone; the
        // next onCreateView sets it again.
        activity = null;
    }
}
