/*
 * Hosts the news screens in one container. It reads the "com.melralor.key" extra from the
 * launching intent and, when that key is "public", shows the news list directly; any other key
 * shows the channel list instead. Either way the same intent extras become the fragment's
 * arguments, so the fragment reads the key again. The transaction is executed at once rather than
 * queued. removeModel clears the shared news model.
 */
package com.melralor.mooestroevora.news;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.news.model.NewsModel;

/*
    Activity related to menu news.
*/
public class NewsActivity extends ActivityMelralor {

    /**
     * Static reference to this activity, set in each onCreate.
     */
    public static Context context;
    String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            key = intentExtras.getString("com.melralor.key");
        }

        context = this;
        Bundle arguments = getIntent().getExtras();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // NewsListFragment applies the same "public" test to choose its title and request
        // parameters.
        if(key.equals("public")){
            NewsListFragment fragment = new NewsListFragment();
            fragment.setArguments(arguments);

            fragmentTransaction.replace(R.id.main_container, fragment);
            fragmentTransaction.commit();
            // Running the commit immediately lets the fragment build its view before onCreate
            // returns.
            fragmentManager.executePendingTransactions();

        } else {
            NewsChannelListFragment fragment = new NewsChannelListFragment();
            fragment.setArguments(arguments);
            fragmentTransaction.replace(R.id.main_container, fragment);
            fragmentTransaction.commit();
            fragmentManager.executePendingTransactions();
        }

    }

    /**
     * Desc::
     *    To remove instance of the model.
     */
    @Override
    public void removeModel() {
        // Clears only the NewsModel singleton; NewsChannelModel is not touched here.
        NewsModel.getInstance().removeModel();
    }

    /**
     * Desc::
     *    To set the specific key of the module.
     */
    @Override
    public void setKeyModule() {

    }
}
