/*
 * Shows a course's participant list from ParticipantModel's list for the current key, then asks
 * ParticipantTask to fetch the list from the service, forcing a refresh on pull-to-refresh. Key
 * and course come from the "com.melralor.content" map in the arguments. Request parameters come
 * from the app's private SharedPreferences plus the course. Tapping a row replaces this screen
 * with ParticipantDetailFragment on the back stack. The activity, adapter, refresh layout,
 * empty-list view, key and visibility flag are static; all but key and isVisible are cleared in
 * onDestroyView.
 */
package com.melralor.mooestroevora.participant;

import android.content.Context;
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
import com.melralor.mooestroevora.course.model.CourseVO;
import com.melralor.mooestroevora.participant.model.ParticipantModel;
import com.melralor.mooestroevora.participant.model.ParticipantVO;

import java.util.HashMap;
import java.util.List;

public class ParticipantListFragment extends FragmentMelralor implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String SCREEN_NAME = "PARTICIPANT LIST";
    private CourseVO courseSelected;
    private List<ParticipantVO> mItems;
    /**
     * True from onCreateView and each onResume until onPause.
     */
    public static boolean isVisible;
    public static String key;
    public static ParticipantActivity activity;

    public static ParticipantAdapter mAdapter;

    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.participant_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        activity = ((ParticipantActivity) getActivity());
        final Bundle bundle = getArguments();
        if (bundle != null){
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");
            // Because key is static, it keeps the previous instance's value when the content has
            // no "com.melralor.key".
            if (content.containsKey("com.melralor.key")) {
                key = (String) content.get("com.melralor.key");
            }
            if (content.containsKey("course")){
                courseSelected = (CourseVO) content.get("course");
            }

        }



        activity.setTitle(getString(R.string.participant_list_title_text_view));

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.participant_container, this);
        mEmptyList = (TextView) view.findViewById(R.id.participant_list_empty);
        // The model's list for this key backs the adapter and is also what onItemClick indexes by
        // position.
        mItems = ParticipantModel.getInstance().getParticipantList(key);

        // The plain item layout, not the select-cell one, so rows here get no checkbox.
        mAdapter = new ParticipantAdapter(getActivity(), mItems, R.layout.participant_list_cell_item_normal_p_style1);

        // Show the empty-list message when there are no participants
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView listView = (ListView) view.findViewById(R.id.participant_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        isVisible = true;
        // The first load is not forced; onRefresh runs the same task with forceRefresh true.
        executeTask(false);
        return view;
    }
    // TASK
    private HashMap<String, Object> getParameters (){
        HashMap<String, Object> parameters = new HashMap<>();
        // Preferences file named after the package. Missing values go in as null, except the
        // token, which defaults to "NOMOODLE".
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("roleId", prefs.getString("profile", null));
        parameters.put("userId", prefs.getString("userId", null));
        parameters.put("userNC", prefs.getString("userNC", null));
        parameters.put("userToken", prefs.getString("userToken", "NOMOODLE"));
        parameters.put("userData",prefs.getString("userData", null));
        // Without a course, no course id, LMS id or message source is sent.
        if (courseSelected != null){
            parameters.put("courseId", courseSelected.getCourseId());
            parameters.put("courseIdLMS", courseSelected.getCourseIdLMS());
            parameters.put("messageSource", courseSelected.getTypeId());
        }

        return parameters;
    }
    private void executeTask(boolean forceRefresh){
        ParticipantTask participantTask = new ParticipantTask(getActivity());
        participantTask.setForceRefresh(forceRefresh);
        // The task gets the same key used to read the model.
        participantTask.setKey(key);
        participantTask.executeTask(ParticipantConstants.ACTION_GET_PARTICIPANT_LIST, ParticipantConstants.MSG_RECIPENT_LIST_CLIENT, getParameters());
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, final long id) {


        FragmentManager  fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle =  new Bundle();
        // Participant and course go straight into a new Bundle, not inside a
        // "com.melralor.content" map; ParticipantDetailFragment reads them under these two keys.
        bundle.putSerializable("com.melralor.key", mItems.get(position));
        bundle.putSerializable("course", courseSelected);
        ParticipantDetailFragment fragment = new ParticipantDetailFragment();
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.main_container, fragment);
        // Added to the back stack so Back returns to this list; executePendingTransactions runs
        // the replace at once rather than on a later main-thread pass.
        fragmentTransaction.addToBackStack("PARTICIPANT_DESCRIPTION");
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read with the same key on every resume, so the last-update text and empty-list
        // message reflect any change in the model since the view was created.
        FragmentMelralor.updateLastUpdate (ParticipantModel.getInstance().getLastUpdate(key), activity);
        FragmentMelralor.setVisibilityEmptyList(mEmptyList,ParticipantModel.getInstance().getParticipantList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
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
    }
}
