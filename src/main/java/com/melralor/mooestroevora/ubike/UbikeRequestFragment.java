package com.melralor.mooestroevora.ubike;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.mooestroevora.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

/**
 * The "new incident" form: a description and an optional photo, taken with the camera or picked
 * from the gallery, sent through UbikeTask. On OK the task's alert pops this screen off the back
 * stack.
 */
public class UbikeRequestFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "UBIKE REQUEST";
    private static final int PICK_IMAGE = 1;

    public static UbikeActivity activity;
    /**
     * Set by ImagePicker: the camera's temp file and the Uri the photo was read from.
     */
    public static String imagePath;
    public static Uri imageUri;

    private String key;
    private Bitmap photo;
    private ProgressDialog mProgressDialog;
    private AlertDialog.Builder alert;
    private EditText mDescription;
    private ImageView mPhoto;
    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ubike_request_layout, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        activity = (UbikeActivity) getActivity();

        // The same arguments as the info screen.
        Bundle args = getArguments();
        if (args != null) {
            key = (String) args.get("com.melralor.key");
        }

        activity.setTitle(getString(R.string.ubike_request_title));
        activity.setSubtitle(null);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.sending));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        alert = new AlertDialog.Builder(getActivity());
        alert.setPositiveButton(getString(R.string.ok), null);

        mDescription = (EditText) view.findViewById(R.id.ubike_request_description);
        mPhoto = (ImageView) view.findViewById(R.id.ubike_request_photo);
        Button addPhoto = (Button) view.findViewById(R.id.ubike_request_add_photo);
        Button send = (Button) view.findViewById(R.id.ubike_request_send);

        addPhoto.setOnClickListener(onAddPhoto);
        send.setOnClickListener(onSend);

        return view;
    }

    /**
     * Offers the gallery and the camera. The camera writes to "tempImage" in the external cache
     * dir, where ImagePicker reads a capture.
     */
    private View.OnClickListener onAddPhoto = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            File tempImage = new File(getActivity().getExternalCacheDir(), "tempImage");
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", tempImage));
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Intent chooser = Intent.createChooser(gallery, getString(R.string.ubike_request_add_photo));
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            startActivityForResult(chooser, PICK_IMAGE);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE) {
            // Null when the user cancelled.
            Bitmap bitmap = ImagePicker.getImageFromResult(getActivity(), resultCode, data);
            if (bitmap != null) {
                photo = bitmap;
                mPhoto.setImageBitmap(photo);
            }
        }
    }

    private View.OnClickListener onSend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mDescription.getText().toString().trim().equals("")) {
                alert.setMessage(getString(R.string.ubike_request_empty));
                alert.show();
            } else {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                UbikeTask ubikeTask = new UbikeTask(getActivity());
                ubikeTask.setKey(key);
                ubikeTask.setmProgressDialog(mProgressDialog);
                ubikeTask.setFragment(UbikeRequestFragment.this);
                ubikeTask.executeTask("UBIKE_CREATE_REQUEST_CONSTANT", "ubikeCreateRequestClient", getParameters());
            }
        }
    };

    /**
     * The photo goes as a Base64 JPEG in "image", or "" without one. If no "userId" was ever
     * stored, null is sent.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<>();

        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", prefs.getString("userId", null));
        parameters.put("incidentDescription", mDescription.getText().toString().trim());

        String image = "";
        if (photo != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 80, out);
            image = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
        parameters.put("image", image);
        return parameters;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the static field does not keep this screen's activity after it is gone; the
        // next onCreateView sets it again.
        activity = null;
    }
}
