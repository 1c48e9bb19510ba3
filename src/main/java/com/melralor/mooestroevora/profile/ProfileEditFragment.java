/*
 * Edit form for the user's profile. It reads a ProfileVO from the "PROFILE" argument and fills the
 * text fields from it. When the save menu item is chosen, it sends the edited values through
 * ProfileTask with the SAVE_PROFILE action. The progress dialog built in onCreateView and this
 * fragment itself are both handed to that task before the request runs.
 */
package com.melralor.mooestroevora.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.profile.model.ProfileVO;

import java.util.HashMap;

@SuppressWarnings({"DefaultFileTemplate", "WeakerAccess", "EmptyMethod"})
public class ProfileEditFragment extends FragmentMelralor {
  ProfileVO profile;
  View view;
  private static final String SCREEN_NAME = "PROFILE EDIT";
  private ProgressDialog mProgressDialog;

  TextView mProfileEmail;
  TextView mProfileTelephone;
  TextView mProfileCellPhone;
  TextView mProfileAddress;
  TextView mProfilePostalCode;
  TextView mProfileLocation;
  TextView mProfileEmailAlternative;
  TextView mProfileAddressAlternative;
  TextView mProfilePostalCodeAlternative;
  TextView mProfileLocationAlternative;
  private ActionBar mActionBar;

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    view = inflater.inflate(R.layout.profile_edit_view_style_2, container, false);
    mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    mActionBar.setTitle(R.string.profile_update_title);

    Bundle arguments = getArguments();
    // Arguments must carry a ProfileVO under "PROFILE", because its getters are called below
    // without a null check.
    profile = (ProfileVO) arguments.get("PROFILE");
    String loading = getString(R.string.loading);
    mProgressDialog = new ProgressDialog(getActivity());
    mProgressDialog.setMessage(loading);
    mProgressDialog.setIndeterminate(true);
    // Indeterminate and not cancelable; it is built for each new view and passed to ProfileTask in
    // saveProfile.
    mProgressDialog.setCancelable(false);


    mProfileEmailAlternative = (TextView) view.findViewById(R.id.profile_email_personal);
    mProfileTelephone = (TextView) view.findViewById(R.id.profile_telephone);
    mProfileCellPhone = (TextView) view.findViewById(R.id.profile_telemovil);
    mProfileAddress = (TextView) view.findViewById(R.id.profile_address);
    mProfilePostalCode = (TextView) view.findViewById(R.id.profile_postal_code);
    mProfileLocation = (TextView) view.findViewById(R.id.profile_location);
    mProfileAddressAlternative = (TextView) view.findViewById(R.id.profile_address_alt);
    mProfilePostalCodeAlternative = (TextView) view.findViewById(R.id.profile_postal_code_alt);
    mProfileLocationAlternative = (TextView) view.findViewById(R.id.profile_location_alt);

    //Show data profile
    mProfileEmailAlternative.setText(profile.getEmailAlt());
    mProfileTelephone.setText(profile.getPhone());
    mProfileCellPhone.setText(profile.getMobile());
    mProfilePostalCode.setText(profile.getZipCode());
    mProfilePostalCodeAlternative.setText(profile.getZipCodeAlternative());

    mProfileAddress.setText(profile.getAddressStreet());
    mProfileAddressAlternative.setText(profile.getAddressAlternative());

    mProfileLocation.setText(profile.getLocation());
    mProfileLocationAlternative.setText(profile.getLocationAlt());
    // Without this call onCreateOptionsMenu would not be invoked for this fragment.
    setHasOptionsMenu(true);

    return view;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Clears the host's items, then inflates the profile menu and removes edit and card, leaving
    // the save action.
    menu.clear();

    inflater.inflate(R.menu.menu_profile, menu);
    menu.removeItem(R.id.menu_profile_edit);
    menu.removeItem(R.id.menu_tui_card);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == R.id.menu_profile_save) {
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      // Hides the keyboard using the form view's window token before the request starts.
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
      saveProfile();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  private void saveProfile() {

    String id;
    SharedPreferences settings =  getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
    // Is null when no userId is stored, and that null is sent unchanged.
    id = settings.getString("userId", null);

    HashMap<String, Object> paramsMap = new HashMap<>();
    paramsMap.put("userId", id);
    // Only the alternative email is trimmed and turned into a String; the other entries are the
    // CharSequence values returned by getText.
    paramsMap.put("emailAlternative", mProfileEmailAlternative.getText().toString().trim());
    paramsMap.put("phoneNumber", mProfileTelephone.getText());
    paramsMap.put("cellPhoneNumber", mProfileCellPhone.getText());
    paramsMap.put("addressPermanent", mProfileAddress.getText());
    paramsMap.put("zipCodePermanent", mProfilePostalCode.getText());
    paramsMap.put("locationPermanent", mProfileLocation.getText());
    paramsMap.put("addressAlternative", mProfileAddressAlternative.getText());
    paramsMap.put("zipCodeAlternative", mProfilePostalCodeAlternative.getText());
    paramsMap.put("locationAlternative", mProfileLocationAlternative.getText());

    // The fragment and dialog must be set before executeTask, which starts the save.
    ProfileTask profileTask = new ProfileTask(getActivity());
    profileTask.setFragment(this);
    profileTask.setmProgressDialog(mProgressDialog);
    profileTask.executeTask(ProfileConstants.SAVE_PROFILE, ProfileConstants.PROFILE_EDIT_PROFILE_CLIENT, paramsMap);

  }

}
