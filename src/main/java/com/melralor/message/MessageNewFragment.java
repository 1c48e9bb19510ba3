/*
 * Writes one message to recipients chosen on another screen and sends it together with the user's
 * stored credentials and an optional course. The recipients come in as a map, and their names and
 * ids are read by reflection through the registered participant vo class. Tapping the "to" line
 * opens MessageRecipientListFragment with the same map. The send item trims the text, refuses
 * empty text with an alert, and otherwise hands the values to a MessageTask along with a progress
 * dialog; the task handles the server's answer.
 */
package com.melralor.message;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.ReflectionMelralor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a new message to the recipients given in the "participant" map of the
 * "com.melralor.content" argument (participants or professors, read by reflection through the
 * participant vo getters). Once sent, the activity finishes with result 200.
 */
public class MessageNewFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "NEW MESSAGE";

    private View view;
    private EditText mMessageText;
    /**
     * The map starts empty, so with no "participant" entry the "to" line shows no names and the
     * recipient list sent is empty. Names and ids are both read in the order of its values.
     */
    private HashMap<Integer, Object> recipients = new HashMap<>();
    /**
     * The course from the arguments, or null; when present it adds the course fields to the
     * request.
     */
    private Object courseSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.message_new, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        // The cast throws if the host is not a MessageActivity.
        MessageActivity activity = (MessageActivity) getActivity();
        activity.setTitle(getString(R.string.message_new_title));
        activity.setSubtitle(null);

        Bundle arguments = getArguments();
        if (arguments != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) arguments.getSerializable("com.melralor.content");
            if (content != null) {
                if (content.get("participant") != null) {
                    // This is an unchecked cast: the keys must be Integer and the values
                    // participant vo objects.
                    recipients = (HashMap<Integer, Object>) content.get("participant");
                }
                courseSelected = content.get("course");
            }
        }

        mMessageText = (EditText) view.findViewById(R.id.message_new_text);

        String className = ModulesModel.getInstance().getClass("participant", "vo");
        List<String> names = new ArrayList<>();
        for (Object recipient : recipients.values()) {
            // getName is called by reflection on the class ModulesModel registers for
            // "participant" and "vo".
            names.add(ReflectionMelralor.getStringField(className, recipient, "getName"));
        }
        TextView recipientsText = (TextView) view.findViewById(R.id.message_new_recipients);
        // For example, names "A" and "B" become "A, B", placed into the message_to string.
        recipientsText.setText(getString(R.string.message_to, TextUtils.join(", ", names)));
        recipientsText.setOnClickListener(showRecipients);

        setHasOptionsMenu(true);
        return view;
    }

    /**
     * MessageRecipientListFragment reads the recipients under "user".
     */
    private View.OnClickListener showRecipients = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HashMap<String, Object> content = new HashMap<>();
            // The recipient screen gets the same map under "user", the name it reads.
            content.put("user", recipients);
            Bundle arguments = new Bundle();
            arguments.putSerializable("com.melralor.content", content);

            MessageRecipientListFragment fragment = new MessageRecipientListFragment();
            fragment.setArguments(arguments);

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.main_container, fragment);
            fragmentTransaction.addToBackStack("RECIPIENTS");
            fragmentTransaction.commit();
            // The replace runs now rather than on a later pass of the main loop.
            fragmentManager.executePendingTransactions();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Back from the recipient list, which sets its own title.
        getActivity().setTitle(getString(R.string.message_new_title));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_messages, menu);
        // Only the send item remains on this screen.
        menu.removeItem(R.id.menu_messages_refresh);
        menu.removeItem(R.id.menu_messages_new);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_messages_send) {
            // Text made only of whitespace trims to length 0 and gets the empty-text alert.
            String textToSend = mMessageText.getText().toString().trim();
            if (textToSend.length() > 0) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the progress dialog is shown for the send.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                sendMessage(textToSend);
            } else {
                showAlert(getString(R.string.message_error_empty));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendMessage(String textToSend) {
        HashMap<String, Object> values = new HashMap<>();

        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // These are the same user values the list screen sends, without numMax.
        values.put("userId", settings.getString("userId", null));
        values.put("userData", JsonParser.createJSONObject(settings.getString("userData", null)));
        values.put("userNC", settings.getString("userNC", null));
        values.put("roleId", settings.getString("profile", null));
        values.put("userToken", settings.getString("userToken", "NOMOODLE"));
        values.put("messageText", textToSend);

        // {"users": [<recipient id>, ...]}
        String className = ModulesModel.getInstance().getClass("participant", "vo");
        JSONArray users = new JSONArray();
        for (Object recipient : recipients.values()) {
            // Each id is read by reflection through getId, in the map's value order.
            users.put(ReflectionMelralor.getStringField(className, recipient, "getId"));
        }
        JSONObject recipientsJson = new JSONObject();
        // put declares JSONException. Here the name is a constant and the value an array.
        try {
            recipientsJson.put("users", users);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        values.put("recipients", recipientsJson);

        if (courseSelected != null) {
            String courseVoClass = ModulesModel.getInstance().getClass("course", "vo");
            values.put("courseId", ReflectionMelralor.getStringField(courseVoClass, courseSelected, "getCourseId"));
            values.put("courseIdLMS", ReflectionMelralor.getStringField(courseVoClass, courseSelected, "getCourseIdLMS"));
            values.put("messageSource", ReflectionMelralor.getStringField(courseVoClass, courseSelected, "getTypeId"));
        }

        // The dialog cannot be cancelled, so the user waits for the answer. It is passed to
        // MessageTask, whose base class handles it.
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.sending));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        MessageTask task = new MessageTask(getActivity(), progressDialog);
        // The task uses this fragment to reach the activity and finish it when the server answers
        // OK.
        task.setFragment(this);
        task.executeTask("ACTION_NEW_MESSAGE", ModulesModel.getInstance().getMashupName("message", "new"), values);
    }

    /**
     * An alert with a single OK button and no listener; it cannot be dismissed by tapping outside.
     */
    public void showAlert(String message) {
        AlertDialog.Builder dialogCreate = new AlertDialog.Builder(getActivity());
        dialogCreate.setMessage(message);
        dialogCreate.setPositiveButton(R.string.ok, null);
        dialogCreate.setCancelable(false);
        dialogCreate.show();
    }
}
