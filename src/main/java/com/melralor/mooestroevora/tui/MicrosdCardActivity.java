package com.melralor.mooestroevora.tui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.mooestroevora.R;

/**
 * Hosts MicrosdCardFragment in main_container. It takes no extras: the fragment manages the card
 * itself.
 */
public class MicrosdCardActivity extends ActivityMelralor {

    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.main_container, new MicrosdCardFragment());
        transaction.commit();
        // Runs the commit at once, so the fragment is attached before onCreate returns.
        fragmentManager.executePendingTransactions();
    }

    /**
     * The card screen has no stored model to clear.
     */
    @Override
    public void removeModel() {

    }

    @Override
    public void setKeyModule() {

    }
}
