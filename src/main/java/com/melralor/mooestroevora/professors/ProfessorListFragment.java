/*
 * Shows the professor list for a key and an optional course, taken from the cached ProfessorModel
 * list, and asks ProfessorTask to fetch it again. onCreateView reads the key and course from the
 * arguments, binds the adapter to the model's list and starts a normal fetch; a swipe starts a
 * forced one. The adapter, refresh layout, empty-list label, activity, key and isVisible are
 * public static fields. onDestroyView clears all of them except key and isVisible. onResume
 * rereads the model for the update time and the empty label.
 */
package com.melralor.mooestroevora.professors;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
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
import com.melralor.mooestroevora.professors.model.ProfessorModel;
import com.melralor.mooestroevora.professors.model.ProfessorVO;

import java.util.HashMap;
import java.util.List;

public class ProfessorListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "PROFESSOR LIST";
    /**
     * True from onCreateView or onResume until onPause.
     */
    public static boolean isVisible;
    public static ProfessorListAdapter mAdapter;
    /**
     * Model key used both for the fetch task and for the model lookups in onCreateView and
     * onResume.
     */
    public static String key;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static ProfessorActivity activity;
    public static TextView mEmptyList;
    private List<ProfessorVO> mItems;
    private CourseVO courseSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.professor_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;
        // The host must be a ProfessorActivity, or this cast throws.
        activity = ((ProfessorActivity) getActivity());
        Bundle extras = getArguments();
        if(extras != null) {
            // The arguments must hold a map under "com.melralor.content", or containsKey throws. If
            // the map has no key, the static key keeps its earlier value.
            HashMap<String, Object> bundle = (HashMap<String, Object>) extras.getSerializable("com.melralor.content");
            if(bundle.containsKey("com.melralor.key")) key = (String) bundle.get("com.melralor.key");
            if(bundle.containsKey("course")) courseSelected = (CourseVO) bundle.get("course");
        }

        activity.setTitle(getString(R.string.docente_list_title_text_view));

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.professor_container, this);
        mEmptyList = (TextView) view.findViewById(R.id.professor_list_empty);

        // The adapter is built on the list returned here, and onItemClick indexes that same list
        // by position.
        mItems = ProfessorModel.getInstance().getProfessorList(key);
        mAdapter = new ProfessorListAdapter(getActivity(), mItems, R.layout.professor_list_cell_item_normal_p_style1);
        // Shows or hides the empty label from the cached count, before any fetch returns.
        FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView mListView = (ListView) view.findViewById(R.id.professor_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        isVisible = true;
        // A first, non-forced fetch; whether cached data is reused is up to ProfessorTask.
        executeTask(false);

        return  view;
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<>();
        // Settings come from the preferences file named after the package. Missing values become
        // null, except userToken, which defaults to "NOMOODLE".
        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        params.put("roleId", settings.getString("profile", null));
        params.put("userId", settings.getString("userId", null));
        params.put("userNC", settings.getString("userNC", null));
        params.put("userToken", settings.getString("userToken", "NOMOODLE"));
        params.put("userData", settings.getString("userData", null));
        // The course id, the LMS course id and the course type (sent as messageSource) are added
        // only when a course came in the arguments.
        if(courseSelected != null){
            params.put("courseId", courseSelected.getCourseId());
            params.put("courseIdLMS", courseSelected.getCourseIdLMS());
            params.put("messageSource", courseSelected.getTypeId());
        }
        return params;
    }

    private void executeTask(boolean forceReload){
        ProfessorTask task = new ProfessorTask(getActivity());
        task.setForceRefresh(forceReload);
        task.setKey(key);
        // Sends the professor list action and the public client profile with the parameters built
        // above; forceReload is true only when the user swipes to refresh.
        task.executeTask(ProfessorConstants.ACTION_GET_PROFESSOR_LIST, ProfessorConstants.PROFILE_GET_PUBLIC_CLIENT, getParameters());
    }

    @Override
    public void onRefresh(){
        executeTask(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Bundle bundle = new Bundle();
        ProfessorVO professor = mItems.get(position);
        Log.d("professor","professor" + professor);

        // The detail fragment reads the professor and the course back under these same keys.
        bundle.putSerializable("com.melralor.key", professor);
        bundle.putSerializable("course", courseSelected);

        ProfessorDetailFragment fragment = new ProfessorDetailFragment();
        fragment.setArguments(bundle);
        transaction.replace(R.id.main_container, fragment);
        // Adding to the back stack lets Back return to this list, and executing pending
        // transactions makes the switch immediate.
        transaction.addToBackStack("PROFESSOR_DESCRIPTION");
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reads from the model rather than from mItems, so the date and the empty label reflect
        // the model's current entry for key.
        FragmentMelralor.updateLastUpdate(ProfessorModel.getInstance().getLastUpdate(key), activity);

        FragmentMelralor.setVisibilityEmptyList(mEmptyList, ProfessorModel.getInstance().getProfessorList(key).size());

        isVisible = true;
    }

    @Override
    public void onPause(){
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Released so the static fields do not keep this screen's activity and views after it is
        // gone; the next onCreateView sets them again.
        activity = null;
        mAdapter = null;
        mSwipeRefreshLayout = null;
        mEmptyList = null;
    }
}
