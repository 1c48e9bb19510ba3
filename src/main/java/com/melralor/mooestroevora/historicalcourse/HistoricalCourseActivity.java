package com.melralor.mooestroevora.historicalcourse;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.historicalcourse.model.HistoricalCourseModel;

/**
 * Activity used to host the list fragment
 */
public class HistoricalCourseActivity extends ActivityMelralor {
    /** Context attribute */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // The static field keeps this activity reachable after onCreate.
        context = this;
        Bundle extras = getIntent().getExtras();
        // A recreated activity gets its list fragment back from the saved state.
        if (savedInstanceState != null) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        HistoricalCourseListFragment fragment = new HistoricalCourseListFragment();
        // The intent extras become the fragment's arguments, which must carry the "com.melralor.key"
        // value the fragment uses as its model key.
        fragment.setArguments(extras);
        transaction.add(R.id.main_container, fragment);
        transaction.commit();

        // Running the commit right away attaches the list fragment before onCreate returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void removeModel() {
        // Clears the stored historical course data through its model.
        HistoricalCourseModel.getInstance().removeModel();
    }

    @Override
    public void setKeyModule() {

    }
}
