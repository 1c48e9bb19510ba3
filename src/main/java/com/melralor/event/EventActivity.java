/*
 * Hosts the event module: it reads a module key, a list type, an optional course and a color map
 * from the launch extras, then builds a two-tab header and puts the matching fragment into
 * main_container. For TYPE_DASH and TYPE_COURSE, both list fragments are created with the same
 * arguments, and choosing a tab swaps the list in the container and swaps the tab colors. For
 * TYPE_NEW, only the new-event fragment is shown and choosing a tab does nothing, because no list
 * fragment exists. Clearing the model and building help text are handed to EventModel and
 * StyleMelralor.
 */
package com.melralor.event;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.MelralorAppStates;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.event.model.EventModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * This is a main class for EVENT module.
 */

public class EventActivity extends ActivityMelralor implements TabLayout.BaseOnTabSelectedListener, SettingsHelp, MelralorAppStates {

    /**
     * Static, so it holds whichever instance ran onCreate last, and every reader of
     * EventActivity.context sees that one instance.
     */
    public static Context context;


    // View for Actual Event Fragment
    private View actualTabView;

    // View for  Past Event Fragment
    private View pastTabView;
    /**
     * Both list fragments are kept for the life of the activity, so switching tabs reuses the same
     * instances. Both stay null for TYPE_NEW and for unknown types.
     */
    private EventPastListFragment eventPastList;
    private Object course;
    /**
     * Holds the five colors from StyleMelralor.getColors, in the order they are requested in
     * onCreate; onTabSelected reuses them.
     */
    private int[] colors;
    private EventActualListFragment eventActualList;
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_activity);

        // Hide the separator for event module
        getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);

        // Declare local variables
        context = this;
        // Used when the extras give no type; this value decides which fragment the switch below
        // adds.
        String type = "TYPE_DASH";
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Launch data arrives as one serializable map under com.melralor.content. Any of its
            // entries may be absent, which leaves key and course null.
            HashMap<String, Object> data = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");
            if (data != null) {
                // colorsMap is an inherited field. A missing appearance entry leaves it null, and
                // getColors then keeps the model's colors.
                colorsMap = (HashMap<String, String>) data.get("appearance");

                if (data.containsKey("com.melralor.key")) {
                    key = data.get("com.melralor.key").toString();
                }

                if (data.containsKey("com.melralor.type")) {
                    type = data.get("com.melralor.type").toString();
                }
                if (data.containsKey("course")) {
                    course = data.get("course");
                }
            }
        }

        // Style
        colors = StyleMelralor.getColors("event", new String[]{"background_color1", "background_color2", "text_color1_over_bg2", "text_color2_over_bg2", "header_bottom_line_color"}, colorsMap);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.addOnTabSelectedListener(this);

        TabLayout.Tab actual = tabLayout.newTab();
        TabLayout.Tab past = tabLayout.newTab();


        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        actualTabView = inflater.inflate(R.layout.event_tab, null);
        pastTabView = inflater.inflate(R.layout.event_tab, null);
        // Indexes 0 and 2 style the selected tab and indexes 1 and 3 style the other tab, so the
        // Actual tab starts out styled as selected; onTabSelected swaps the pairs.
        actualTabView.findViewById(R.id.tab).setBackgroundColor(colors[0]);
        pastTabView.findViewById(R.id.tab).setBackgroundColor(colors[1]);

        ((TextView) actualTabView.findViewById(R.id.text1)).setText(R.string.event_tab_new);
        ((TextView) pastTabView.findViewById(R.id.text1)).setText(R.string.event_tab_old);
        ((TextView) actualTabView.findViewById(R.id.text1)).setTextColor(colors[2]);
        ((TextView) pastTabView.findViewById(R.id.text1)).setTextColor(colors[3]);

        actual.setCustomView(actualTabView);
        past.setCustomView(pastTabView);

        // Set Tags for Tabs
        actual.setTag("ACTUAL");
        // onTabSelected tells the tabs apart by these tags, not by their position.
        past.setTag("PAST");

        // The listener was registered before the tabs were added. Any selection callback fired
        // while adding them finds eventActualList still null and does nothing.
        tabLayout.addTab(actual);
        tabLayout.addTab(past);

        tabLayout.setSelectedTabIndicatorColor(colors[4]);


        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Set keys to next fragment
        Bundle arguments = new Bundle();
        // Set key type to model
        arguments.putSerializable("com.melralor.key", key);
        // Set the type of list
        arguments.putSerializable("com.melralor.type", type);
        // course may be null, and the bundle stores that null as it is; both list fragments read
        // this same bundle.
        arguments.putSerializable("course", (Serializable) course);

        // An unknown type adds no fragment and leaves the container empty. The past list is
        // created up front but only attached when its tab is chosen. replace drops a list that a
        // recreated activity restored, so the container holds one.
        switch (type) {
            case "TYPE_DASH":
                this.eventActualList = new EventActualListFragment();
                this.eventPastList = new EventPastListFragment();
                this.eventActualList.setArguments(arguments);
                this.eventPastList.setArguments(arguments);
                fragmentTransaction.replace(R.id.main_container, this.eventActualList);
                fragmentTransaction.commit();
                fragmentManager.executePendingTransactions();
                break;
            case "TYPE_COURSE":
                this.eventActualList = new EventActualListFragment();
                this.eventPastList = new EventPastListFragment();
                this.eventActualList.setArguments(arguments);
                this.eventPastList.setArguments(arguments);
                fragmentTransaction.replace(R.id.main_container, this.eventActualList);
                fragmentTransaction.commit();
                fragmentManager.executePendingTransactions();
                break;
            case "TYPE_NEW":
                // case when the EVENT module is sent to create a new event
                EventNewFragment eventNewFragment = new EventNewFragment();
                eventNewFragment.setArguments(arguments);

                fragmentTransaction.replace(R.id.main_container, eventNewFragment);
                fragmentTransaction.commit();
                fragmentManager.executePendingTransactions();
                break;
        }
    }

    /**
     * Puts the chosen tab's fragment into the container and swaps the color pairs. For example,
     * choosing PAST gives the past tab background colors[0] and text colors[2], and gives the
     * actual tab colors[1] and colors[3].
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {


        // Null for TYPE_NEW and for unknown types, so the tabs then have no fragment to show.
        if (eventActualList != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (tab.getTag().equals("ACTUAL")) {
                actualTabView.findViewById(R.id.tab).setBackgroundColor(colors[0]);
                pastTabView.findViewById(R.id.tab).setBackgroundColor(colors[1]);
                ((TextView) actualTabView.findViewById(R.id.text1)).setTextColor(colors[2]);
                ((TextView) pastTabView.findViewById(R.id.text1)).setTextColor(colors[3]);


                // Unlike in onCreate, pending transactions are not executed right away here.
                fragmentTransaction.replace(R.id.main_container, eventActualList);
                fragmentTransaction.commit();
            } else {
                actualTabView.findViewById(R.id.tab).setBackgroundColor(colors[1]);
                pastTabView.findViewById(R.id.tab).setBackgroundColor(colors[0]);
                ((TextView) actualTabView.findViewById(R.id.text1)).setTextColor(colors[3]);
                ((TextView) pastTabView.findViewById(R.id.text1)).setTextColor(colors[2]);

                fragmentTransaction.replace(R.id.main_container, eventPastList);
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void removeModel() {
        EventModel.getInstance().removeModel();
    }

    @Override
    public void setKeyModule() {
        keyModule = "event";
    }

    /**
     * Looks up the strings event_help_<profileId>_title and event_help_<profileId>_detail, and the
     * help_icon of the matching role in the event roles config. If no role matches, the map comes
     * back empty.
     */
    @Override
    public HashMap<String, String> getHelp(String profileId) {
        return StyleMelralor.getHelpFromResource(Constants.CONTEXT,"event","event", profileId);
    }

    /**
     * Reuses removeModel, so an app update drops the cached EventModel data.
     */
    @Override
    public void onAppUpdated() {
        // Clear the model when the app is updated
        this.removeModel();
    }
}
