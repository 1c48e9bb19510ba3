/*
 * Shows the events that have ended, first from the list EventModel has cached under this key and
 * then from a mashup call made through EventTask with the "ACTION_GET_EVENT_LIST_OLD" action. The
 * fragment and EventTask share state through the public static fields: EventTask compares its own
 * key with key, refills mAdapter and mEmptyList while isVisible is true, and otherwise sets
 * updateAdapter so that onResume reloads from the model. onCreateView must set key before
 * executeTask runs. Tapping a row opens EventDetailFragment on that event.
 */
package com.melralor.event;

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
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.event.model.EventModel;
import com.melralor.event.model.EventVO;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The PAST tab of EventActivity: the events that have ended, for the user or for a course. It
 * takes the same arguments as EventActualListFragment and caches under "<key>-past".
 */
public class EventPastListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "EVENT PAST LIST";
    /**
     * The views and state of the most recently created instance, read by EventTask.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;
    public static EventAdapter mAdapter;
    public static EventActivity activity;
    /**
     * Set by EventTask when new data for this key arrives while the list is paused; onResume
     * consumes it and clears it.
     */
    public static boolean updateAdapter;
    /**
     * True from onCreateView or onResume until onPause; EventTask refills the adapter directly
     * only while it is true.
     */
    public static boolean isVisible = false;
    /**
     * Static, so EventTask can drop the results of a request made for another key.
     */
    public static String key;
    private List<EventVO> mItems;
    /**
     * A course object of the class ModulesModel names for "course"/"vo"; null means the list
     * covers the whole user.
     */
    private Object courseSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_list, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        // The cast requires the host to be EventActivity, whose colorsMap and title the fragment
        // uses.
        activity = (EventActivity) getActivity();

        // The same eight colors as the actual list.
        int[] colors = StyleMelralor.getColors("event",
                new String[]{"text_color2", "text_color1", "text_color2", "text_color2", "text_color1", "text_color1", "text_color2", "text_color2"},
                activity.colorsMap);

        activity.getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);

        Bundle arguments = getArguments();
        // Without arguments, the static key keeps whatever an earlier instance set, and
        // courseSelected stays null.
        if (arguments != null) {
            // A key argument of "abc" gives the cache key "abc-past", separate from the actual
            // list's entry.
            key = arguments.getString("com.melralor.key") + "-past";
            courseSelected = arguments.get("course");
        }

        activity.setTitle(getString(R.string.event_list_title_text_view));
        activity.findViewById(R.id.tabs).setVisibility(View.VISIBLE);

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.event_container, this);
        mEmptyList = (TextView) view.findViewById(R.id.event_list_empty);

        // The cached items show at once; a key never loaded yields an empty list from the model.
        mItems = EventModel.getInstance().getEventList(key);
        mAdapter = new EventAdapter(getActivity(), mItems, colors);

        ListView listView = (ListView) view.findViewById(R.id.event_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // Marked visible before the task starts, so an answer goes straight to the adapter;
        // updateAdapter is cleared because the view was just built from the model.
        isVisible = true;
        updateAdapter = false;

        // Not forced, so EventTask calls the mashup only when its refresh check on the last update
        // passes, and errors stay silent.
        executeTask(false);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Bundle arguments = new Bundle();
        // The tapped EventVO and the cache key travel serialized to the detail screen.
        arguments.putSerializable("event", mItems.get(position));
        arguments.putSerializable("com.melralor.key", key);

        EventDetailFragment fragment = new EventDetailFragment();
        fragment.setArguments(arguments);

        fragmentTransaction.replace(R.id.main_container, fragment);
        // The back-stack entry lets Back return to this list; executePendingTransactions applies
        // the swap at once.
        fragmentTransaction.addToBackStack("DETAIL");
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onRefresh() {
        // A pull forces the call past the time check and shows errors, but a request already
        // running for this key still blocks a second one.
        executeTask(true);
    }

    /**
     * The actual list's request with TYPE "PAST".
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<>();

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        params.put("userId", sharedPreferences.getString("userId", null));
        params.put("userNC", sharedPreferences.getString("userNC", null));
        params.put("roleId", sharedPreferences.getString("profile", null));
        params.put("userData", JsonParser.createJSONObject(sharedPreferences.getString("userData", null)));
        params.put("userToken", sharedPreferences.getString("userToken", "NOMOODLE"));
        params.put("numMax", sharedPreferences.getString("numMaxList", "40"));
        params.put("TYPE", "PAST");
        params.put("FROM", "USER");
        params.put("SOURCE", "BOTH");

        // With a course, FROM and SOURCE are overwritten and the course fields are read by
        // reflection through the named getters.
        if (courseSelected != null) {
            String courseVoClass = ModulesModel.getInstance().getClass("course", "vo");
            JSONObject courseData = ReflectionMelralor.getJsonObjectField(courseVoClass, courseSelected, "getCourseData");

            params.put("FROM", "COURSE");
            params.put("SOURCE", ReflectionMelralor.getStringField(courseVoClass, courseSelected, "getTypeId"));
            params.put("courseIdLMS", ReflectionMelralor.getStringField(courseVoClass, courseSelected, "getCourseIdLMS"));
            params.put("courseData", courseData);
            params.put("courseId", ReflectionMelralor.getStringField(courseVoClass, courseSelected, "getCourseId"));
            params.put("courseNC", ReflectionMelralor.getStringField(courseVoClass, courseSelected, "getCourseNC"));
        }
        return params;
    }

    private void executeTask(boolean forceRefresh) {
        EventTask task = new EventTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setFragment(this);
        task.setKey(key);
        // Any action other than "ACTION_GET_EVENT_LIST_NEW" makes EventTask route its answers to
        // this fragment's static views.
        task.executeTask("ACTION_GET_EVENT_LIST_OLD", ModulesModel.getInstance().getMashupName("event", "list"), getParameters());
    }

    @Override
    public void onResume() {
        super.onResume();
        setVisibilityEmptyList(mEmptyList, mItems.size());
        updateLastUpdate(EventModel.getInstance().getLastUpdate(key), activity);

        // Data arrived while paused: the adapter is refilled from the model here.
        if (updateAdapter) {
            setVisibilityEmptyList(mEmptyList, EventModel.getInstance().getEventList(key), mAdapter);
            updateAdapter = false;
        }
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // From now on EventTask only flags updateAdapter instead of touching the views.
        isVisible = false;
    }
}
