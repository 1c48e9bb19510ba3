/*
 * Runs one server request and applies its answer. Which of the two loads or two sends it is comes
 * from the action executeTask records. Callers set the fragment, key, forceRefresh and fromPush
 * before executeTask. Loads keep a per-key refresh flag in MessageModel: it is set when a call
 * starts and cleared on a response, an error or a network failure, so each key has at most one
 * request running. Results go into the model and then, through the public static fields of
 * MessageListFragment and MessageDetailFragment, either into the screen showing the same key or
 * into a flag that screen reads when it comes back.
 */
package com.melralor.message;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.message.model.MessageDetailVO;
import com.melralor.message.model.MessageModel;
import com.melralor.message.model.MessageVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and caches the conversation list and the messages of one conversation, and sends a reply
 * or a new message. The action chosen in executeTask decides how each later callback is handled.
 */
public class MessageTask extends MelralorTask {

    /**
     * For a reply this must be a MessageDetailFragment, since the OK answer casts it. For a new
     * message, its activity is the one finished.
     */
    private Fragment fragment;
    private String key;
    /**
     * Set by executeTask. Every callback and showSwipeRefresh branch on it.
     */
    private String action;
    /**
     * Must be set before executeTask, which copies it into showError.
     */
    private boolean forceRefresh;
    /**
     * Read only after a conversation load succeeds.
     */
    private boolean fromPush;

    public MessageTask(Context context) {
        super(context);
    }

    /**
     * The dialog is shown while a reply or a new message is sent.
     */
    public MessageTask(Context context, ProgressDialog progressDialog) {
        super(context);
        // The inherited dialog field, holding the caller's progress dialog.
        dialog = progressDialog;
    }

    @Override
    public boolean executeTask(String action, String api, HashMap<String, Object> params) {
        // The action is recorded first, because the callbacks run later and branch on it.
        this.action = action;
        // Errors are shown only for a refresh the caller forced, and always for a sending.
        showError = forceRefresh;

        switch (action) {
            case "ACTION_GET_MESSAGE_LIST":
                // getLastUpdate first: it creates the entry that getIsRefresh reads.
                Date date = MessageModel.getInstance().getLastUpdate(key);
                // A set refresh flag means a request for this key is still running, so only the
                // spinner is shown and no second call is made.
                if (MessageModel.getInstance().getIsRefresh(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(date) || forceRefresh) {
                    // When callMashup returns false, no request started, so the spinner stops and
                    // the flag stays clear. Otherwise the flag stays set until a callback clears
                    // it. For example, a forced reload while a call for the same key is still
                    // running only shows the spinner.
                    if (callMashup(api, params)) {
                        showSwipeRefresh(true);
                        MessageModel.getInstance().setIsRefresh(key, true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;

            case "ACTION_GET_MESSAGE_DETAIL_LIST":
                // This follows the same scheme as the list, but with the per-conversation date and
                // flag, under keys such as the "list-partner" form the list screen builds.
                Date dateByUser = MessageModel.getInstance().getLastUpdateByUser(key);
                if (MessageModel.getInstance().getIsRefreshByUser(key)) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(dateByUser) || forceRefresh) {
                    if (callMashup(api, params)) {
                        showSwipeRefresh(true);
                        MessageModel.getInstance().setIsRefreshByUser(key, true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;

            case "ACTION_REPLY_MESSAGE":
            case "ACTION_NEW_MESSAGE":
                showError = true;
                // Started or not, as the caller asks.
                return callMashup(api, params);
        }
        // The load actions return false whether or not a request started. Only the sends report
        // it.
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object mashupResponse) throws MelralorException {
        // response below is the inherited field, and every branch checks it for null.
        super.mashupFinishedWithResponse(mashupResponse);

        switch (action) {
            case "ACTION_GET_MESSAGE_LIST":
                if (response != null) {
                    try {
                        // getJSONObject and getString throw when the field is missing. The catch
                        // then skips the model update, but the cleanup after it still runs.
                        JSONObject objectMessage = response.getJSONObject("msgListResponse");
                        switch (objectMessage.getString("status")) {
                            case "OK":
                                // optJSONArray gives null when messageList is missing, so
                                // getListMessage returns an empty list and the cache for this key
                                // is emptied.
                                List<MessageVO> dataList = getListMessage(objectMessage.optJSONArray("messageList"));
                                MessageModel.getInstance().setMessageList(key, dataList);
                                // The list showing this key is refilled now if visible, or
                                // from the model when shown again. A list of another key keeps its
                                // own cached items.
                                if (key.equals(MessageListFragment.key)) {
                                    if (MessageListFragment.isVisible) {
                                        FragmentMelralor.setVisibilityEmptyList(MessageListFragment.mEmptyList, dataList, MessageListFragment.mAdapter);
                                    } else {
                                        MessageListFragment.updateAdapter = true;
                                    }
                                }
                                break;

                            case "NOK":
                                // On NOK, the server's message is shown if present, otherwise the
                                // default error. The cached list is left as it was.
                                showToast(JsonParser.getString(objectMessage, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                // Runs also after a null response or unreadable JSON, so the next executeTask can
                // call the mashup again.
                showSwipeRefresh(false);
                MessageModel.getInstance().setIsRefresh(key, false);
                // The model is persisted after the flag is cleared, so the stored state has it
                // clear.
                MessageModel.getInstance().persistData();
                // The list's onResume sets the last-update text when it becomes visible again.
                if (key.equals(MessageListFragment.key) && MessageListFragment.isVisible) {
                    FragmentMelralor.updateLastUpdate(MessageModel.getInstance().getLastUpdate(key), MessageListFragment.activity);
                }
                break;

            case "ACTION_GET_MESSAGE_DETAIL_LIST":
                if (response != null) {
                    try {
                        JSONObject objectMessage = response.getJSONObject("msgConversationResponse");
                        switch (objectMessage.getString("status")) {
                            case "OK":
                                List<MessageDetailVO> dataList = getListMessageDetail(objectMessage.optJSONArray("messageList"));
                                // A successful result replaces the cached conversation for this
                                // key. The open detail screen takes it now or in its deferred
                                // refill.
                                MessageModel.getInstance().setMessageListByUser(key, dataList);
                                if (key.equals(MessageDetailFragment.key)) {
                                    if (MessageDetailFragment.isVisible) {
                                        FragmentMelralor.setVisibilityEmptyList(MessageDetailFragment.mEmptyList, dataList, MessageDetailFragment.mAdapter);
                                    } else {
                                        MessageDetailFragment.updateAdapter = true;
                                    }
                                }
                                // A push reloaded the open conversation: what it brought is read.
                                if (fromPush) {
                                    // This reads the detail screen's static messageSelected, which
                                    // must be set whenever a push-triggered reload runs.
                                    NotificationCore.markRead("msg", null, MessageDetailFragment.messageSelected.getUserIdFrom());
                                }
                                break;

                            case "NOK":
                                showToast(JsonParser.getString(objectMessage, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                // The same cleanup as the list load, with the per-conversation flag and date.
                showSwipeRefresh(false);
                MessageModel.getInstance().setIsRefreshByUser(key, false);
                MessageModel.getInstance().persistData();
                if (key.equals(MessageDetailFragment.key) && MessageDetailFragment.isVisible) {
                    FragmentMelralor.updateLastUpdate(MessageModel.getInstance().getLastUpdateByUser(key), MessageDetailFragment.activity);
                }
                break;

            case "ACTION_REPLY_MESSAGE":
                if (response != null) {
                    try {
                        JSONObject objectMessage = response.getJSONObject("msgReplyResponse");
                        switch (objectMessage.getString("status")) {
                            case "OK":
                                // The reply box is cleared only on OK. After NOK or a failure, the
                                // text stays for another try.
                                MessageDetailFragment.mReplyText.setText("");
                                // The conversation reloads now, or when it is shown again.
                                if (MessageDetailFragment.isVisible) {
                                    ((MessageDetailFragment) fragment).forceRefresh();
                                } else {
                                    MessageDetailFragment.forceToRefresh = true;
                                }
                                break;

                            case "NOK":
                                showToast(JsonParser.getString(objectMessage, "message", getContext().getString(R.string.defaultError)));
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                // Sends set no refresh flag, so there is nothing to clear here.
                break;

            case "ACTION_NEW_MESSAGE":
                if (response != null) {
                    try {
                        JSONObject objectMessage = response.getJSONObject("msgNewResponse");
                        switch (objectMessage.getString("status")) {
                            case "OK":
                                showToast(getContext().getString(R.string.message_sent));
                                // Any list screen resumed later reloads once with force. The
                                // activity then finishes with result 200 for whoever started it.
                                MessageListFragment.forceRefresh = true;
                                fragment.getActivity().setResult(200, new Intent());
                                fragment.getActivity().finish();
                                break;

                            case "NOK":
                                showToast(JsonParser.getString(objectMessage, "message", getContext().getString(R.string.defaultError)));
                                // After NOK or an unexpected status, the activity stays open and
                                // the typed text is kept.
                                break;

                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void mashupFinishedWithError(Object mashupError) throws MelralorException {
        super.mashupFinishedWithError(mashupError);
        // Both error paths must clear the refresh flag; otherwise executeTask would keep seeing a
        // running request for this key and never call again.
        finishWithoutAnswer();
    }

    @Override
    public void mashupNetworkError(Object mashupNetworkError) throws MelralorException {
        super.mashupNetworkError(mashupNetworkError);
        finishWithoutAnswer();
    }

    /**
     * The base class already closed the dialog of a sending; a load clears its refresh flag.
     */
    private void finishWithoutAnswer() {
        // Replies and new messages need nothing more here.
        if ("ACTION_GET_MESSAGE_LIST".equals(action)) {
            showSwipeRefresh(false);
            MessageModel.getInstance().setIsRefresh(key, false);
            MessageModel.getInstance().persistData();
        } else if ("ACTION_GET_MESSAGE_DETAIL_LIST".equals(action)) {
            showSwipeRefresh(false);
            MessageModel.getInstance().setIsRefreshByUser(key, false);
            MessageModel.getInstance().persistData();
        }
    }

    private List<MessageVO> getListMessage(JSONArray messageList) {
        List<MessageVO> list = new ArrayList<>();
        // A null array, which optJSONArray gives for a missing field, yields an empty list,
        // because the null check sits in the loop condition.
        for (int i = 0; messageList != null && i < messageList.length(); i++) {
            JSONObject item = messageList.optJSONObject(i);
            MessageVO message = new MessageVO();
            // Each missing field is stored as "".
            message.setType(JsonParser.getString(item, "type", ""));
            message.setUserIdFrom(JsonParser.getString(item, "userIdFrom", ""));
            message.setUserNameFrom(JsonParser.getString(item, "userNameFrom", ""));
            message.setUserImg(JsonParser.getString(item, "userImg", ""));
            message.setMessageText(JsonParser.getString(item, "messageText", ""));
            message.setMessageDate(JsonParser.getString(item, "messageDate", ""));
            // Opaque to the app: sent back as is with the conversation, reply and push requests.
            message.setMessageData(JsonParser.getString(item, "messageData", ""));
            list.add(message);
        }
        return list;
    }

    private List<MessageDetailVO> getListMessageDetail(JSONArray messageList) {
        List<MessageDetailVO> list = new ArrayList<>();
        // userId is read once for all rows. A row is mine when its sender id equals it. With no
        // stored userId, the "" default matches rows whose userIdFrom is missing or empty.
        String userId = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("userId", "");
        for (int i = 0; messageList != null && i < messageList.length(); i++) {
            JSONObject item = messageList.optJSONObject(i);
            MessageDetailVO message = new MessageDetailVO();
            message.setUserNameFrom(JsonParser.getString(item, "userNameFrom", ""));
            message.setMessageText(JsonParser.getString(item, "messageText", ""));
            message.setMessageDate(JsonParser.getString(item, "messageDate", ""));
            message.setMine(userId.equals(JsonParser.getString(item, "userIdFrom", "")));
            list.add(message);
        }
        return list;
    }

    private void showSwipeRefresh(boolean show) {
        if ("ACTION_GET_MESSAGE_LIST".equals(action)) {
            // Only the list showing this task's key gets its spinner changed, so a load for one
            // list never spins another. Every other action goes to the detail screen's spinner.
            if (key.equals(MessageListFragment.key) && MessageListFragment.mSwipeRefreshLayout != null) {
                MessageListFragment.mSwipeRefreshLayout.setRefreshing(show);
            }
        } else if (key.equals(MessageDetailFragment.key) && MessageDetailFragment.mSwipeRefreshLayout != null) {
            MessageDetailFragment.mSwipeRefreshLayout.setRefreshing(show);
        }
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The cache key of the conversation list, or of one conversation. Set it before executeTask.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * This is read only when executeTask runs, so it has no effect if set afterwards.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * Marks a reload of the open conversation caused by a push.
     */
    public void setFromPush(boolean fromPush) {
        // When true, a successful conversation load marks the partner's "msg" notifications read.
        this.fromPush = fromPush;
    }
}
