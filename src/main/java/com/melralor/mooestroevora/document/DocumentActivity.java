package com.melralor.mooestroevora.document;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.document.model.DocumentModel;

/**
 * Hosts the document screens. It always opens on the document list and passes the launch extras to
 * it, so the list can read its "com.melralor.key".
 */
public class DocumentActivity extends ActivityMelralor {
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        context = this;

        Bundle args = getIntent().getExtras();
        FragmentManager fMan = getSupportFragmentManager();
        FragmentTransaction fragTrans = fMan.beginTransaction();
        DocumentListFragment listFrag = new DocumentListFragment();
        listFrag.setArguments(args);
        fragTrans.replace(R.id.main_container, listFrag);
        fragTrans.commit();
        // Runs the replace right away, so the list fragment's view exists before onCreate returns.
        fMan.executePendingTransactions();
    }

    @Override
    public void setKeyModule() {
    }

    @Override
    public void removeModel() {
        DocumentModel.getInstance().removeModel();
    }
}
