/*
 * Hosts the summary screens by placing a SummaryListFragment in the main container, handing it the
 * launching intent's extras unchanged as arguments, and records itself in the static context
 * field. Clearing the module's data is passed to the SummaryModel singleton.
 */
package com.melralor.mooestroevora.summary;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.summary.model.SummaryModel;

public class SummaryActivity extends ActivityMelralor {

    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        context = this;

        Bundle params = getIntent().getExtras();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        SummaryListFragment fragment = new SummaryListFragment();

        fragment.setArguments(params);

        transaction.replace(R.id.main_container, fragment);
        transaction.commit();

        // Runs the commit at once, so the fragment's view exists when onCreate returns.
        fragmentManager.executePendingTransactions();

    }

    @Override
    public void setKeyModule() {}

    @Override
    public void removeModel() {

        SummaryModel.getInstance().removeModel();
    }

}
