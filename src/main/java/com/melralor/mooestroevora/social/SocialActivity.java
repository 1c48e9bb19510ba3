package com.melralor.mooestroevora.social;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.social.model.SocialModel;

/**
 * Hosts SocialListFragment in main_container. The launching intent's extras are passed on as the
 * fragment's arguments: "com.melralor.key" is "public" from the mini dashboard, or the dashboard's
 * key after login.
 */
public class SocialActivity extends ActivityMelralor {

    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;
        Bundle args = getIntent().getExtras();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        SocialListFragment fragment = new SocialListFragment();
        fragment.setArguments(args);
        transaction.replace(R.id.main_container, fragment);
        transaction.commit();
        // Runs the commit at once, so the fragment's view exists before onCreate returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void setKeyModule() {

    }

    @Override
    public void removeModel() {
        SocialModel.getInstance().removeModel();
    }
}
