/*
 * Shows whether a microSD-based contactless card is usable and switches it into contactless mode.
 * On each resume the screen resets its status views and takes one of three paths. If the phone's
 * NFC adapter is on, a dialog offers the NFC settings. If the card vendor's service app is absent,
 * a dialog offers its store page. Otherwise a background thread probes the card for about two
 * seconds and posts the outcome to a main-thread Handler, which selects contactless mode and shows
 * the firmware version or an error dialog; _microSD and firmwareMicroSD are shared between that
 * thread and the Handler.
 */
package com.melralor.mooestroevora.tui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrotec.android.microsd.MicroSD;
import com.welrotec.android.microsd.MicroSDMode;
import com.welrotec.android.microsd.exception.NoMicroSDException;
import com.welrotec.android.microsd.exception.UnknownModeException;
import com.welrotec.android.microsd.service.NoServiceException;
import com.welrotec.osmosis.hexparse.StringTool;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.mooestroevora.R;

public class MicrosdCardFragment extends FragmentMelralor {

    private final static String TAG = MicrosdCardFragment.class.getSimpleName();
    private static final String SCREEN_NAME = "TUI READER";

    private TextView infoAccessControlText;
    private ImageView mStatusView;
    private TextView firmwareMicroSDText;
    private TextView welrotecVersionText;
    private ImageView wirelessView;
    /**
     * Card handle, created lazily by isuSDInserted on the probe thread and terminated and nulled
     * by onPause and onDestroy, so a resume after a pause obtains a new instance through
     * MicroSD.getInstance.
     */
    private MicroSD _microSD ;
    /**
     * ASCII firmware version from the last probe; null means no card answered. Written on the
     * probe thread and read by the Handler once the probe message arrives.
     */
    private String firmwareMicroSD;
    /**
     * Static reference to the hosting activity, assigned in onCreateView; the cast there requires
     * the host to be a MicrosdCardActivity.
     */
    public static MicrosdCardActivity activity;
    /**
     * Created in onActivityCreated, shown while the probe thread runs and dismissed by the
     * Handler.
     */
    private ProgressDialog mProgressDialog;
    private Context mContext;

    public MicrosdCardFragment(){
        Log.v(TAG, "Constructor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_microsd, container, false);

        screenName = MicrosdCardFragment.SCREEN_NAME;

        activity = (MicrosdCardActivity) getActivity();
        activity.setTitle(activity.getString(R.string.tui_title));

        //Set the views
        infoAccessControlText = (TextView) view.findViewById(R.id.texto);
        wirelessView = (ImageView) view.findViewById(R.id.wireless);
        mStatusView = (ImageView) view.findViewById(R.id.nfc_status);
        firmwareMicroSDText = (TextView) view.findViewById(R.id.firmwareMicroSD);
        welrotecVersionText = (TextView) view.findViewById(R.id.welrotecVersion);

        // The SDK version does not change at runtime, so it is set once when the view is built
        // rather than on each resume.
        welrotecVersionText.setText("Welrotec MicrosSD SDK Version: "+MicroSD.getVersion());

        return view;

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application context is what the probe thread and the service check pass to the
        // MicroSD SDK.
        mContext = getActivity().getApplicationContext();
        firmwareMicroSD = null;
        // A ProgressDialog is a window and needs the Activity as its context, not the application
        // context.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getResources().getString(R.string.tui_accesscontrol_carddetecting));
    }
    /**
     * Check NFC status.
     * @param activity
     * @return
     */
    private boolean isNFCEnabled(Activity activity) {
        final NfcManager manager = (NfcManager) activity.getBaseContext().getSystemService(Context.NFC_SERVICE);
        final NfcAdapter adapter = manager.getDefaultAdapter();
        // False both when the device has no NFC adapter and when NFC is switched off.
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");

        System.gc();
        // Same release as onPause; once onPause has run the field is already null and this block
        // is skipped.
        if(_microSD!=null){
            _microSD.terminate();
            _microSD = null;
            Log.d(TAG, "Modo CONTACTLESS OFF");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        // Releases the card handle whenever the screen leaves the foreground, so the next onResume
        // probe starts from a fresh instance.
        if(_microSD!=null){
            _microSD.terminate();
            _microSD = null;
            Log.d(TAG, "Modo CONTACTLESS OFF");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");

        //Set the views
        wirelessView.setImageResource(R.drawable.tui_nfc_off);
        // Views start in the off/error state on every resume, so an earlier success is not shown
        // while the checks below run again; the firmware line stays hidden until the Handler
        // confirms a card.
        mStatusView.setImageResource(R.drawable.tui_error);
        firmwareMicroSDText.setVisibility(View.GONE);

        // The three branches below exclude each other, and only the last shows the progress dialog
        // and probes the card; with NFC on or the service app missing, no probe runs.
        final Activity activity = getActivity();
        // Verifying if NFC is enabled
        if (isNFCEnabled(activity)) {
            infoAccessControlText.setText(getResources().getString(R.string.tui_accesscontrol_activatednfc_text));
            // Accept opens the NFC settings screen and cancel just closes the dialog; with
            // cancelable false, Back does not dismiss it.
            showDialogAcceptButton(getActivity(),
                    getString(R.string.tui_accesscontrol_dialog_title),
                    getString(R.string.tui_accesscontrol_activatednfc_message),
                    false,//false = no pode button Back
                    getString(R.string.tui_accesscontrol_accept_button),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent;
                            // ACTION_NFC_SETTINGS exists from API 16 (Jelly Bean); older releases
                            // fall back to the general wireless settings screen.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                intent = new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
                            } else {
                                intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                            }
                            startActivity(intent);
                        }
                    },
                    getString(R.string.tui_accesscontrol_cancel_button),null
                    );
            // Verifying if Welrotec-service is installed
        } else if (!MicroSD.isServiceAppAlreadyInstalled(mContext)){
            infoAccessControlText.setText(getResources().getString(R.string.tui_accesscontrol_noservice_text));
            // Reached only with NFC off; accept tries to open the service app's store page.
            showDialogAcceptButton(getActivity(),
                    getString(R.string.tui_accesscontrol_dialog_title),
                    getString(R.string.tui_accesscontrol_noservice_message),
                    false,//false = no pode button Back
                    getString(R.string.tui_accesscontrol_accept_button),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                MicroSD.openServiceAppPageOnGooglePlay(activity);
                            }catch(Exception e){
                                // If the store page cannot be opened, a one-button dialog reports
                                // the error instead.
                                Log.e(TAG, e.getMessage());
                                showDialogAcceptButton(getActivity(),
                                        getString(R.string.tui_accesscontrol_dialog_title),
                                        getString(R.string.tui_accesscontrol_googleplay_error_message),
                                        false,//false = no pode button Back
                                        getString(R.string.tui_accesscontrol_accept_button),
                                        null);
                            }
                        }
                    },
                    getString(R.string.tui_accesscontrol_cancel_button),null
                );
        } else {
            infoAccessControlText.setText(getResources().getString(R.string.tui_accesscontrol_nomicrosd_text));
            //Loop check if uSDInserted.....
            mProgressDialog.show();
            // Probe timing: one 200 ms wait, then isuSDInserted is called up to 11 times, because
            // it is evaluated before count>0 and count runs from 10 down to 0. Each of the first
            // 10 failures is followed by a 200 ms sleep, so a missing card is reported after about
            // 2.2 s plus probe time.
            Thread thread = new Thread(){
                @Override
                public void run(){
                    try {
                        Thread.sleep(200);

                        //Check 10*200 mseg.
                        int count = 10;
                        while(!isuSDInserted() && count>0){
                            Thread.sleep(200);
                            count--;
                        }
                    } catch (InterruptedException e) {
                    }
                    // An interrupt ends the loop early, but the message is still sent, so the
                    // Handler reports whatever firmwareMicroSD then holds.
                    Message message = new Message();
                    // The Handler never reads what, so every message is treated as a probe result.
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            thread.start();
            //End check loop
        }
    }

    /**
     * Returns true when the card answered with a firmware version. firmwareMicroSD is cleared
     * first and only set after getFirmwareVersion returns, so a missing card or service leaves it
     * null. The reply is hex text converted to ASCII before it is stored.
     */
    private boolean isuSDInserted(){
        firmwareMicroSD = null;
        try {
            // Read once: onPause may null the field on the main thread meanwhile.
            MicroSD microSD = _microSD;
            if(microSD==null){
                microSD = _microSD = MicroSD.getInstance(mContext);
            }
            firmwareMicroSD = microSD.getFirmwareVersion();
            
        } catch (NoMicroSDException e) {
            Log.d(TAG, "[NoMicroSDException]");
            e.printStackTrace();
        } catch (NoServiceException e) {
            Log.d(TAG, "[NoServiceException]");
            e.printStackTrace();
        }
        if (firmwareMicroSD!=null){
            firmwareMicroSD = StringTool.hexToAscii(firmwareMicroSD);
        }
        Log.d(TAG, "isuSDInserted() = "+firmwareMicroSD);
        return (firmwareMicroSD!=null);
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment and runs handleMessage there. The views are updated only here, never
     * on the probe thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A result that comes after the screen paused is dropped: onPause released the card,
            // the fragment may be detached, and the next onResume probes again.
            if (!isResumed()) return;
            mProgressDialog.dismiss();
            // A firmware value means a card answered; the mode switch below can still fail.
            if (firmwareMicroSD!=null){
                //Init SDK!!!!
                boolean error_selectMode=true;
                // error_selectMode is cleared only after selectMode returns, so any of the three
                // caught exceptions leaves it true and leads to the error dialog below.
                try {
                    _microSD.selectMode(MicroSDMode.CONTACTLESS);
                    error_selectMode=false;
                    infoAccessControlText.setText(getResources().getString(R.string.tui_accesscontrol_text));
                    wirelessView.setImageDrawable(getResources().getDrawable(R.drawable.tui_nfc_on));
                    mStatusView.setImageResource(R.drawable.tui_device);
                    firmwareMicroSDText.setText("Welrotec MicroSD Firmware: "+firmwareMicroSD);
                    firmwareMicroSDText.setVisibility(View.VISIBLE);
                } catch (NoMicroSDException e) {
                    Log.d(TAG, "[NoMicroSDException]");
                    e.printStackTrace();
                } catch (UnknownModeException e) {
                    Log.d(TAG, "[UnknownModeException]");
                    e.printStackTrace();
                } catch (NoServiceException e) {
                    Log.d(TAG, "[NoServiceException]");
                    e.printStackTrace();
                }
                if(error_selectMode){
                    infoAccessControlText.setText(getResources().getString(R.string.tui_accesscontrol_nomicrosd_text));
                    showDialogAcceptButton(
                            getActivity(),
                            getString(R.string.tui_accesscontrol_dialog_title),
                            getString(R.string.tui_accesscontrol_error_message),
                            false,//false = no pode button Back
                            getString(R.string.tui_accesscontrol_accept_button),
                            null);
                }
            }else{
                // Not Inserted!
                infoAccessControlText.setText(getResources().getString(R.string.tui_accesscontrol_nomicrosd_text));
                showDialogAcceptButton(
                        getActivity(),
                        getString(R.string.tui_accesscontrol_dialog_title),
                        getString(R.string.tui_accesscontrol_nomicrosd_message),
                        false,//false = no pode button Back
                        getString(R.string.tui_accesscontrol_accept_button),
                        null);
            }
        }
    };
    /**
     * Builds and shows a one-button dialog; with cancelable false only the button closes it, and a
     * null listener still lets the button dismiss it.
     */
    private void showDialogAcceptButton(Context ctx, String title, String msg, boolean cancelable,
               String positiveButtonText, DialogInterface.OnClickListener positiveButtonClick) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton(positiveButtonText, positiveButtonClick);

        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Two-button form; delegates with no cancel listener.
     */
    private void showDialogAcceptButton(Context ctx, String title, String msg, boolean cancelable,
                String positiveButtonText, DialogInterface.OnClickListener positiveButtonClick,
                String negativeButtonText, DialogInterface.OnClickListener negativeButtonClick) {

        showDialogAcceptButton(ctx, title, msg, cancelable,
                positiveButtonText, positiveButtonClick,
                negativeButtonText, negativeButtonClick, null);
    }
    /**
     * Full form with positive and negative buttons and an optional OnCancelListener, which can
     * only fire when cancelable is true and the dialog is cancelled, for example with Back.
     */
    private void showDialogAcceptButton(Context ctx, String title, String msg, boolean cancelable,
                String positiveButtonText, DialogInterface.OnClickListener positiveButtonClick,
                String negativeButtonText, DialogInterface.OnClickListener negativeButtonClick,
                DialogInterface.OnCancelListener cancelListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton(positiveButtonText, positiveButtonClick)
                .setNegativeButton(negativeButtonText, negativeButtonClick)
                .setOnCancelListener(cancelListener);

        AlertDialog alert = builder.create();
        alert.show();

    }
}
