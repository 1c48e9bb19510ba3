/*
 * Hosts the assignment screens in main_activity and starts them with an AssignmentListFragment in
 * main_container, passing the launching intent's extras as its arguments. removeModel hands model
 * cleanup to the AssignmentModel singleton.
 */
package com.melralor.mooestroevora.assignment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.assignment.model.AssignmentModel;

public class AssignmentActivity extends ActivityMelralor {

    /**
     * Points at the most recently created instance; it is set in onCreate and not cleared in this
     * class.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        context = this;

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The intent extras are passed whole, so the list fragment can read "com.melralor.key" and
        // the optional "course" from them.
        Bundle arguments = getIntent().getExtras();
        AssignmentListFragment taskListFragment = new AssignmentListFragment();
        taskListFragment.setArguments(arguments);
        // Only on first creation: after a recreate the fragment manager restores the list it
        // already holds, so adding again would put a second list in the container.
        if (savedInstanceState == null)
            transaction.add(R.id.main_container, taskListFragment);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void setKeyModule() {

    }

    @Override
    public void removeModel() {
        AssignmentModel.getInstance().removeModel();
    }


}
