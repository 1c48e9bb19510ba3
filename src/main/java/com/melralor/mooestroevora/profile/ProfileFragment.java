/*
 * Displays a user profile passed in the fragment arguments and manages the contactless mode of a
 * TUI microSD card. onCreateView binds the layout views into static fields, fills them from the
 * ProfileVO and loads the photo and barcode with Glide. The static setProfileData later refills
 * the same views from ProfileModel using the stored key. The edit menu item releases the card and
 * opens ProfileEditActivity with request code 200, and a matching result triggers
 * refreshProfileData through a ProfileTask. The card flow runs from tuiCard through a polling
 * thread to handler, which selects CONTACTLESS mode on the shared static MicroSD instance;
 * disableTui and onPause terminate and clear that instance.
 */
package com.melralor.mooestroevora.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welrotec.android.microsd.MicroSD;
import com.welrotec.android.microsd.MicroSDMode;
import com.welrotec.android.microsd.exception.NoMicroSDException;
import com.welrotec.android.microsd.exception.UnknownModeException;
import com.welrotec.android.microsd.service.NoServiceException;
import com.welrotec.osmosis.hexparse.StringTool;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.profile.model.ProfileModel;
import com.melralor.mooestroevora.profile.model.ProfileVO;

import java.util.HashMap;

/*
 * Shows the user's profile and toggles the TUI microSD card contactless mode
 */
public class ProfileFragment extends FragmentMelralor {

    /**
     * Support action bar of the host activity; it gets the profile title in rotation 0 and is
     * hidden in any other rotation.
     */
    private ActionBar            mActionBar;

    private static final String SCREEN_NAME = "PROFILE";
    /**
     * Profile read from the arguments bundle in onCreateView; null when the bundle has no content
     * entry.
     */
    ProfileVO profile;

    /**
     * Static lookup key from the arguments, used by setProfileData and the edit item to fetch the
     * profile from ProfileModel, so the most recently created fragment's key is the one in effect.
     */
    static String key;

    /**
     * Static so the static setProfileData can reach them; each onCreateView overwrites them with
     * the views of the newly inflated layout.
     */
    static TextView mName, mEmail, mDocId, mEmailAlternate,mMorada,mPostal,mTelephone,mTeleMovil,mPostalCodeAlternate,mLocation,mLocationAlternate,mAddressAlternate;
    static ImageView mBarCode, mImage;

    private static boolean firstLoad;

    /**
     * Display rotation read in onCreateView; 0 fills every field and titles the action bar, while
     * any other value fills only name, email, document id and the images.
     */
    static int rotation;

    /********************************************MicroSD********************************************/
    private Menu menu;
    /**
     * Log tag for the card-related messages of this class.
     */
    private static final String TAG = "MicroSDCardTUI";
    /**
     * Card firmware as ASCII after a successful isuSDInserted, otherwise null; handler treats a
     * non-null value as a detected card. It is written on the polling thread.
     */
    private String firmwareMicroSD;
    /**
     * Application context set in tuiCard; isuSDInserted passes it to MicroSD.getInstance, so
     * tuiCard has to run before any polling.
     */
    private Context mContext;
    /**
     * Static, non-cancelable loader that refreshProfileData hands to ProfileTask.
     */
    static ProgressDialog mProgressDialog;
    /**
     * Card-detection dialog created anew in each tuiCard run and dismissed by handler or onPause.
     */
    private ProgressDialog mProgressDialogMicroSD;
    /**
     * Static card connection shared across instances, created lazily by isuSDInserted; disableTui
     * and onPause call terminate on it and then set it to null.
     */
    private static MicroSD _microSD = null;


    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false; the view is returned and the fragment framework
        // attaches it to the container.
        final View rootView = inflater.inflate(R.layout.profile_detail_view_style_2,  container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
        // Rotation 0 is the display's natural orientation; the value decides below which fields
        // are filled and whether the action bar is shown.
        rotation = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        // Looked up through the activity's decor view, so this separator is part of the host
        // layout rather than rootView.
        getActivity().getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);

        mActionBar  = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (rotation == 0) {
            mActionBar.setTitle(R.string.profile_title);
        } else {
            mActionBar.hide();
        }

        mName = (TextView) rootView.findViewById(R.id.profile_name);
        mEmail = (TextView) rootView.findViewById(R.id.profile_top_email);
        mImage = (ImageView) rootView.findViewById(R.id.profile_image);
        mDocId = (TextView) rootView.findViewById(R.id.profile_doc_id);
        mEmailAlternate = (TextView) rootView.findViewById(R.id.profile_bottom_email);
        mMorada = (TextView) rootView.findViewById(R.id.profile_morada);
        mPostal = (TextView) rootView.findViewById(R.id.profile_postalcode);
        mTeleMovil = (TextView) rootView.findViewById(R.id.profile_telemovil);
        mTelephone = (TextView) rootView.findViewById(R.id.profile_telephone);
        mPostalCodeAlternate = (TextView) rootView.findViewById(R.id.profile_postal_code_alternative);
        mLocation = (TextView) rootView.findViewById(R.id.profile_location_permanent);
        mLocationAlternate = (TextView) rootView.findViewById(R.id.profile_location_Alternative);
        mAddressAlternate = (TextView) rootView.findViewById(R.id.profile_resedence_alternative);
        mBarCode  = (ImageView) rootView.findViewById(R.id.profile_barcode);

        Bundle arguments = getArguments();

        // The fragment must be created with an arguments bundle; a null bundle throws here. A
        // missing "com.melralor.content" leaves profile null, and then no field or image is filled.
        profile = (ProfileVO) arguments.get("com.melralor.content");
        // Cast from Object, so a value of another type throws ClassCastException; kept in the
        // static field for setProfileData and the edit menu item.
        key = (String) arguments.get("com.melralor.key");
        if (null != profile) {

            // Natural orientation fills every field; other rotations skip this block and get only
            // the name, email, document id and images set below.
            if (rotation == 0) {

                mName.setText(profile.getName());
                mEmail.setText(profile.getEmail());
                mDocId.setText(profile.getDni());
                mEmailAlternate.setText(profile.getEmailAlt());
                mMorada.setText(profile.getAddressStreet());
                mPostal.setText(profile.getZipCode());
                mTeleMovil.setText(profile.getMobile());
                mTelephone.setText(profile.getPhone());
                mPostalCodeAlternate.setText(profile.getZipCodeAlternative());
                mLocation.setText(profile.getLocation());
                mLocationAlternate.setText(profile.getLocationAlt());
                mAddressAlternate.setText(profile.getAddressAlternative());



                // A null or empty URL loads the bundled user_image directly; otherwise user_image
                // serves as the placeholder while loading and the fallback on failure.
                if (profile.getImageUrl() != null && !profile.getImageUrl().equals("")) {
                    Glide.with(getActivity()).load(profile.getImageUrl()).error(R.drawable.user_image).placeholder(R.drawable.user_image).into(mImage);
                } else {
                    Glide.with(getActivity()).load(R.drawable.user_image).error(R.drawable.user_image).placeholder(R.drawable.user_image).into(mImage);
                }
            }

            mName.setText(profile.getName());
            mEmail.setText(profile.getEmail());
            mDocId.setText(profile.getDni());


            if (profile.getImageUrl() != null && !profile.getImageUrl().equals("")) {
                Glide.with(getActivity()).load(profile.getImageUrl()).error(R.drawable.user_image).placeholder(R.drawable.user_image).into(mImage);
            } else {
                Glide.with(getActivity()).load(R.drawable.user_image).error(R.drawable.user_image).placeholder(R.drawable.user_image).into(mImage);
            }

            // Same rule for the barcode, with the barcode drawable as placeholder and fallback.
            if (profile.getBarcodeUrl() != null && !profile.getBarcodeUrl().equals("")) {
                Glide.with(getActivity()).load(profile.getBarcodeUrl()).error(R.drawable.barcode).placeholder(R.drawable.barcode).into(mBarCode);
            } else {
                Glide.with(getActivity()).load(R.drawable.barcode).error(R.drawable.barcode).placeholder(R.drawable.barcode).into(mBarCode);
            }


        }


        // Init progress dialog (will be displayed if user triggers an action that needs a loader)
        String message = getString(R.string.loading);
        // Built with the activity context, so it belongs to the current activity window.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        if (null != profile){
            // Show picture
              if (profile.getImageUrl() != null && !profile.getImageUrl().equals("")) {
                Glide.with(getActivity()).load(profile.getImageUrl()).error(R.drawable.user_image).placeholder(R.drawable.user_image).into(mImage);
            } else {
                Glide.with(getActivity()).load(R.drawable.user_image).error(R.drawable.user_image).placeholder(R.drawable.user_image).into(mImage);
            }
        }

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);


        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the field already holds PROFILE when the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /***********************************************************************************************
     **
     ** Inflates the profile menu, leaving out the save and TUI card items
     **
     ***********************************************************************************************/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // Drops any items already in the menu so only entries from menu_profile remain after
        // inflation.
        menu.clear();

        inflater.inflate(R.menu.menu_profile, menu);
        menu.removeItem(R.id.menu_profile_save);
        menu.removeItem(R.id.menu_tui_card);

        this.menu = menu;
    }

    /***********************************************************************************************
     **
     ** Function for the menu options
     **
     ***********************************************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case  R.id.menu_profile_edit:

                 // Terminates the card connection and clears the TUI status before leaving for the
                 // edit screen.
                 disableTui();

                Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
                // Sends the ProfileModel entry under the stored key, not the profile from the
                // arguments.
                intent.putExtra("PROFILE",ProfileModel.getInstance().getProfile(key));
                // Started from the activity with request code 200; onActivityResult refreshes only
                // when the result code equals that request code.
                getActivity().startActivityForResult(intent, 200);

                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }

    /********************************************MicroSD*******************************************/

    private void tuiCard() {

        // Init progress dialog (will be displayed if user triggers an action that needs a loader)
        mContext = this.getActivity().getApplicationContext();

        // Cleared so a firmware value from an earlier run cannot count as a detected card before
        // the new polling finishes.
        firmwareMicroSD = null;
        mProgressDialogMicroSD = new ProgressDialog(this.getActivity());
        mProgressDialogMicroSD.setMessage(this.getResources().getString(R.string.tui_accesscontrol_carddetecting));

        final Activity activity = this.getActivity();

        // Three outcomes: when isNFCEnabled returns true, a dialog with a settings shortcut; when
        // MicroSD reports the service app missing, a dialog linking to its store page; otherwise
        // the polling path.
        if (this.isNFCEnabled(activity)) // Comprobar si tiene el NFC activo
        {
            this.showDialogAcceptButton(this.getActivity(), getString(R.string.tui_accesscontrol_dialog_title), getString(R.string.tui_accesscontrol_activatednfc_message), false,
                    getString(R.string.tui_accesscontrol_accept_button), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = null;

                            // ACTION_NFC_SETTINGS exists from API 16 (JELLY_BEAN); older releases
                            // fall back to the general wireless settings screen.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                intent = new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
                            } else {
                                intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                            }

                            startActivity(intent);
                        }
                    }, getString(R.string.tui_accesscontrol_cancel_button), null);
        } else if (!MicroSD.isServiceAppAlreadyInstalled(mContext)) // Comprobar si tiene instalado o activado el servicio NFC para el movil
        {
            this.showDialogAcceptButton(this.getActivity(), getString(R.string.tui_accesscontrol_dialog_title), getString(R.string.tui_accesscontrol_noservice_message), false,
                    getString(R.string.tui_accesscontrol_accept_button), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                            try {
                                // A failure to open the store page is logged and reported in a
                                // single-button dialog instead of being thrown.
                                MicroSD.openServiceAppPageOnGooglePlay(activity);
                            }

                            catch (Exception exception) {
                                Log.e("MicroSDCardTUI", exception.getMessage());
                                showDialogAcceptButton(getActivity(), getString(R.string.tui_accesscontrol_dialog_title), getString(R.string.tui_accesscontrol_googleplay_error_message), false,
                                        getString(R.string.tui_accesscontrol_accept_button), null);
                            }
                        }
                    }, getString(R.string.tui_accesscontrol_cancel_button), null);
        } else {
            mProgressDialogMicroSD.show();
            // SCREEN_ORIENTATION_LOCKED holds the current orientation while the
            // card is polled. mHandler restores SCREEN_ORIENTATION_SENSOR 600 ms after the poll
            // result arrives.
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            // Polls off the UI thread because each check talks to the card. After an initial 200
            // ms it calls isuSDInserted until one succeeds, with at most 10 more 200 ms waits: a
            // card that never answers takes 11 checks and about 2.2 s plus call time. An interrupt
            // ends the wait early and the message is still sent.
            new Thread() {
                public void run() {
                    try {
                        sleep(200);
                        for (int i =10 ; ( (isuSDInserted () == false) && i>0 ) ; i--) {
                            sleep (200);
                        }
                    } catch (InterruptedException e) {
                    }
                    Message m = new Message();
                    m.what = 1;
                    // handler does not inspect what; it reads the poll result from
                    // firmwareMicroSD.
                    handler.sendMessage(m);
                }
            }.start();
        }
    }

    // Handler para el dialogo de espera mientras se comprueba que la microsd esta insertada correctamente
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {


        // Runs after polling ends. The orientation restore is queued before the isAdded check, so
        // it is scheduled even when the fragment has been detached.
        public void handleMessage(Message msg) {
            mProgressDialogMicroSD.dismiss();
            mHandler.sendMessageDelayed(new Message(), 600);
            // A detached fragment has no activity for the dialogs; onPause released the card.
            if (!isAdded()) return;

            // Non-null firmware means the last isuSDInserted call succeeded.
            if (firmwareMicroSD != null) {
                boolean errorModo = false;

                try {
                    // If onPause has already cleared the instance, no mode is selected here.
                    if (_microSD != null) {
                        _microSD.selectMode(MicroSDMode.CONTACTLESS);
                    }
                } catch (NoMicroSDException e) {
                    Log.d(TAG, "[NoMicroSDException]");
                    e.printStackTrace();
                    errorModo = true;
                } catch (UnknownModeException e) {
                    Log.d(TAG, "[UnknownModeException]");
                    e.printStackTrace();
                    errorModo = true;
                } catch (NoServiceException e) {
                    Log.d(TAG, "[NoServiceException]");
                    e.printStackTrace();
                    errorModo = true;
                }

                // Any of the three card exceptions shows the error dialog; otherwise the
                // activity's TUI status is set to on.
                if (errorModo) {
                    showDialogAcceptButton(getActivity(), getString(R.string.tui_accesscontrol_dialog_title), getString(R.string.tui_accesscontrol_error_message), false,
                            getString(R.string.tui_accesscontrol_accept_button), null);
                } else {
                    Log.d(TAG, "Modo CONTACTLESS ON");
                    ProfileActivity.setTuiStatus (true);
                }
            } else {
                // No firmware after polling, so the user is told no microSD was found.
                showDialogAcceptButton(getActivity(), getString(R.string.tui_accesscontrol_dialog_title), getString(R.string.tui_accesscontrol_nomicrosd_message), false,
                        getString(R.string.tui_accesscontrol_accept_button), null);
            }
        }
    };

    // Listener para cuando se pulsa el icono de la microsd
    private View.OnClickListener tuiCard = new View.OnClickListener() {

        // Toggles on the activity-wide status: off starts the detection flow in tuiCard, on
        // releases the card through disableTui. A null Boolean would throw on unboxing.
        @Override
        public void onClick(View v) {
            Boolean tuiStatus = ProfileActivity.getTuiStatus();
            if (!tuiStatus) {
                tuiCard ();
            } else {
                disableTui();
            }
        }
    };

    private boolean isNFCEnabled(Activity activity) {
        // Reaches the NFC system service through the activity's base context.
        NfcManager manager = (NfcManager) activity.getBaseContext().getSystemService(Context.NFC_SERVICE);
        NfcAdapter adapter = manager.getDefaultAdapter();
        // A device without NFC has no default adapter, so null counts as not enabled.
        if (adapter != null && adapter.isEnabled()) {
            return true;
        } else {
            return false;
        }
    }

    // Checks if uSD is inserted
    private boolean isuSDInserted() {
        // Reset first so that any exception path leaves null and the method returns false.
        firmwareMicroSD = null;
        try {
            // Initializes the MicroSD instance, read once: onPause may null the field meanwhile
            MicroSD microSD = _microSD;
            if (microSD == null) {
                // Cached in the static field so later checks and handler work on the same
                // connection.
                microSD = _microSD = MicroSD.getInstance(mContext);
            }

            // Gets MicroSD firmware as demo of communication
            firmwareMicroSD = microSD.getFirmwareVersion();
        }

        catch (NoMicroSDException e) {
            Log.d(TAG, "[NoMicroSDException]");
            e.printStackTrace();
        }

        catch (NoServiceException e) {
            Log.d(TAG, "[NoServiceException]");
            e.printStackTrace();
        }

        if (firmwareMicroSD != null)
            firmwareMicroSD = StringTool.hexToAscii(firmwareMicroSD);

        Log.d(TAG, "isuSDInserted() = " + firmwareMicroSD);

        // True when a firmware string is present after conversion.
        return (firmwareMicroSD != null);
    }

    // Desactivar la microSD
    private void disableTui() {
        // terminate is called before the reference is dropped; with a null field both steps are
        // skipped.
        if (_microSD != null) {
            _microSD.terminate();
            _microSD = null;
            Log.d(TAG, "Modo CONTACTLESS OFF");
        }
        // The status is cleared even when no card instance existed.
        ProfileActivity.tuiStatus = false;

    }

    /**
     * Restores sensor-driven orientation after the detection flow; the activity check covers a
     * fragment detached during the 600 ms delay.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() != null) getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    };

    /**
     * Single-button dialog; a null listener means tapping the button only dismisses it.
     */
    private  void showDialogAcceptButton(Context context, String title, String message, boolean cancelable,
                                               String textButton, DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(textButton, listener);

        AlertDialog alert = builder.create();
        alert.show();

    }

    private void showDialogAcceptButton(Context context, String title, String message, boolean cancelable,
                                                String textPositiveButton, DialogInterface.OnClickListener listenerPositiveButton,
                                                String textNegativeButton, DialogInterface.OnClickListener listenerNegativeButton) {

        // Delegates to the full form with no cancel listener.
        showDialogAcceptButton(context, title, message, cancelable, textPositiveButton, listenerPositiveButton,
                textNegativeButton, listenerNegativeButton, null);

    }

    /**
     * Two-button form; cancelable controls whether the back key can dismiss the dialog, and
     * cancelListener, when set, runs on such a cancel.
     */
    private  void showDialogAcceptButton(Context context, String title, String message, boolean cancelable,
                                               String textPositiveButton, DialogInterface.OnClickListener listenerPositiveButton,
                                               String textNegativeButton, DialogInterface.OnClickListener listenerNegativeButton,
                                               DialogInterface.OnCancelListener cancelListener) {

        AlertDialog alert;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(textPositiveButton, listenerPositiveButton)
                .setNegativeButton(textNegativeButton, listenerNegativeButton)
                .setOnCancelListener(cancelListener);

        alert = builder.create();

        alert.show();

    }

    /**
     * Closes the detection dialog so it does not outlive the window, and terminates and clears the
     * card instance; unlike disableTui it leaves ProfileActivity's TUI status unchanged.
     */
    @Override
    public void onPause() {
        super.onPause();
        // MicroSD, TUI
        if (mProgressDialogMicroSD != null && mProgressDialogMicroSD.isShowing()) {
            mProgressDialogMicroSD.dismiss();
        }
        if (_microSD != null) {
            _microSD.terminate();
            _microSD = null;
        }

    }

    /***********************************************************************************************
     **
     ** Reloads the logged in user's profile through a ProfileTask, showing the progress dialog
     **
     ***********************************************************************************************/
    public void refreshProfileData() {

        // Display loader for data refresh
        ProfileTask task = new ProfileTask(getActivity());
        // Passes the shared loader to the task along with this fragment.
        task.setmProgressDialog(mProgressDialog);
       // Fixed key, independent of the static key taken from the arguments.
       task.setKey("com.melralor.dashProfessor");
        task.setFragment(this);

        // Pick up UserId from loged in user
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);
        final HashMap<String, Object> aParms = new HashMap<String, Object>();
        // User id from the preferences file named after the package; when none was saved, null is
        // still put into the map.
        aParms.put("userId", sharedPrefs.getString("userId", null));

        // Runs the request named by these two strings with the user id map as its parameters.
        task.executeTask("getProfile", "profileGetProfileClient", aParms );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(" djsblf","dbsjbwdnld");

        // Refreshes only when the result code equals the request code, for example request 200
        // from the edit item returning result 200.
        if (requestCode == resultCode) {
           refreshProfileData();

        }

    }


    /**
     * Static so it can be called without a fragment instance; it reads ProfileModel under the
     * static key and writes into the static views of the last created fragment, using the same
     * rotation rule as onCreateView but leaving the images as they are.
     */
    static  void setProfileData ( ProfileVO profileVO){

        ProfileVO profile = ProfileModel.getInstance().getProfile(key);


        Log.d("tele","ndlw" + (profile != null ? profile.getMobile() : null) + key);

        if (null != profile){

            if (rotation == 0) {

                mName.setText(profile.getName());
                mEmail.setText(profile.getEmail());
                mDocId.setText(profile.getDni());
                mEmailAlternate.setText(profile.getEmailAlt());
                mMorada.setText(profile.getAddressStreet());
                mPostal.setText(profile.getZipCode());
                mTeleMovil.setText(profile.getMobile());
                mTelephone.setText(profile.getPhone());
                mPostalCodeAlternate.setText(profile.getZipCodeAlternative());
                mLocation.setText(profile.getLocation());
                mLocationAlternate.setText(profile.getLocationAlt());
                mAddressAlternate.setText(profile.getAddressAlternative());
            }

            mName.setText(profile.getName());
            mEmail.setText(profile.getEmail());
            mDocId.setText(profile.getDni());
        }

}

    @Override
    public void onResume() {
        super.onResume();
    }


}
