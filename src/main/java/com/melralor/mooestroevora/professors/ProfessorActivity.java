/*
 * Hosts the professor screens. On creation it shows the main layout, keeps itself in a static
 * context field and puts a ProfessorListFragment, given the intent's extras as arguments, in the
 * main container. executePendingTransactions runs that replacement at once. removeModel hands the
 * clearing to ProfessorModel.
 */
package com.melralor.mooestroevora.professors;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.professors.model.ProfessorModel;

public class ProfessorActivity extends ActivityMelralor{

    public static Context context;
    private String type;

    @Override
    public void setKeyModule(){
    };

    @Override
    public void removeModel(){
        ProfessorModel.getInstance().removeModel();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        context = this;

        Bundle extras = getIntent().getExtras();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        ProfessorListFragment fragment = new ProfessorListFragment();
        fragment.setArguments(extras);
        transaction.replace(R.id.main_container, fragment);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }
}
