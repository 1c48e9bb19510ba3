package com.melralor.mooestroevora.participant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.participant.model.ParticipantModel;

import java.util.HashMap;

/**
 * Hosts one participant screen. The fragment is chosen by the "com.melralor.type" value in the
 * launch extras.
 */
public class ParticipantActivity extends ActivityMelralor {

    public static Context context;
    private String type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The type is read from the nested "com.melralor.content" map, not from the extras
            // bundle itself.
            HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");
            if (content.containsKey("com.melralor.type")) {
                type = content.get("com.melralor.type").toString();
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The whole extras bundle is passed on, so each fragment reads the same
        // "com.melralor.content" map. A type matching none of the three commits an empty transaction
        // and leaves the container blank.
        if (ParticipantConstants.TYPE_LIST.equals(type)) {
            ParticipantListFragment fragment = new ParticipantListFragment();
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, fragment);
        } else if (ParticipantConstants.TYPE_SELECT_LIST.equals(type)) {
            ParticipantSelectListFragment fragment = new ParticipantSelectListFragment();
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, fragment);
        } else if (ParticipantConstants.TYPE_SELECTED_LIST.equals(type)) {
            ParticipantSelectedListFragment fragment = new ParticipantSelectedListFragment();
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.main_container, fragment);
        }


        fragmentTransaction.commit();
        // Runs the replace before onCreate returns, so the fragment's views exist straight away.
        fragmentManager.executePendingTransactions();

    }

    @Override
    public void removeModel() {
       ParticipantModel.getInstance().removeModel();

    }

    @Override
    public void setKeyModule() {

    }


}
