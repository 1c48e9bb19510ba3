/*
 * Login form: reads username and password, checks that neither is blank, and hands them to a
 * LoginTask with a progress dialog. The help button starts a LoginTask for the help text instead.
 * Results are handled entirely inside LoginTask, which moves to the home screen or pushes
 * HowToLoginFragment. The static isVisible flag is true from view creation or resume until pause,
 * and lets LoginTask decide whether the help screen may still be pushed. Messages for blank input
 * reuse one alert builder created with the view.
 */
package com.melralor.mooestroevora.publicinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.mooestroevora.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends FragmentMelralor {

    /**
     * Static, so it reflects the last LoginFragment that ran its lifecycle callbacks, not a
     * particular instance.
     */
    public static boolean isVisible = false;
    private static final String SCREEN_NAME = "LOGIN";

    /**
     * Built once per view with a plain OK button; each message sets its text, and show creates a
     * new dialog.
     */
    AlertDialog.Builder alert;

    private boolean privacyflag;
    private SharedPreferences user;
    private EditText mUsernameTextView;
    private EditText mPasswordTextView;

    private View.OnClickListener onClickLogin = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            privacyflag = true;
            if (privacyflag) {
                // doLoginAction makes its own blank check, so empty fields still end in the
                // user-and-password alert.
                doLoginAction(mUsernameTextView.getText().toString(), mPasswordTextView.getText().toString());
            } else {
                if (mUsernameTextView.getText() != null && !mUsernameTextView.getText().toString().trim().equals("") &&
                        mPasswordTextView.getText() != null && !mPasswordTextView.getText().toString().trim().equals("")) {
                    alert.setMessage(getString(R.string.login_disclaimer_alert));
                    alert.show();

                } else {
                    alert.setMessage(getString(R.string.login_alert_user_and_pass));
                    alert.show();
                }
            }
        }
    };

    private View.OnClickListener goBackToMiniDash = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Returns to the screen below this one in the back stack.
            getFragmentManager().popBackStack();
        }
    };

    private View.OnClickListener onClickHowToLogin = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            doHowToLoginAction();
        }
    };

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Preferences named after the package, the same file LoginTask fills with the user's data
        // on a successful login.
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        View view = inflater.inflate(R.layout.login_view_normal_p_style1, container, false);

        try {
            new JSONObject(user.getString("urls", "")).getString("privacy");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        isVisible = true;
        // Hide the action bar
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setShowHideAnimationEnabled(false);
        actionBar.hide();

        String ok = getString(R.string.ok);

        Button login = (Button) view.findViewById(R.id.login_btn);
        Button howToLogin = (Button) view.findViewById(R.id.howtologin_btn);
        this.mUsernameTextView = (EditText) view.findViewById(R.id.username_edit_text);
        this.mPasswordTextView = (EditText) view.findViewById(R.id.password_edit_text);

        ImageView goBack = (ImageView) view.findViewById(R.id.minidash_login_img);
        this.alert = new AlertDialog.Builder(getActivity());
        this.alert.setPositiveButton(ok, null);

        login.setOnClickListener(onClickLogin);
        howToLogin.setOnClickListener(onClickHowToLogin);

        goBack.setOnClickListener(goBackToMiniDash);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    private void doLoginAction(String user, String pass) {
        // Only the trimmed length is checked, so whitespace-only input is rejected while the
        // untrimmed text is what gets sent.
        if (user.trim().length() > 0 && pass.trim().length() > 0) {
            HashMap<String, Object> postParams = new HashMap<>();
            postParams.put("username", user);
            postParams.put("password", pass);
            // The task keeps username and password itself and stores them after an OK status;
            // nothing comes back to this fragment.
            new LoginTask(getActivity(), true).executeTask(LoginConstants.ACTION_LOGIN, LoginConstants.AUTH_LOGIN_CLIENT, postParams);
        } else {

            alert.setMessage(getString(R.string.login_alert_user_and_pass));
            alert.show();
        }
    }

    private void doHowToLoginAction() {

        HashMap<String, Object> postParams = new HashMap<>();
        // The help request carries no parameters; the text comes back in the helpResponse object.
        new LoginTask(getActivity(), true).executeTask(LoginConstants.ACTION_HOW_TO_LOGIN, LoginConstants.AUTH_LOGIN_HELP, postParams);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Together with onPause this keeps isVisible true only while the form is in the
        // foreground, so a help reply that arrives after leaving does not push a fragment.
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                v.setAlpha(0.5f);
            else if (event.getAction() == MotionEvent.ACTION_UP)
                v.setAlpha(1.0f);
            return false;
        }
    };
}
