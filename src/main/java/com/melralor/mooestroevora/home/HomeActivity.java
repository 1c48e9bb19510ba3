/*
 * Hosts the home screen and picks its first fragment. It chooses a dashboard from the stored role,
 * or the multiprofile login fragment when the launching intent asks for it. Each onResume may send
 * a background daily login once a stored interval has passed. A result code of 100 from a child
 * screen clears all models and restarts at the splash screen.
 */
package com.melralor.mooestroevora.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.DailyLogin;
import com.melralor.appcore.core.DailyLoginImpl;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.UtilsMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.app.SplashScreen;

import java.util.Date;
import java.util.HashMap;

public class HomeActivity extends ActivityMelralor {

    @Override
    public void setKeyModule () {
    }

    @Override
    public void removeModel () {

    }

    /**
     * An intent with extras but no "com.melralor.loadDashboard" key yields false, so it lands on
     * the login fragment. Only an intent without extras defaults to the dashboard.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        setContentView (R.layout.main_activity);

        Bundle extras = this.getIntent ().getExtras ();

        boolean loadDashboard = true;

        if (extras != null) {
            loadDashboard = extras.getBoolean ("com.melralor.loadDashboard");
        }

        SharedPreferences preferences = getSharedPreferences (
                getPackageName (), Context.MODE_PRIVATE);

        // The default "0" is used when no role is stored; it falls to the login fragment unless it
        // equals one of the three role strings.
        String roleId = preferences.getString ("roleId", "0");

        FragmentTransaction ft = this.getSupportFragmentManager ().beginTransaction ();

        if (loadDashboard) {

            if (Role.STUDENT.getRole ().equals (roleId)) {
                DashboardStudentFragment dashboardStudentFragment = new DashboardStudentFragment ();
                ft.replace (R.id.main_container, dashboardStudentFragment);
            } else if (Role.PROFESSOR.getRole ().equals (roleId)) {
                DashboardProfessorFragment dashboardProfessorFragment = new DashboardProfessorFragment ();
                ft.replace (R.id.main_container, dashboardProfessorFragment);
            } else if (Role.ALUMNI.getRole ().equals (roleId)) {
                // The alumni role is shown the staff dashboard.
                DashboardStaffFragment dashboardStaffFragment = new DashboardStaffFragment ();
                ft.replace (R.id.main_container, dashboardStaffFragment);
            } else {
                LoginMultiprofileFragment loginMultiprofileFragment = new LoginMultiprofileFragment ();
                ft.replace (R.id.main_container, loginMultiprofileFragment);
            }
        } else {
            LoginMultiprofileFragment loginMultiprofileFragment = new LoginMultiprofileFragment ();
            // The login fragment receives the launching intent's extras unchanged as its
            // arguments.
            loginMultiprofileFragment.setArguments (extras);
            ft.replace (R.id.main_container, loginMultiprofileFragment);
        }

        ft.commit ();
    }

    /**
     * Sends stored credentials, role, device id and app version through DailyLogin once the time
     * since the last stored "dailyLogin" stamp exceeds the stored threshold. With no stamp, the
     * epoch default makes the first check pass.
     */
    private void dailyLogin () {

        SharedPreferences preferences = this.getSharedPreferences (this.getPackageName (),
                Context.MODE_PRIVATE);

        long lastDateLogin = preferences.getLong ("dailyLogin", new Date (0).getTime ());

        Date now = new Date ();

        long currentTimeWithoutChanges = (now.getTime () - lastDateLogin);
        long secondsToCheck = preferences.getLong ("secondsToCheckDailyLogin",
                Constants.DEFAULT_SECONDS_TO_CHECK_DAILY_LOGIN);

        if (currentTimeWithoutChanges > secondsToCheck) {
            HashMap< String, Object > params = new HashMap< String, Object >();

            String username = preferences.getString ("username", null);
            String password = preferences.getString ("password", null);
            String roleId = preferences.getString ("roleId", null);
            String uid = UtilsMelralor.getUUID ();
            // Stays empty if the package lookup fails, and the request is still sent.
            String clientVersion = "";
            PackageInfo pInfo;

            params.put ("username", username);
            params.put ("password", password);
            params.put ("roleId", roleId);
            params.put ("deviceId", uid);

            try {
                pInfo = getPackageManager ().getPackageInfo (getPackageName (), 0);
                clientVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace ();
            }

            params.put ("clientVersion", clientVersion);

            new DailyLogin (new DailyLoginImpl (this)).execute (false, this, params);
        }
    }

    @Override
    protected void onResume () {
        super.onResume ();
        this.dailyLogin ();
    }

    /**
     * Fragment results also pass through here. Only resultCode 100 matters: models are cleared,
     * this activity finishes and the splash screen starts with clear-top and single-top flags.
     */
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {

        super.onActivityResult (requestCode, resultCode, data);

        if (resultCode == 100) {
            removeAllModels ();
            Intent mStartActivity = new Intent (this, SplashScreen.class);
            mStartActivity.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            finish ();
            startActivity (mStartActivity);
        }
    }
}
