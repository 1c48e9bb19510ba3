/*
 * Lists a user's incident history for the key passed in the arguments. onCreateView shows the list
 * the UbikeIncidentModel singleton already holds for that key, builds a non-cancelable progress
 * dialog and starts a UbikeTask without a forced refresh; a swipe starts one with a forced
 * refresh. The task is handed this fragment, the dialog, the key and a parameter map carrying the
 * stored userId. Several views and the dialog are kept in static fields that are set in
 * onCreateView and cleared in onDestroyView. Tapping a row adds that IncidentVO to this fragment's
 * own arguments and opens the detail screen with that same Bundle.
 */
package com.melralor.mooestroevora.ubike;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.ubike.model.IncidentVO;
import com.melralor.mooestroevora.ubike.model.UbikeIncidentModel;

import java.util.HashMap;
import java.util.List;

public class UbikeIncidentListFragment extends FragmentMelralor implements
        SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {

    public static UbikeActivity activity;
    /**
     * Static, so executeTask reads whichever dialog onCreateView built last.
     */
    static ProgressDialog mProgressDialog;
    private String key;
    private List<IncidentVO> mItems;

    public static IncidentAdapter mAdapter;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;
    public static AlertDialog.Builder alert;
    public static boolean isRefresh;
    /**
     * True while the screen is in front: it is set in onCreateView and onResume and cleared in
     * onPause.
     */
    public static boolean isVisible;

    private static final String SCREEN_NAME = "UBIKE LIST";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ubike_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        activity = (UbikeActivity) getActivity();

        Bundle args = getArguments();
        if (args != null) {
            key = (String) args.get("com.melralor.key");
        }

        activity.setTitle(getString(R.string.ubikeLabel6));

        // This fragment is passed as the listener, so a swipe gesture reaches onRefresh.
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(rootView, R.id.ubike_container, this);
        mEmptyList = (TextView) rootView.findViewById(R.id.empty_list_empty);

        // The list reflects what the model holds for this key when the view is created. onResume
        // later reads sizes from the model again rather than from mItems.
        mItems = UbikeIncidentModel.getInstance().getIncidentList(key);

        mAdapter = new IncidentAdapter(getActivity(), mItems);
        // The empty label's visibility is chosen from the current item count, for example 0 when
        // the model has nothing for the key.
        setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView listView = (ListView) rootView.findViewById(R.id.ubike_list);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(this);

        isVisible = true;

        String confirm = getString(R.string.accept);
        String loading = getString(R.string.sending);

        // The dialog must exist before executeTask below, because that call hands the current
        // static mProgressDialog to the task; if the order were swapped the task would get null or
        // an older dialog.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(loading);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // False on first display; onRefresh passes true.
        executeTask(false);

        // This builder is only configured here. Its positive button finishes the whole host
        // activity, not just this screen, and it cannot be dismissed any other way.
        alert = new AlertDialog.Builder(getActivity());
        alert.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                getActivity().finish();
            }
        });

        alert.setCancelable(false);

        return rootView;
    }

    private void executeTask(boolean forceToRefresh) {
        UbikeTask ubikeTask = new UbikeTask(getActivity());
        ubikeTask.setKey(key);
        ubikeTask.setmProgressDialog(mProgressDialog);
        ubikeTask.setForceToRefresh(forceToRefresh);
        ubikeTask.setFragment(this);
        // The two strings name the request for UbikeTask, and the map from getParameters supplies
        // its userId.
        ubikeTask.executeTask("UBIKE_GETINCIDENTS_CONSTANT", "ubikeGetIncidentHistory", getParameters());
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<>();

        // The preferences file is named after the app's package and opened in private mode.
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // If no userId was ever stored this is null, and the null is still put into the map, since
        // HashMap accepts null values.
        String userId = prefs.getString("userId", null);

        parameters.put("userId", userId);
        return parameters;
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both values come from the model for this key, so data the task stored after onCreateView
        // is reflected when the screen resumes.
        updateLastUpdate(UbikeIncidentModel.getInstance().getLastUpdate(key), activity);
        setVisibilityEmptyList(mEmptyList, UbikeIncidentModel.getInstance().getSizeList(key));

        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        isVisible = false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // No header views are added to this ListView, so position i indexes mItems directly, the
        // same list the adapter shows.
        final IncidentVO incidentVO = mItems.get(i);
        Bundle args = getArguments();
        // This writes into this fragment's own arguments Bundle, which still carries
        // "com.melralor.key". The detail screen gets that same instance, and each tap overwrites
        // the previous "incidentVO".
        args.putSerializable("incidentVO", incidentVO);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        UbikeIncidentDetailFragment fragment = new UbikeIncidentDetailFragment();
        fragment.setArguments(args);

        ft.replace(R.id.main_container, fragment);
        // Adding to the back stack lets Back return from the detail screen to this list.
        ft.addToBackStack("detailIncident");
        ft.commit();
        // Runs the replace at once instead of on a later pass of the main thread.
        fm.executePendingTransactions();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the static fields do not keep this screen's activity and views after it is
        // gone; the next onCreateView sets them again.
        activity = null;
        mProgressDialog = null;
        mAdapter = null;
        mSwipeRefreshLayout = null;
        mEmptyList = null;
        alert = null;
    }

}
