/*
 * Shows the list of current events. It reads the module key, the list type and an optional course
 * from its arguments, shows the list EventModel already holds for that key with -actual appended,
 * and starts an EventTask that fetches the list with user and course parameters. Several views and
 * flags are static, so every instance shares them. Tapping an item pushes a detail fragment. The
 * new-event option either starts the course activity for a result or pushes a new-event fragment.
 * A matching result code, a swipe or the forceToRefresh flag each trigger a forced reload.
 */
package com.melralor.event;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.event.model.EventModel;
import com.melralor.event.model.EventVO;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * This is a main class for EVENT module list.
 */

public class EventActualListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {


    /**
     * These static views and the adapter are reassigned on each onCreateView, so they always refer
     * to the list created most recently.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    private static final String SCREEN_NAME = "EVENT ACTUAL LIST";
    public static TextView mEmptyList;
    public static EventAdapter mAdapter;
    public static EventActivity activity;
    /**
     * Set to false on create. When it is true, onResume refills the adapter from the model and
     * clears it.
     */
    public static boolean updateAdapter;
    /**
     * True from create, resume or an activity result until onPause.
     */
    public static boolean isVisible = false;
    /**
     * When true, the next onResume clears it and runs a forced fetch.
     */
    public static boolean forceToRefresh;
    /**
     * Holds the model key with -actual appended. Because it is static, a second instance
     * overwrites it for all instances.
     */
    public static String key;
    /**
     * The model's list for key. Item clicks index into it, so it must be the same list the adapter
     * shows.
     */
    private List<EventVO> mItems;
    /**
     * Either TYPE_DASH or TYPE_COURSE; it decides what the new-event option does.
     */
    private String type;
    /**
     * An object of the course vo class configured for the course module; its fields are read only
     * by reflection.
     */
    private Object courseSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.event_list, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        // The cast means this fragment only works inside EventActivity.
        activity = (EventActivity) getActivity();

        // Style
        int[] colors = StyleMelralor.getColors("event",
                new String[]{"text_color2", "text_color1", "text_color2", "text_color2", "text_color1", "text_color1", "text_color2", "text_color2"},
                ((EventActivity) getActivity()).colorsMap);

        // Remove the separator for event module
        getActivity().getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);

        Bundle arguments = getArguments();
        // key gets -actual appended, so a key X makes the model read X-actual. A missing key gives
        // the text null-actual, because Java turns null into the word null when joining strings.
        if (arguments != null) {
            // Get the key to get model
            key = arguments.getString("com.melralor.key") + "-actual";
            // Get the type of list
            type = arguments.get("com.melralor.type").toString();

            // When a course is present, getParameters asks for course events and the new-event
            // option passes the course on.
            if (arguments.containsKey("course")) {
                this.courseSelected = this.getArguments().get("course");
            }
        }



        // Title
        activity.setTitle(getString(R.string.event_list_title_text_view));

        // Show the tabs
        activity.findViewById(R.id.tabs).setVisibility(View.VISIBLE);

        // Create Swipe Refresh
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.event_container, this);

        mEmptyList = (TextView) view.findViewById(R.id.event_list_empty);

        // Get list from Model
        mItems = EventModel.getInstance().getEventList(key);

        // The eight colors fetched above are given to EventAdapter in the order they were listed,
        // together with the model's list.
        mAdapter = new EventAdapter(getActivity(), mItems, colors);

        ListView listView = (ListView) view.findViewById(R.id.event_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // Flags are reset before the first fetch. That fetch is not forced, unlike reloads
        // triggered by a swipe or an activity result.
        isVisible = true;
        updateAdapter = false;

        // Load the events
        executeTask(false);
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Opens the detail view for the tapped event and passes it the event and the model key. The
     * DETAIL back stack entry lets the back button return to this list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        EventVO eventVO = mItems.get(position);
        // Set arguments
        Bundle arguments = new Bundle();
        arguments.putSerializable("event", eventVO);
        arguments.putSerializable("com.melralor.key", key);

        EventDetailFragment fragment = new EventDetailFragment();
        fragment.setArguments(arguments);

        fragmentTransaction.replace(R.id.main_container, fragment);
        fragmentTransaction.addToBackStack("DETAIL");
        fragmentTransaction.commit();

        // Executing the transaction at once attaches the detail fragment before this handler
        // returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_event, menu);

        // Check the profile the check options to show
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Role.STUDENT has the value 2, so a roleId of 2 removes the new-event item. Any other
        // value, null included, keeps the item and gives it the head_new_btn drawable.
        String roleId = sharedPreferences.getString("roleId", null);

        if (Role.STUDENT.getRole().equals(roleId)) {
            // Remove the option to add events for students profile
            menu.removeItem(R.id.menu_event_new);
        } else {
            // Paint new event icon
            menu.findItem(R.id.menu_event_new).setIcon(StyleMelralor.getImage(this.getContext(),"head_new_btn"));
        }
        // The add and send items from the shared menu are never shown on this list.
        menu.removeItem(R.id.menu_event_add);
        menu.removeItem(R.id.menu_event_send);
    }


    /**
     * Only menu_event_new is handled here; every item still returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_event_new) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // From the dashboard, the course activity is started by reflection with nested
            // content. The outer map opens it as TYPE_NO_DASH under the professor dashboard key,
            // and the inner map asks for TYPE_NEW with this list's key.
            if ("TYPE_DASH".equals(this.type)) {
                // case when the sent is TYPE_DASH
                // For show the create event view need to send the activity
                String activityClass = ModulesModel.getInstance().getClass("course", "activity");

                HashMap<String, Object> courseData = new HashMap<>();
                HashMap<String, Object> content = new HashMap<>();

                // Create the values to send the content
                courseData.put("com.melralor.type", "TYPE_NEW");
                courseData.put("com.melralor.key", this.key);

                // Open the course activity from the professor dashboard
                content.put("com.melralor.type", "TYPE_NO_DASH");
                content.put("com.melralor.key", "com.melralor.dashProfessor");
                content.put("class", getActivity().getClass());
                content.put("com.melralor.content", courseData);
                // Set the colors that application instance has to create the event
                HashMap<String,String> colorsInstance = ((EventActivity) getActivity()).colorsMap;
                // If the launch intent gave no color map, the event module's appearance from
                // ModulesModel is passed instead.
                if (colorsInstance == null) {
                    // take colors from model
                    colorsInstance = ModulesModel.getInstance().getAppearance("event");
                }
                // The request code 200 used below is the one onActivityResult compares against.
                content.put("appearance", colorsInstance);

                // Call the method that start activity
                ReflectionMelralor.startActivityForResult(getActivity(), this, activityClass, content, 200);


            } else if ("TYPE_COURSE".equals(this.type)) {
                // case is TYPE_COURSE

                EventNewFragment eventNewFragment = new EventNewFragment();
                // In a course list, the new-event fragment receives only the course, not the key
                // or the type.
                Bundle arguments = new Bundle();
                if (this.courseSelected != null) {
                    arguments.putSerializable("course", (Serializable) this.courseSelected);
                }
                eventNewFragment.setArguments(arguments);

                // The fragment is added to the back stack with no name, so the back button returns
                // to this list.
                fragmentTransaction.replace(R.id.main_container, eventNewFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                fragmentManager.executePendingTransactions();
            }
        }
        return super.onOptionsItemSelected(item);

    }


    /**
     * A swipe always forces a reload.
     */
    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Builds the mashup parameters from SharedPreferences. Missing entries stay null, except
     * userToken and numMax, which fall back to fixed defaults (numMax becomes 40).
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<>();

        // Get details data
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String userId = sharedPreferences.getString("userId", null);
        String userNC = sharedPreferences.getString("userNC", null);
        String userProfile = sharedPreferences.getString("profile", null);

        String userData = sharedPreferences.getString("userData", null);
        JSONObject jsonUserData = JsonParser.createJSONObject(userData);
        String userToken = sharedPreferences.getString("userToken", "NOMOODLE");
        String numberEvents = sharedPreferences.getString("numMaxList", "40");

        // Create parameters
        params.put("userId", userId);
        params.put("userNC", userNC);
        params.put("roleId", userProfile);
        // userData is stored as a JSON string and sent in parsed form.
        params.put("userData", jsonUserData);
        params.put("userToken", userToken);
        params.put("numMax", numberEvents);
        // By default the request asks for actual events, from the user, from both sources.
        params.put("TYPE", "ACTUAL");
        params.put("FROM", "USER");
        params.put("SOURCE", "BOTH");



        // When the list is shown for a course
        if (this.courseSelected != null) {

            // Course fields are read by reflection, by getter name, on the course vo class named
            // in the module configuration.
            String courseVoClass = ModulesModel.getInstance().getClass("course", "vo");
            String typeId = ReflectionMelralor.getStringField(courseVoClass, this.courseSelected, "getTypeId");
            String courseIdLMS = ReflectionMelralor.getStringField(courseVoClass, this.courseSelected, "getCourseIdLMS");
            JSONObject courseData = ReflectionMelralor.getJsonObjectField(courseVoClass, this.courseSelected, "getCourseData");
            String courseId = ReflectionMelralor.getStringField(courseVoClass, this.courseSelected, "getCourseId");
            String courseNC = ReflectionMelralor.getStringField(courseVoClass, this.courseSelected, "getCourseNC");

            // Include the keys for get the events based in a course
            params.put("FROM", "COURSE");
            // put replaces the defaults set above: FROM becomes COURSE and SOURCE becomes the
            // course typeId.
            params.put("SOURCE", typeId);
            params.put("courseIdLMS", courseIdLMS);
            params.put("courseData", courseData);
            params.put("courseId", courseId);
            params.put("courseNC", courseNC);
        }

        return params;
    }

    /**
     * Each call creates a new EventTask and gives it the force flag, this fragment and the static
     * key.
     */
    private void executeTask(boolean forceRefresh) {
        EventTask task = new EventTask(getActivity());

        task.setForceRefresh(forceRefresh);
        task.setFragment(this);
        task.setKey(key);

        // The mashup name comes from the list entry of the event module configuration.
        task.executeTask("ACTION_GET_EVENT_LIST_NEW", ModulesModel.getInstance().getMashupName("event", "list"), getParameters());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isVisible = true;
        // Only reloads when the result code equals the request code. With request 200, a result of
        // 200 reloads, while RESULT_OK (-1) does not, because 200 != -1.
        if (requestCode == resultCode) {
            // Update the events when a new event is added
            executeTask(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Empty-list visibility is first set from mItems, the list taken at create time.
        setVisibilityEmptyList(mEmptyList, mItems.size());

        // Shows the model's last update time for key on the activity.
        updateLastUpdate(EventModel.getInstance().getLastUpdate(key), activity);

        // The flag is cleared before fetching, so each time it is set produces a single forced
        // request.
        if (forceToRefresh) {
            forceToRefresh = false;
            executeTask(true);
        }


        // When flagged, the model's current list for key and the adapter are passed to the
        // inherited setVisibilityEmptyList, and then the flag is cleared.
        if (updateAdapter) {
            setVisibilityEmptyList(mEmptyList, EventModel.getInstance().getEventList(key), mAdapter);
            updateAdapter = false;
        }
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // isVisible stays false until the next resume, create or activity result.
        isVisible = false;
    }
}
