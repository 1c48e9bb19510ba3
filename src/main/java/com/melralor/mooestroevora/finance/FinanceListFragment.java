/*
 * Shows a key's finance list and payment summary, first from FinanceModel's cached data and then
 * from a FinaceTask. The adapter, views, key and visibility flag are static so that FinaceTask and
 * the static setData can update the screen from their callbacks. isVisible is set in onCreateView
 * and onResume and cleared in onPause, and the views are released in onDestroyView. Each task is
 * created with the current key, and a pull-to-refresh forces a new call.
 */
package com.melralor.mooestroevora.finance;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.finance.model.FinanceModel;
import com.melralor.mooestroevora.finance.model.FinanceVO;

import java.util.HashMap;
import java.util.List;

/**
 * Module Business Logic. <br/>
 *
 */
public class FinanceListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * activity
     */
    public static FinanceActivity activity;

    /**
     * Finance Adapter: {@link com.melralor.mooestroevora.finance.FinanceAdapter}
     */
    public static FinanceAdapter mAdapter;

    /**
     * list of items: {@link com.melralor.mooestroevora.finance.model.FinanceVO}
     */
    List<FinanceVO> mItems;

    /**
     * isVisible
     */

    public static boolean isVisible;
    /**
     * Assigned to screenName in onCreate before super.onCreate runs.
     */
    private static final String SCREEN_NAME = "FINANCE LIST";

    /**
     * actionBar
     */
    public static ActionBar mActionBar;

    /**
     * Static so the static setData can write them; they are null between onDestroyView and the
     * next onCreateView.
     */
    private static TextView totalfee;
    private static TextView totaltopay;
    private static TextView entityfinance;
    private static TextView referencefinanace;
    /**
     * Swipe refresh component
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Shown when the list has no items and hidden otherwise.
     */
    public static TextView mEmptyList;

    /**
     * Get field key
     */
    public static String key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.finance_list_view_normal_p_style1, container, false);

        activity = (FinanceActivity) getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, the static key keeps the value left by an earlier instance of
            // this screen.
            key = bundle.getString("com.melralor.key");
        }
        activity.setTitle(getString(R.string.dash_finance));

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.finance_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);

        // 24 dp is converted to pixels for the screen density; at a density of 2.0 the spinner's
        // end offset is 48 px.
        int swipeTopoffSet = 24;
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, swipeTopoffSet, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) view.findViewById(R.id.finance_list_empty);
        // The cached list is shown straight away, before the task decides whether to fetch again.
        mItems = FinanceModel.getInstance().getFinanceList(key);
        mAdapter = new FinanceAdapter(getActivity(), mItems);
        setVisibilityEmptyList(mItems.size());
        ListView containerList = (ListView) view.findViewById(R.id.finance_list);
        containerList.setAdapter(mAdapter);

        // Set before the task starts, because its UI helpers check this flag before touching the
        // views.
        isVisible = true;
        // Not forced, so the task calls only when it judges the cached data old enough or finds no
        // call already running.
        executeTask(false);
        setHasOptionsMenu(false);

        totalfee = (TextView) view.findViewById(R.id.finance_totalfees);
        totaltopay = (TextView) view.findViewById(R.id.finance_totaltopay);
        entityfinance = (TextView) view.findViewById(R.id.finance_entity_finance);
        referencefinanace = (TextView) view.findViewById(R.id.finance_reference_finance);

        // Each summary shows "-" first, and setData then replaces the dashes with any cached
        // values.
        loadEmptyData();

        // A null result leaves the dashes, since setData ignores null.
        setData(FinanceModel.getInstance().getFinanceData(key));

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
    }


    private void loadEmptyData() {
        totalfee.setText("-");
        totaltopay.setText("-");
        entityfinance.setText("-");
        referencefinanace.setText("-");
    }

    @Override
    public void onRefresh() {
        // Forces a call regardless of the last update time; if the model already flags the key as
        // refreshing, the task only shows the spinner.
        executeTask(true);
    }

    /**
     * Reads the user ids from the shared preferences named after the package; a missing id is sent
     * as null.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        SharedPreferences settings = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);

        params.put("roleId", settings.getString("roleId", null));
        params.put("userId", settings.getString("userId", null));
        params.put("userNC", settings.getString("userNC", null));

        return params;
    }

    private void executeTask(boolean forceRefresh) {
        // A new task is built for each request, and the key and force flag are set before
        // executeTask reads them.
        FinaceTask task = new FinaceTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);

        task.executeTask(FinanceConstants.GET_FINANCE, FinanceConstants.FINANCE_CLIENT, getParameters());
    }

    /**
     * For each of the four fields, a null value shows "-"; otherwise string concatenation turns
     * any object into text, so a value of 150 shows "150".
     */
    public static void setData(HashMap<String, Object> financeData) {
        if (financeData != null) {


            if (financeData.get(FinanceConstants.TOTAL_FEES) == null) {
                totalfee.setText("-");
            } else {
                totalfee.setText("" + financeData.get(FinanceConstants.TOTAL_FEES));
            }

            if (financeData.get(FinanceConstants.TOTAL_TO_PAY) == null) {
                totaltopay.setText("-");
            } else {
                totaltopay.setText("" + financeData.get(FinanceConstants.TOTAL_TO_PAY));
            }

            if (financeData.get(FinanceConstants.PAYMENT_ENTITY) == null) {
                entityfinance.setText("-");
            } else {
                entityfinance.setText("" + financeData.get(FinanceConstants.PAYMENT_ENTITY));
            }

            if (financeData.get(FinanceConstants.PAYMENT_REFERENCE) == null) {
                referencefinanace.setText("-");
            } else {
                referencefinanace.setText("" + financeData.get(FinanceConstants.PAYMENT_REFERENCE));
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the last-update label and the empty view from the model, picking up changes
        // made while the screen was paused.
        FragmentMelralor.updateLastUpdate(FinanceModel.getInstance().getLastUpdate(key), activity);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, FinanceModel.getInstance().getFinanceList(key).size());

        isVisible = true;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cleared so tasks that finish while the screen is paused leave its views alone.
        isVisible = false;
    }

    public String getKey() {
        return key;
    }

    /**
     * Method to set the view that signals the list is empty
     *
     * @param size list size
     */
    public static void setVisibilityEmptyList(int size) {
        // Made visible first and hidden only for a positive size, so 0 keeps the empty text shown.
        mEmptyList.setVisibility(View.VISIBLE);
        if (size > 0) {
            mEmptyList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the static fields do not keep this screen's activity and views after it is
        // gone; the next onCreateView sets them again.
        activity = null;
        mAdapter = null;
        mSwipeRefreshLayout = null;
        mEmptyList = null;
        totalfee = null;
        totaltopay = null;
        entityfinance = null;
        referencefinanace = null;
    }

}
