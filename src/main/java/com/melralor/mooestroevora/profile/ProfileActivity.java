/*
 * Hosts ProfileFragment in the main container and passes the intent extras to it as arguments. On
 * creation it marks "prf" notifications as read. It also exposes a static context and two static
 * flags that other code can read or set.
 */
package com.melralor.mooestroevora.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.profile.model.ProfileModel;

@SuppressWarnings("ALL")
public class ProfileActivity extends ActivityMelralor {

  public static Context context;
  public static boolean tuiStatus;
  public static boolean backPressed;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.main_activity);
    context = this;

    NotificationCore.markRead("prf", null, null);

    FragmentManager mFragmentManager = getSupportFragmentManager();
    FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
    ProfileFragment fragProfile = new ProfileFragment();

    Bundle extras = getIntent().getExtras();
    fragProfile.setArguments(extras);

    // After recreation the fragment manager restores the existing fragment, so adding it again
    // would create a duplicate.
    if (savedInstanceState == null)
      mFragmentTransaction.add(R.id.main_container, fragProfile);
    mFragmentTransaction.commit();
    // Attaches the fragment before onCreate returns.
    mFragmentManager.executePendingTransactions();
  }

  @Override
  public void removeModel () {
    ProfileModel.getInstance().removeModel();
  }

  @Override
  public void setKeyModule() {
    return;
  }

  public static boolean getTuiStatus() {
    return tuiStatus;
  }

  public static void setTuiStatus(boolean aTuiStatus) {
    tuiStatus = aTuiStatus;
  }

  public static boolean isBackPressed() {
    return backPressed;
  }

  public static void setBackPressed(boolean backPressed) {
    ProfileActivity.backPressed = backPressed;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // backPressed stays true until setBackPressed(false) is called.
    tuiStatus = false;
    backPressed=true;
  }
}
