/*
 * Shows a single conversation. onCreateView reads the key, the selected MessageVO and an
 * isDetailUpdate flag from the fragment's arguments. It fills a MessageDetailAdapter from
 * MessageModel's cached list for that key, marks the sender's "msg" notifications as read, colours
 * the views from the module palette and starts a conversation MessageTask, which is forced only
 * when isDetailUpdate is true. Pull-to-refresh, the refresh menu item, forceRefresh() and onResume
 * with forceToRefresh set all run the same forced task. A reply must be non-empty after trimming;
 * it is sent as "ACTION_REPLY_MESSAGE" behind a non-cancelable progress dialog and flags
 * MessageListFragment for a refresh. Most of the state is static (key, selected message, adapter,
 * swipe layout, empty label, reply field, isVisible and the refresh flags), so MessageActivity's
 * push handler can read it. Creating a new instance therefore overwrites the values left by the
 * previous one.
 */
package com.melralor.message;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.RoundImageTransform;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.message.model.MessageDetailVO;
import com.melralor.message.model.MessageModel;
import com.melralor.message.model.MessageVO;

import java.util.HashMap;
import java.util.List;

public class MessageDetailFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener{

    private static final String SCREEN_NAME = "CONVERSATION";

    /**
     * When true, the next onResume clears it and runs a forced reload.
     */
    public static boolean forceToRefresh = false;
    /**
     * Per instance and set only from the "isDetailUpdate" argument; it decides whether the first
     * load in onCreateView is forced.
     */
    private boolean isDetailUpdate = false;

    public static MessageActivity activity;
    /**
     * Key under which MessageModel holds this conversation's messages; MessageActivity also reads
     * it when a push arrives.
     */
    public static String key = "";
    public static MessageVO messageSelected = null;
    public static MessageDetailAdapter mAdapter;
    private View view;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static boolean isVisible = false;
    public static TextView mEmptyList;
    /**
     * When true, the next onResume rebinds the adapter to the model's current list and clears the
     * flag.
     */
    public static boolean updateAdapter = false;
    public static TextView mReplyText;
    private View.OnClickListener replyMessage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Trimmed, so text made only of spaces counts as empty and shows the alert instead of
            // being sent.
            String textToSend = mReplyText.getText().toString().trim();

            if (textToSend.length() > 0) {
                // Ocultar el teclado.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The fragment's root view is used here only for its window token.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                HashMap<String, Object> values = getParameters();
                values.put("messageText",textToSend);
                // Marks the request as a reply; the remaining parameters come from getParameters.
                values.put("invoked", "reply_message");

                // mando todos los datos a un nuevo método que se conecte con el webservice.
                values.put("userFullName", messageSelected.getUserNameFrom());
                values.put("messageData",messageSelected.getMessageData());
                executeTaskReplyMessage(values);
            } else {
                showAlert(getString(R.string.message_error_empty));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.message_detail_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;
        activity = (MessageActivity) getActivity();
        activity.setTitle(getString(R.string.message_detail_title));


        // obtengo colores generados para el módulo
        String[] fields = new String[]{"text_color1", "text_color2",
                "text_color2", "text_color2", "text_color2",
                "background_color1", "text_color1_over_bg1", "text_color2_over_bg2",
                "text_color2_over_bg2","background_color2","background_color2",
                "text_color2_over_bg2"};
        // Colours come from the activity's colorsMap, which MessageActivity.onCreate fills only
        // from a content extra.
        int[] colors = StyleMelralor.getColors("message",fields,((MessageActivity) getActivity()).colorsMap);

        // cargo los datos
        Bundle receivedBundle = getArguments();
        if (receivedBundle!=null) {
            // Each static value is overwritten only when its argument is present; otherwise the
            // value from an earlier instance is kept.
            if (receivedBundle.containsKey("com.melralor.key"))
                key = (String) receivedBundle.get("com.melralor.key");
            if (receivedBundle.containsKey("message"))
                messageSelected = (MessageVO) receivedBundle.get("message");
            if (receivedBundle.containsKey("isDetailUpdate")) {
                isDetailUpdate = (boolean) receivedBundle.get("isDetailUpdate");
            }
        }

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view,R.id.conversation_detail_container, this);

        ListView messagesList = (ListView) view.findViewById(R.id.messages_list);
        TextView titleTextView = (TextView) view.findViewById(R.id.message_detail_username);
        Button replyBtn = (Button) view.findViewById(R.id.message_reply_btn);

        mReplyText = (TextView) view.findViewById(R.id.message_reply);
        mEmptyList = (TextView) view.findViewById(R.id.messages_list_empty);

        LinearLayout userContainer = (LinearLayout)view.findViewById(R.id.message_user_container);
        ImageView userImage = (ImageView) view.findViewById(R.id.message_detail_user_image);

        // messageSelected must be non-null here, either from the arguments or from an earlier
        // instance.
        titleTextView.setText(messageSelected.getUserNameFrom());
        replyBtn.setOnClickListener(replyMessage);

        //Cargo el avatar del usuario
        Glide.with(getContext()).load(messageSelected.getUserImg())
                .placeholder(StyleMelralor.getImage(getContext(),"user_img_placeholder"))
                .transform(new RoundImageTransform(getContext()))
                .into(userImage);


        // The adapter starts from the cached list, so something shows before the task below
        // returns.
        List<MessageDetailVO> list = MessageModel.getInstance().getMessageListByUser(key);

        mAdapter = new MessageDetailAdapter(getActivity(), list, colors);
        messagesList.setAdapter(mAdapter);

        // The sender's user id is used as the notification id to mark read.
        NotificationCore.markRead("msg",null, messageSelected.getUserIdFrom());

        setHasOptionsMenu(true);
        isVisible = true;

        userContainer.setBackgroundColor(colors[5]);
        titleTextView.setTextColor(colors[6]);

        mReplyText.setTextColor(colors[7]);
        mReplyText.setHintTextColor(colors[8]);
        view.findViewById(R.id.msg_detail_footer).setBackgroundColor(colors[9]);

        replyBtn.setBackgroundColor(colors[10]);
        replyBtn.setTextColor(colors[11]);

        // Forced only when the arguments asked for a detail update.
        executeTask(isDetailUpdate);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,  MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_messages, menu);

        // obtengo la imagen del icono
        MenuItem item = menu.findItem(R.id.menu_messages_refresh);
        item.setIcon(StyleMelralor.getImage(getContext(),"head_refresh_btn"));

        // The shared messages menu is trimmed so that only refresh remains on this screen.
        menu.removeItem(R.id.menu_messages_send);
        menu.removeItem(R.id.menu_messages_new);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_messages_refresh) {
            executeTask(true);
        }
        // Returns true for every item, including the ones it does not handle.
        return true;
    }

    private HashMap<String, Object> getParameters() {

        HashMap<String, Object> values = new HashMap<>();

        // The same package-named private preferences that MessageActivity reads.
        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        values.put("userId",settings.getString("userId", null));
        values.put("userData",JsonParser.createJSONObject(settings.getString("userData", null)));
        values.put("userNC",settings.getString("userNC", null));
        values.put("roleId",settings.getString("profile", null));
        values.put("numMax", settings.getString("numMaxList", "40"));
        values.put("userToken",settings.getString("userToken","NOMOODLE"));

        values.put("messageSource",messageSelected.getType());
        // Both conversationId and partnerId are the sender's user id.
        values.put("conversationId",messageSelected.getUserIdFrom());
        values.put("partnerId",messageSelected.getUserIdFrom());
        values.put("messageData",messageSelected.getMessageData());

        return values;
    }

    private void executeTask(boolean forceRefresh) {
        MessageTask dataTask = new MessageTask(getActivity());
        dataTask.setForceRefresh(forceRefresh);
        dataTask.setKey(key);
        dataTask.setFragment(this);
        dataTask.executeTask("ACTION_GET_MESSAGE_DETAIL_LIST", ModulesModel.getInstance().getMashupName("message", "conversation"), getParameters());
    }

    private boolean executeTaskReplyMessage(HashMap<String, Object> parameters) {
        // Progress Dialog
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.sending));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss it while the reply is being sent; the dialog
        // is handed to the task.
        progressDialog.setCancelable(false);
        MessageTask replyMessageTask= new MessageTask(getActivity(),progressDialog);

        replyMessageTask.setFragment(this);

        // Set before sending, so the message list knows to reload.
        MessageListFragment.forceRefresh = true;
        // The click listener ignores this result.
        return replyMessageTask.executeTask("ACTION_REPLY_MESSAGE", ModulesModel.getInstance().getMashupName("message", "reply"), parameters);
    }

    public void showAlert(String message) {
        AlertDialog.Builder dialogCreate = new AlertDialog.Builder(getActivity());
        dialogCreate.setMessage(message);
        // A null listener lets OK simply close the dialog.
        dialogCreate.setPositiveButton(R.string.ok, null);
        dialogCreate.setCancelable(false);
        dialogCreate.show();
    }

    @Override public void onRefresh() {
        executeTask(true);
    }

    /**
     * Runs the same forced reload as pull-to-refresh and is public, so it can be called from
     * outside.
     */
    public void forceRefresh () {
        executeTask(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The last-update label and the empty-list message are drawn from the model before any
        // refresh starts.
        updateLastUpdate(MessageModel.getInstance().getLastUpdateByUser(key),activity);
        setVisibilityEmptyList(mEmptyList,MessageModel.getInstance().getMessageListByUser(key).size());
        // Set again on return, so a "msg" push reloads this conversation rather than the list.
        isVisible = true;

        if (forceToRefresh) {
            forceToRefresh = false;
            executeTask(true);
        }
        if (updateAdapter) {
            setVisibilityEmptyList(mEmptyList,MessageModel.getInstance().getMessageListByUser(key), mAdapter);
            updateAdapter = false;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause, so MessageActivity's push handler reloads the list instead.
        isVisible = false;
    }

}
