/*
 * Sends three profile requests (get, save and refetch after save) through the base task's mashup
 * call and handles each reply. executeTask records the action name, and mashupFinishedWithResponse
 * later switches on it to choose the reply's root key and what to do on success. A caller-supplied
 * progress dialog is shown while a call is pending and dismissed on any answer, server error or
 * network error. Parsed profiles are stored in the ProfileModel singleton under the key given to
 * setKey. They are then either opened in ProfileActivity or pushed into ProfileFragment, and a
 * successful save chains an updateProfile call on this same task.
 */
package com.melralor.mooestroevora.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.profile.model.ProfileModel;
import com.melralor.mooestroevora.profile.model.ProfileVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileTask extends MelralorTask {
    /**
     * Owned by the caller and used in every branch and callback without a null check, so
     * setmProgressDialog must be called before executeTask.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Identifies the profile inside ProfileModel. It is used for the last-update lookup, for
     * storing fresh data, and as an extra passed to ProfileActivity.
     */
    private String key;

    /**
     * Tells the response handler which request is being answered. Each executeTask overwrites it,
     * which is how the chained refetch after a save is routed to the updateProfile branch.
     */
    private String action;

    public ProfileTask(Context ctx) {
        super(ctx);
    }
    /**
     * When true, getProfile ignores the cache age. It stays set until setForceToRefresh(false) is
     * called.
     */
    private boolean forceToRefresh = false;

    /**
     * Read only after a successful save, to reach its hosting activity for preferences, the result
     * and finishing.
     */
    Fragment fragment;

    @Override
    public boolean executeTask(String mashupAction, String mashupName, HashMap<String, Object> params) {
        action = mashupAction;
        showError = true;
        switch (mashupAction) {
            case "getProfile":
                // The cached profile is reused unless the base class judges its last update stale
                // or a refresh was forced. On reuse, ProfileActivity opens at once and no request
                // is sent.
                if (isTimeToRefresh(ProfileModel.getInstance().getLastUpdate(key)) || forceToRefresh){

                    if (callMashup(mashupName, params)) {
                        mProgressDialog.show();
                    }
                    else  mProgressDialog.dismiss();
                }
                else
                    loadProfileFragment();
                break;
            case "saveProfile":

                showError = true;
                if (callMashup(mashupName, params)) {
                    mProgressDialog.show();
                    return true;
                }
                break;
            case "updateProfile":

                showError = true;
                // Runs after the editor has finished: its answer must not be dropped.
                forceToResponse = true;
                if (callMashup(mashupName, params)) {
                    mProgressDialog.show();
                    return true;
                }

                break;
        }
        return false;
    }



    private void loadProfileFragment() {
        Intent i = new Intent(getContext(), ProfileActivity.class);
        i.putExtra("com.melralor.content", ProfileModel.getInstance().getProfile(key));
        ProfileActivity.setBackPressed(false);
        i.putExtra("com.melralor.key", key);
        getContext().startActivity(i);
    }

    @Override
    public void mashupFinishedWithResponse(Object o) throws MelralorException {
        // The base handler runs first. The inherited response is then checked, and a null response
        // leaves this task silent with the dialog still up.
        super.mashupFinishedWithResponse(o);
        if (response != null) {
            switch (action) {
                case "getProfile":
                    ProfileVO profile;

                    mProgressDialog.dismiss();
                    // Saves the model's current state before the reply is parsed, so this happens
                    // even when parsing later fails.
                    ProfileModel.getInstance().persistData();
                    try {
                        JSONObject root = response.getJSONObject("profileResponse");
                        // If the profileResponse key is missing, getJSONObject throws
                        // JSONException. It is caught below and only printed, so no toast is shown
                        // in that case.
                        String status = "ERR";
                        JSONObject detail = null;
                        if (root != null) {
                            // detail is optional. Without it, getProfile receives null and an
                            // empty ProfileVO is stored and shown.
                            if (root.has("detail")){
                                detail = root.getJSONObject("detail");
                            }
                            status = root.getString("status");
                        }

                        switch (status) {
                            case "OK":

                                profile = getProfile(detail);
                                persistData(profile);
                                loadProfileFragment();
                                break;

                            case "NOK":
                                // Shows the server's message field if it has one, otherwise the
                                // app's default error text.
                                showToast(JsonParser.getString(root, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case "saveProfile":

                    mProgressDialog.dismiss();
                    try {
                        // A save reply uses its own root key, distinct from the profileResponse
                        // used by both fetches.
                        JSONObject root = response.getJSONObject("profileEditResponseClient");
                        if (root != null) {
                            String status = root.getString("status");
                            switch (status) {
                                case "OK":
                                  SharedPreferences mSharedPref;
                                    // Preferences are read from the file named after the package
                                    // in private mode, only to get the userId for the refetch
                                    // below.
                                    mSharedPref = fragment.getActivity().getSharedPreferences(fragment.getActivity().getPackageName(),
                                            Context.MODE_PRIVATE);

                                    Intent resultIntent = new Intent();
                                  // Returns result code 200 with an empty intent to the activity
                                  // that opened the editor, then closes the editor before the
                                  // refetch is sent.
                                  fragment.getActivity().setResult(200, resultIntent);

                                   fragment.getActivity().finish();
                                    Log.d(" djsblf",
                                            "dbsjbwdnld" + ProfileFragment.key);
                                    HashMap<String, Object> params = new HashMap<>();
                                    params.put("userId", mSharedPref.getString("userId",null));
                                    Log.d(" djsblf",
                                            "dbsjbwdnldd3e2");

                                    // Rebinds this task to ProfileFragment's static dialog and key
                                    // before chaining. Without this, the refetch would show and
                                    // store data through whatever was set for the save.
                                    setmProgressDialog(ProfileFragment.mProgressDialog);
                                    setKey(ProfileFragment.key);
                                    executeTask("updateProfile", "profileGetProfileClient", params);
                                    Log.d(" djsblf",
                                            "dbsjbwdnld4423");

                                    break;
                                case "NOK":
                                    showToast(JsonParser.getString(root, "message", getContext().getString(R.string.defaultError)));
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

                case "updateProfile":

                    // Both fetch branches read the reply the same way; only what happens after a
                    // successful parse differs.
                    mProgressDialog.dismiss();
                    try {
                        JSONObject root = response.getJSONObject("profileResponse");
                        String status = "ERR";
                        JSONObject detail = null;
                        if (root != null) {
                            if (root.has("detail")){
                                detail = root.getJSONObject("detail");
                            }
                            status = root.getString("status");
                        }

                        switch (status) {
                            case "OK":

                                profile = getProfile(detail);
                                persistData(profile);

                                // Instead of opening a new activity, the refreshed profile is
                                // handed to the already visible ProfileFragment through its static
                                // setter.
                                ProfileFragment.setProfileData(profile);
                                Log.d("updated ","profile"+profile.getMobile());

                                break;

                            case "NOK":
                                showToast(JsonParser.getString(root, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void mashupFinishedWithError(Object o) throws MelralorException {
        super.mashupFinishedWithError(o);
        // Dismissed after the base error handling, so a failed call never leaves the dialog on
        // screen.
        mProgressDialog.dismiss();

    }

    @Override
    public void mashupNetworkError(Object o) throws MelralorException {
        super.mashupNetworkError(o);
        mProgressDialog.dismiss();

    }

    /**
     * Every field falls back to an empty string when absent except email, which becomes "-". For
     * example, a detail object holding only fullName yields that name, email "-" and blanks
     * everywhere else. A null root yields a ProfileVO with no fields set at all.
     */
    private ProfileVO getProfile(JSONObject root) {
        ProfileVO profile = new ProfileVO();
        if(root != null) {
            profile.setName(JsonParser.getString(root, "fullName", ""));
            profile.setAddressStreet(JsonParser.getString(root, "addressStreet", ""));
            profile.setAddressAlternative(JsonParser.getString(root, "addressAlternative", ""));
            profile.setLocation(JsonParser.getString(root, "addressLocation", ""));
            profile.setLocationAlt(JsonParser.getString(root, "locationAlternative", ""));
            profile.setMobile(JsonParser.getString(root, "personalCellNumber", ""));
            profile.setPhone(JsonParser.getString(root, "personalHomeNumber", ""));
            profile.setBarcodeUrl(JsonParser.getString(root, "barCodeURL", ""));
            profile.setEmail(JsonParser.getString(root, "email", "-"));
            profile.setEmailAlt(JsonParser.getString(root, "emailAlternative", ""));
            profile.setZipCode(JsonParser.getString(root, "zipCodePermanent", ""));
            profile.setZipCodeAlternative(JsonParser.getString(root, "zipCodeAlternative", ""));
            profile.setDni(JsonParser.getString(root, "fiscalNumberId", ""));
            profile.setImageUrl(JsonParser.getString(root, "imageUrl", ""));
        }
        return profile;
    }

    private void persistData(ProfileVO profile) {
        // Overwrites any profile already stored under the same key, then writes the whole model
        // out.
        ProfileModel.getInstance().setProfile(key, profile);
        ProfileModel.getInstance().persistData();
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setmProgressDialog(ProgressDialog mProgressDialog) {
        this.mProgressDialog = mProgressDialog;
    }

    public void setForceToRefresh(boolean forceToRefresh) {
        this.forceToRefresh = forceToRefresh;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
