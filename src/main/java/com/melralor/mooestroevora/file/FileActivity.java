/*
 * Hosts the file list screen: on first creation it adds a FileListFragment carrying the launching
 * intent's extras to the main container, and it clears the cached file lists when the base
 * activity asks for its model to be removed.
 */
package com.melralor.mooestroevora.file;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.file.model.FileModel;

public class FileActivity extends ActivityMelralor{

    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        context = this;

        // A recreated activity gets its list fragment back from the saved state.
        if (savedInstanceState == null)
            createFragment();
    }

    private void createFragment(){
        Bundle extras = getIntent().getExtras();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FileListFragment fragment = new FileListFragment();
        // Passes the intent extras on, so the fragment reads "com.melralor.key" and "course" from
        // its arguments.
        fragment.setArguments(extras);
        transaction.add(R.id.main_container, fragment);
        transaction.commit();
        // Runs the add now rather than later, so the fragment is attached before onCreate returns.
        fragmentManager.executePendingTransactions();

    }

    @Override
    public void removeModel() {
        // Empties the cache that FileListFragment and FileTask read and fill.
        FileModel.getInstance().removeModel();
    }

    @Override
    public void setKeyModule() {

    }
}
