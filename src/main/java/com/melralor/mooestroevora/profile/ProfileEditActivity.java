/*
 * Hosts ProfileEditFragment in the main container and passes the intent extras to it as arguments.
 * It keeps itself in the static context field while alive.
 */
package com.melralor.mooestroevora.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.profile.model.ProfileModel;

@SuppressWarnings("ALL")
public class ProfileEditActivity extends ActivityMelralor {

  public static Context context;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.main_activity);
    context = this;

    FragmentManager mFragmentManager = getSupportFragmentManager();
    FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
    ProfileEditFragment fragProfile = new ProfileEditFragment();

    Bundle extras = getIntent().getExtras();
    fragProfile.setArguments(extras);

    // Adding only on a fresh start avoids a second fragment, because the fragment manager restores
    // the existing one.
    if (savedInstanceState == null)
      mFragmentTransaction.add(R.id.main_container, fragProfile);
    mFragmentTransaction.commit();
    mFragmentManager.executePendingTransactions();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // A destroyed instance is not kept reachable from the static field.
    if (context == this) context = null;
  }

  @Override
  public void removeModel () {
    // Clears the shared ProfileModel through its own removeModel.
    ProfileModel.getInstance().removeModel();
  }

  @Override
  public void setKeyModule() {
    return;
  }


}
