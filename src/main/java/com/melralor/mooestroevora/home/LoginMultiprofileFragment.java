package com.melralor.mooestroevora.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.Role;
import com.melralor.appcore.utils.UtilsMelralor;
import com.melralor.mooestroevora.R;

import java.util.HashMap;

/*
    Class to manage the fragment to select the type of access.
 */
public class LoginMultiprofileFragment extends FragmentMelralor {
    /**
     * Constants
     */
    private static final String SCREEN_NAME = "MULTIPROFILE";

    /**
     * variables
     */
    private boolean changeProfile;
    public static ProgressDialog mProgressDialog;

    /**
     * Listener when the user click in the button student
     */
    private View.OnClickListener onClickStudent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // performing async task to do login
            doLoginMultiprofile(Role.STUDENT.getRole(), Role.PROFILE_STUDENT.getRole());
        }
    };

    /**
     * Listener when the user click in the button professor
     */
    private View.OnClickListener onClickProfessor = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // performing async task to do login
            doLoginMultiprofile(Role.PROFESSOR.getRole(), Role.PROFILE_PROFESSOR.getRole());
        }
    };

    /**
     * Listener of touch event
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5f);
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setAlpha(1);
            }
            return false;
        }
    };

    /*
       The system calls this when it's time for the fragment to draw its user interface for the first time.
       To draw a UI for your fragment, you must return a View from this method that is the root of your fragment's layout. You can return null if the fragment does not provide a UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_multiprofile_view_normal_p_style1, container, false);
        // hide action bar
        ((AppCompatActivity)this.getActivity()).getSupportActionBar().hide();

        // to manage menu option
        changeProfile = false;
        Bundle arg = getArguments();
        if (arg != null) {
            changeProfile = arg.getBoolean("changeProfile");
        }

        // to manage tap ion views
        LinearLayout student = (LinearLayout) view.findViewById(R.id.multiprofile_student);
        LinearLayout professor = (LinearLayout) view.findViewById(R.id.multiprofile_professor);
        student.setOnClickListener(onClickStudent);
        professor.setOnClickListener(onClickProfessor);

        /**
         * Configure progress dialog
         */
        String strProgressDialog = getString(R.string.loading);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(strProgressDialog);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        /**
         * Only after 10
         */
        if (Constants.API > 10) {
            student.setOnTouchListener(onTouch);
            professor.setOnTouchListener(onTouch);
        }

        return view;
    }

    /*
        The system calls this to do the initial creation of the fragment.
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;

        super.onCreate(savedInstanceState);
    }

    /**
     * Desc::
     *    To get parameters for login multiprofile
     * @return the parameters of the request
     */
    private HashMap getParameters() {
        HashMap params = new HashMap();
        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), HomeActivity.MODE_PRIVATE);
        params.put("username", sp.getString("username", ""));
        params.put("password", sp.getString("password",""));
        params.put("userData", sp.getString("userData",""));
        params.put("os_version", System.getProperty("os.version"));
        params.put("model", android.os.Build.MODEL);
        params.put("deviceId", UtilsMelralor.getUUID());
        return params;
    }

    /**
     * Desc::
     *   To execute task to select multiprofile
     * @param roleId: role id
     * @param profile: profile
     */
    private void doLoginMultiprofile(String roleId, String profile) {
        HomeTask task = new HomeTask(getActivity());
        task.setLoginMultiprofileFragment(LoginMultiprofileFragment.this);
        task.setRoleId(roleId);
        task.setProfile(profile);

        HashMap params = getParameters();
        params.put("profile", profile);
        task.executeTask(SCREEN_NAME, "authLoginMultiprofileClient", params);
    }

    /**
     * Desc::
     *    To load dashboard.
     */
    public void loadDashboard() {
        // A fragment detached while the request ran (the screen rotated) has no activity; the
        // profile is stored and the new screen offers the choice again.
        if (!isAdded()) return;
        if (changeProfile) {
            Intent resultIntent = new Intent();
            getActivity().setResult(200, resultIntent);
            getActivity().finish();
        } else {
            // navigate to the home view
            Intent homeActivityIntent = new Intent(getActivity(), HomeActivity.class);
            homeActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(homeActivityIntent);
            getActivity().finish();
        }
    }
}
