/*
 * Runs the login screen's two network calls and acts on their replies. executeTask records the
 * requested action and dispatches to doLogin or doHowToLogin, each of which starts callMashup and
 * dismisses the progress dialog if that returns false. The reply arrives in
 * mashupFinishedWithResponse, which switches on the recorded action, so executeTask must run
 * before any callback. A login reply with status OK saves the user's fields in the package-named
 * preferences and moves to HomeActivity. A help reply with OK stores the text and may push
 * HowToLoginFragment. An NOK or unknown status, or a transport error, ends in a toast.
 */
package com.melralor.mooestroevora.publicinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.app.MelralorApp;
import com.melralor.mooestroevora.home.HomeActivity;
import com.melralor.zubron.exception.MelralorException;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends MelralorTask {


    private String username;
    private String password;
    /**
     * Set only in executeTask; a callback reaching the switch while it is still null would throw
     * NullPointerException.
     */
    private String action;

    public LoginTask(final Context ctx, boolean showProgress) {
        super(ctx);

        // The dialog field comes from the base class and is made non-cancelable. It stays null
        // when showProgress is false, which is why every dismiss checks for null.
        if (showProgress) {
            dialog = new ProgressDialog(ctx);
            dialog.setCancelable(false);
        }
    }

    public boolean doLogin(final String protocolName, final HashMap<String, Object> params) {


        // Kept because the login reply does not echo them; they are written to preferences on an
        // OK status.
        username = (String) params.get("username");
        password = (String) params.get("password");

        if (!callMashup(protocolName, params)) {
            if (dialog != null) dialog.dismiss();
            return false;
        }
        return true;
    }

    public boolean doHowToLogin(String protocolName, HashMap<String, Object> postParams) {
        if (!callMashup(protocolName, postParams)) {
            if (dialog != null) dialog.dismiss();
            return false;
        }
        return true;
    }


    @Override
    public void mashupFinishedWithResponse(Object object) throws MelralorException {
        // The base handler runs first; the branches below read the inherited response field.
        super.mashupFinishedWithResponse(object);

        switch (action) {
            case LoginConstants.ACTION_LOGIN:
                try {
                    // getJSONObject throws JSONException when the key is absent; the catch below
                    // only prints it, so no toast is shown.
                    JSONObject loginResponse = response.getJSONObject(LoginConstants.LOGIN_RESPONSE);
                    if (loginResponse != null) {
                        String status = loginResponse.getString("status");
                        switch (status) {
                            case "OK":

                                // Missing fields fall back to the given defaults, for example
                                // email to "-" and most others to an empty string.
                                String userId = JsonParser.getString(loginResponse, "userId", "");
                                String roleId = JsonParser.getString(loginResponse, "roleId", "");
                                String userNC = JsonParser.getString(loginResponse, "userNC", "");
                                String userToken = JsonParser.getString(loginResponse, "userToken", "NOMOODLE");
                                String name = JsonParser.getString(loginResponse, "name", "");
                                String shortname = JsonParser.getString(loginResponse, "shortname", "");
                                String profile = JsonParser.getString(loginResponse, "profile", "");
                                String userData = JsonParser.getString(loginResponse, "userData", "");
                                String email = JsonParser.getString(loginResponse, "email", "-");

                                // Derived from roleId only: a reply without roleId gets the
                                // default "", so isMultiprofile is true.
                                boolean isMultiprofile = roleId.equals("");

                                SharedPreferences.Editor editor = getContext().getSharedPreferences(getContext().getPackageName(),
                                        Context.MODE_PRIVATE).edit();

                                editor.putBoolean("login", true);
                                editor.putString("userId", userId);
                                editor.putString("roleId", roleId);
                                editor.putString("userNC", userNC);
                                editor.putString("userToken", userToken);
                                editor.putString("name", name);
                                editor.putString("shortname", shortname);
                                editor.putString("profile", profile);
                                editor.putString("userData", userData);
                                editor.putString("email", email);
                                editor.putString("username", username);
                                editor.putString("password", password);
                                editor.putString("numMaxList", "20");
                                editor.putBoolean("isMultiprofile", isMultiprofile);
                                editor.putLong("dailyLogin", new Date().getTime());
                                // commit writes synchronously, so the values are saved before
                                // HomeActivity is started.
                                editor.commit();

                                Context context = getContext();
                                context.startActivity(new Intent(context, HomeActivity.class));
                                // The welcome screen and the current activity are both finished,
                                // leaving the home screen on top; the cast requires the
                                // constructor's context to be an Activity.
                                WelcomeActivity.finishActivity();
                                ((Activity) getContext()).finish();

                                break;
                            case "NOK":
                                // Shows the server's message when present, otherwise the default
                                // error text.
                                showToast(JsonParser.getString(loginResponse, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case LoginConstants.ACTION_HOW_TO_LOGIN:
                try {
                    JSONObject helpResponse = response.getJSONObject(LoginConstants.HELP_RESPONSE);
                    if (helpResponse != null) {
                        switch (helpResponse.getString("status")) {
                            case "OK": {
                                String information = helpResponse.getString(LoginConstants.INFORMATION);
                                MelralorApp.getHowToLoginVO().setInformation(information);
                                Activity activity = (Activity) getContext();
                                // The text is saved either way, but the fragment is pushed only
                                // when the context is a FragmentActivity and the login form is
                                // still in the foreground.
                                if (activity instanceof FragmentActivity && LoginFragment.isVisible) {
                                    FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.main_container, new HowToLoginFragment());
                                    // Adding to the back stack lets the back image in
                                    // HowToLoginFragment pop back to the login form.
                                    transaction.addToBackStack(null);
                                    transaction.commit();
                                }
                                break;
                            }
                            case "NOK":
                                // Here message is required: if it is missing, getString throws and
                                // the catch skips the toast.
                                showToast(helpResponse.getString("message"));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void mashupFinishedWithError(Object object) throws MelralorException {
        // Any transport error shows the same default text, whatever the action.
        showToast(getContext().getString(R.string.defaultError));
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public boolean executeTask(String action, String protocolName, HashMap<String, Object> params) {
        this.action = action;

        forceToResponse = true;

        // An action other than the two known ones matches no case, so no call is made.
        switch (action) {
            case LoginConstants.ACTION_LOGIN:
                showError = true;
                doLogin(protocolName, params);
                break;

            case LoginConstants.ACTION_HOW_TO_LOGIN:
                showError = true;
                doHowToLogin(protocolName, params);
                break;
        }

        // Returns false in every case; the outcome arrives only through the callbacks.
        return false;
    }

}
