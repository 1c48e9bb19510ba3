/*
 * Shows one incident read-only, with no options menu. onCreateView takes the IncidentVO and key
 * from the arguments, fills four text views from it, sets the activity title and clears the
 * subtitle. The host activity is kept in a static field while the view exists and cleared in
 * onDestroyView. The key stays in a static field, which getKey returns.
 */
package com.melralor.mooestroevora.ubike;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.ubike.model.IncidentVO;

public class UbikeIncidentDetailFragment extends FragmentMelralor {

    public static UbikeActivity activity;
    public static ActionBar mActionBar;
    /**
     * Static, so every instance shares one value; the instance whose view was created last sets
     * it.
     */
    public static String key;

    private static final String SCREEN_NAME = "UBIKE DETALHE";
    IncidentVO incidentVO;

    TextView incidentNumber;
    TextView incidentDate;
    TextView incidentStatus;
    TextView incidentDescription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place when the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ubike_incident_detail, container, false);
        // The cast assumes the host is a UbikeActivity; any other host throws ClassCastException
        // here.
        activity = (UbikeActivity) getActivity();

        Bundle args = getArguments();
        if (args != null) {
            // UbikeIncidentListFragment.onItemClick stores "incidentVO" as a Serializable in the
            // same Bundle that also carries "com.melralor.key".
            incidentVO = (IncidentVO) args.get("incidentVO");
            key = (String) args.get("com.melralor.key");
        }

        incidentNumber = (TextView) rootView.findViewById(R.id.incidentNumber);
        incidentDate = (TextView) rootView.findViewById(R.id.incidentDate);
        incidentStatus = (TextView) rootView.findViewById(R.id.incidentStatus);
        incidentDescription = (TextView) rootView.findViewById(R.id.incidentDescription);

        incidentNumber.setText(incidentVO.getId());
        incidentDate.setText(incidentVO.getIncidentDate());
        incidentStatus.setText(incidentVO.getIncidentStatus());
        incidentDescription.setText(incidentVO.getIncidentDescription());

        activity.setTitle(getString(R.string.ubikeLabel13));
        // Passing null means the detail screen shows the title with no subtitle line.
        activity.setSubtitle(null);

        // False, so this screen adds no action bar items; onCreateOptionsMenu below only delegates
        // to the base class.
        setHasOptionsMenu(false);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns the shared static key, so it can hold the value read by another instance of this
     * class.
     */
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
