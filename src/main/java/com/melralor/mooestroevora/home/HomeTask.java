/*
 * Runs the multiprofile login request and handles its reply. The caller sets the role, profile and
 * login fragment, then calls executeTask with "MULTIPROFILE". That call shows the login fragment's
 * static progress dialog, and every completion path dismisses it. On an "OK" status the returned
 * user data and the chosen role and profile are saved to preferences, and the fragment is told to
 * load the dashboard.
 */
package com.melralor.mooestroevora.home;

import android.content.Context;
import android.content.SharedPreferences;

import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.mooestroevora.R;
import com.melralor.zubron.exception.MelralorException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeTask extends MelralorTask {

    private String action;
    private LoginMultiprofileFragment loginMultiprofileFragment;
    private String roleId;
    private String profile;

    public HomeTask (Context context) {
        super (context);
    }

    @Override
    public boolean executeTask (String action, String url, HashMap< String, Object > params) {

        this.action = action;

        switch (action) {

            case "MULTIPROFILE":
                this.showError = true;

                if (callMashup (url, params)) {
                    LoginMultiprofileFragment.mProgressDialog.show ();
                }
                break;
        }
        return false;
    }

    @Override
    public void mashupFinishedWithResponse (Object data) throws MelralorException {
        // The superclass call runs first; this.response is read only after it and is skipped when
        // null.
        super.mashupFinishedWithResponse (data);

        if (this.response != null) {
            switch (this.action) {

                case "MULTIPROFILE":

                    LoginMultiprofileFragment.mProgressDialog.dismiss ();

                    try {
                        // org.json throws JSONException when the key is missing. The catch below
                        // only prints it, so no toast appears and the dashboard is not loaded.
                        JSONObject jsonObject = this.response
                                .getJSONObject (HomeConstants.LOGIN_MULTIPROFILE_RESPONSE);

                        String status = "ERR";

                        if (jsonObject != null) {
                            status = jsonObject.getString ("status");
                        }

                        switch (status) {

                            case "OK":
                                SharedPreferences preferences = this.getContext ()
                                        .getSharedPreferences (this.getContext ().getPackageName (),
                                                Context.MODE_PRIVATE);

                                SharedPreferences.Editor editor = preferences.edit ();
                                String userData = JsonParser.getString (jsonObject, "userData", "");

                                editor.putString ("userData", userData);
                                // roleId and profile come from the setters, so they must be set
                                // before executeTask for the saved values to be non-null.
                                editor.putString ("roleId", this.getRoleId ());
                                editor.putString ("profile", this.getProfile ());
                                editor.commit ();

                                // getLoginMultiprofileFragment must have been set, or this call
                                // has no fragment to act on.
                                this.getLoginMultiprofileFragment ().loadDashboard ();
                                break;
                            case "NOK":
                                // Shows the server's message, or the default error text when
                                // "message" is absent.
                                String message = JsonParser.getString (jsonObject, "message",
                                        this.getContext ().getString (R.string.defaultError));

                                this.showToast (message);
                                break;
                            default:
                                this.showToast (this.getContext ().getString (R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace ();
                    }
                    break;
            }
        }
    }

    @Override
    public void mashupNetworkError (Object data) throws MelralorException {
        super.mashupNetworkError (data);
        LoginMultiprofileFragment.mProgressDialog.dismiss ();
    }

    @Override
    public void mashupFinishedWithError (Object data) throws MelralorException {
        super.mashupFinishedWithError (data);
        LoginMultiprofileFragment.mProgressDialog.dismiss ();
    }

    public LoginMultiprofileFragment getLoginMultiprofileFragment () {
        return loginMultiprofileFragment;
    }

    public void setLoginMultiprofileFragment (
            LoginMultiprofileFragment loginMultiprofileFragment) {
        this.loginMultiprofileFragment = loginMultiprofileFragment;
    }

    public String getRoleId () {
        return roleId;
    }

    public void setRoleId (String roleId) {
        this.roleId = roleId;
    }

    public String getProfile () {
        return profile;
    }

    public void setProfile (String profile) {
        this.profile = profile;
    }
}
