package com.melralor.mooestroevora.course;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.course.model.CourseModel;

import java.util.HashMap;

/**
 * Hosts the course screens. It starts with CourseListFragment, which opens the detail fragments
 * and the professor list in the same container.
 */
public class CourseActivity extends ActivityMelralor {

    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // Static reference to the latest created activity, replaced on each onCreate.
        context = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) extras.getSerializable("com.melralor.content");
            if (content != null) {
                // Colours sent by the caller (the event module); null keeps the module's own.
                colorsMap = (HashMap<String, String>) content.get("appearance");
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        CourseListFragment fragment = new CourseListFragment();
        // Passes the intent extras on whole: the fragment reads its "com.melralor.content" map.
        fragment.setArguments(extras);
        if (savedInstanceState == null)
            transaction.add(R.id.main_container, fragment);
        transaction.commit();
        // Runs the add right away, so the fragment exists when onCreate returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void removeModel() {
        CourseModel.getInstance().removeModel();
    }

    @Override
    public void setKeyModule() {

    }
}
