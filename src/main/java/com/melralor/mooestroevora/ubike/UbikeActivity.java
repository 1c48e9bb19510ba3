/*
 * Hosts the Ubike screens. At creation it picks the info fragment or the no-data fragment from the
 * intent's status extra and passes all intent extras to it as arguments. removeModel clears both
 * Ubike singleton models.
 */
package com.melralor.mooestroevora.ubike;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.ubike.model.UbikeIncidentModel;
import com.melralor.mooestroevora.ubike.model.UbikeModel;

public class UbikeActivity extends ActivityMelralor {

    /**
     * Static reference to the current activity, set in onCreate.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.main_activity);
        context = this;
        // The status extra is compared with "OK" ignoring case, and any other value selects the
        // no-data fragment; getStringExtra returns null when the extra is absent, which makes this
        // call throw.
        if (this.getIntent().getStringExtra("status").equalsIgnoreCase("OK")) {
            Bundle bundle = getIntent().getExtras();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            UbikeInfoFragment ubikeInfoFragment = new UbikeInfoFragment();
            ubikeInfoFragment.setArguments(bundle);
            // The fragment is added only on a fresh start; after recreation the FragmentManager
            // restores the earlier fragment and this new one is not used.
            // executePendingTransactions runs the commit at once.
            if (savedInstance == null)
                fragmentTransaction.add(R.id.main_container, ubikeInfoFragment);
            fragmentTransaction.commit();
            fragmentManager.executePendingTransactions();
        } else {
            Bundle bundle = getIntent().getExtras();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            UbikeNoDataFragment ubikeNoDataFragment = new UbikeNoDataFragment();
            ubikeNoDataFragment.setArguments(bundle);
            if (savedInstance == null)
                fragmentTransaction.add(R.id.main_container, ubikeNoDataFragment);
            fragmentTransaction.commit();
            fragmentManager.executePendingTransactions();
        }
    }
    @Override
    public void setKeyModule() {
    }

    @Override
    public void removeModel() {

        UbikeModel.getInstance().removeModel();
        UbikeIncidentModel.getInstance().removeModel();
    }

}
