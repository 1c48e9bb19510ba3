/*
 * Shows a course's participants as a checkable list and returns the checked ones to the calling
 * activity. onCreateView takes the key and course from the arguments, fills the adapter from the
 * ParticipantModel cache with every check cleared, marks the screen visible and starts a
 * ParticipantTask. Pulling the list starts a task that forces a reload. The public static fields
 * hold this screen's activity, adapter, views and menu, so ParticipantTask and ParticipantAdapter
 * can update it, and isVisible follows onResume and onPause. onCreateView must run before
 * executeTask and onCreateOptionsMenu, which read mAdapter.
 */
package com.melralor.mooestroevora.participant;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.course.model.CourseVO;
import com.melralor.mooestroevora.participant.model.ParticipantModel;
import com.melralor.mooestroevora.participant.model.ParticipantVO;

import java.util.HashMap;
import java.util.List;

/**
 * Lists a course's participants with a checkbox each, to choose message recipients. The select
 * menu item returns the checked participants to the caller: result 200 with a
 * "com.melralor.content" map holding them under "user" (a HashMap of list position to
 * ParticipantVO).
 */
public class ParticipantSelectListFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {
    private static final String SCREEN_NAME = "PARTICIPANT SELECT LIST";
    /**
     * Null when the arguments carry no "course"; getParameters then sends no course fields.
     */
    private CourseVO courseSelected;
    /**
     * Static, as in ParticipantListFragment, so ParticipantTask reaches the visible screen.
     */
    public static boolean isVisible;
    /**
     * Static: ParticipantTask updates this screen only when its own key equals this one. If the
     * arguments lack "com.melralor.key", the value left by an earlier screen stays.
     */
    public static String key;
    public static ParticipantActivity activity;

    /**
     * Rebuilt in each onCreateView; ParticipantTask clears and refills it after an OK response.
     */
    public static ParticipantAdapter mAdapter;

    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;
    /**
     * Set in onCreateOptionsMenu; ParticipantAdapter enables its select item while a row is checked.
     */
    public static Menu mOptionsMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.participant_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        setHasOptionsMenu(true);

        activity = ((ParticipantActivity) getActivity());
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The arguments must hold this map, since a null content makes containsKey throw
            // NullPointerException.
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");
            if (content.containsKey("com.melralor.key")) {
                key = (String) content.get("com.melralor.key");
            }
            if (content.containsKey("course")) {
                courseSelected = (CourseVO) content.get("course");
            }
        }

        activity.setTitle(getString(R.string.participant_select_title));

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.participant_container, this);
        mEmptyList = (TextView) view.findViewById(R.id.participant_list_empty);

        List<ParticipantVO> items = ParticipantModel.getInstance().getParticipantList(key);
        // The cached participants may still carry the checks of an earlier choice.
        for (ParticipantVO item : items) {
            item.setChecked(false);
        }
        mAdapter = new ParticipantAdapter(getActivity(), items, R.layout.participant_list_cell_select_normal_p_style1);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, items.size());

        ListView listView = (ListView) view.findViewById(R.id.participant_list);
        listView.setAdapter(mAdapter);

        // Set before executeTask, because ParticipantTask checks isVisible and key before showing
        // the spinner on this screen.
        isVisible = true;
        executeTask(false);
        return view;
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<>();
        // ParticipantTask reads userId from this same preferences file to mark the own row.
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("roleId", prefs.getString("profile", null));
        parameters.put("userId", prefs.getString("userId", null));
        parameters.put("userNC", prefs.getString("userNC", null));
        // Only the token has a non-null default.
        parameters.put("userToken", prefs.getString("userToken", "NOMOODLE"));
        parameters.put("userData", prefs.getString("userData", null));
        if (courseSelected != null) {
            parameters.put("courseId", courseSelected.getCourseId());
            parameters.put("courseIdLMS", courseSelected.getCourseIdLMS());
            parameters.put("messageSource", courseSelected.getTypeId());
        }
        return parameters;
    }

    private void executeTask(boolean forceRefresh) {
        // Each call makes a new task carrying its own key, refresh flag and checked ids. The
        // setters run before executeTask because it reads them.
        ParticipantTask participantTask = new ParticipantTask(getActivity());
        participantTask.setForceRefresh(forceRefresh);
        participantTask.setKey(key);
        // Rows checked before a reload stay checked.
        participantTask.setItemChecked(mAdapter.getItemChecked());
        participantTask.executeTask(ParticipantConstants.ACTION_GET_PARTICIPANT_SELECT_LIST, ParticipantConstants.MSG_RECIPENT_LIST_CLIENT, getParameters());
    }

    @Override
    public void onRefresh() {
        // A forced run also makes the task show errors and skip the time check.
        executeTask(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_participant, menu);
        mOptionsMenu = menu;
        // Disabled until a row is checked; ParticipantAdapter turns it on through mOptionsMenu.
        menu.findItem(R.id.menu_participant_select).setEnabled(mAdapter.getItemChecked().size() > 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_participant_select) {
            // Keys are list positions, so checking rows 0 and 3 gives keys 0 and 3.
            // ParticipantSelectedListFragment sorts by them to restore the list order.
            HashMap<Integer, ParticipantVO> selected = new HashMap<>();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (mAdapter.getItem(i).isChecked()) {
                    selected.put(i, mAdapter.getItem(i));
                }
            }
            HashMap<String, Object> content = new HashMap<>();
            content.put(ParticipantConstants.PARTICIPANT_USER, selected);
            Intent intent = new Intent();
            intent.putExtra("com.melralor.content", content);
            // The caller must test for result code 200, not Activity.RESULT_OK.
            getActivity().setResult(200, intent);
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While paused, ParticipantTask leaves the views alone, so the last update time and the
        // empty label are read again from the cache here.
        FragmentMelralor.updateLastUpdate(ParticipantModel.getInstance().getLastUpdate(key), activity);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, ParticipantModel.getInstance().getParticipantList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here until onResume, ParticipantTask does not touch this screen's views.
        isVisible = false;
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
        mOptionsMenu = null;
    }
}
