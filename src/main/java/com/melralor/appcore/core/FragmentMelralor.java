package com.melralor.appcore.core;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.appcore.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Base class for all fragments.
 */
public abstract class FragmentMelralor extends Fragment {

    /* Use this for track the screen */
    protected String screenName;

    /**
     * Tracks the screen here rather than in onCreate, because many fragments set screenName only
     * in onCreateView.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (screenName != null) {
            MelralorApplication.getInstance().sendTracker(getActivity(), screenName);
        }
    }

    /**
     * Shows the empty-list text when the list has no item.
     */
    public static void setVisibilityEmptyList(TextView emptyList, int size) {
        if (emptyList != null) {
            emptyList.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Refills the adapter with the list, then shows or hides the empty-list text.
     */
    public static <T> void setVisibilityEmptyList(TextView emptyList, List<T> list, ArrayAdapter<T> adapter) {
        adapter.clear();
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
        setVisibilityEmptyList(emptyList, list.size());
    }

    /**
     * Shows the date of the last update as the subtitle of the activity. A date of 0 means that the
     * list was never updated, and shows nothing.
     */
    public static void updateLastUpdate(Date lastUpdate, ActivityMelralor activity) {
        if (activity != null && lastUpdate != null && lastUpdate.getTime() != 0) {
            String date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT,
                    MelralorApplication.getAppLocale()).format(lastUpdate);
            activity.setSubtitle(activity.getString(R.string.appcore_last_update, date));
        }
    }
}
