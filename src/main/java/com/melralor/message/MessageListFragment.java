/*
 * Keeps a conversation list on screen from the MessageModel cache, under a key taken from the
 * arguments, and starts a MessageTask to reload it when the cache is stale or the user asks. The
 * task and this screen share the public static fields. While the list is visible, the task writes
 * the adapter, the spinner and the last-update text through them. While it is hidden, the task
 * only sets updateAdapter or forceRefresh, and onResume applies them. Those fields belong to
 * whichever instance was created last, so the task's key must match key before the views are
 * touched.
 */
package com.melralor.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.message.model.MessageModel;
import com.melralor.message.model.MessageVO;

import java.util.HashMap;
import java.util.List;

/**
 * The user's conversations, for the dashboard or for a course. Shows the cached list at once, then
 * asks for an update through MessageTask; a row opens MessageDetailFragment.
 */
public class MessageListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "MESSAGE LIST";
    /**
     * The views and state of the most recently created instance, read by MessageTask.
     * forceRefresh and updateAdapter are one-shot flags read and cleared in onResume.
     */
    public static MessageActivity activity;
    public static MessageListAdapter mAdapter;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;
    public static String key;
    public static boolean isVisible = false;
    public static boolean updateAdapter;
    public static boolean forceRefresh;
    /**
     * The model's list for key, handed to the adapter. onItemClick picks the clicked row from it
     * by position, and onResume uses its size for the empty text.
     */
    private List<MessageVO> mItems;
    /**
     * The course object from the arguments, or null when none was given. It is read only by
     * reflection in getParameters.
     */
    private Object courseSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_list, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        // This is stored in the static field before the task starts, because MessageTask passes it
        // to updateLastUpdate. The cast throws if the host is not a MessageActivity.
        activity = (MessageActivity) getActivity();
        activity.setTitle(getString(R.string.message_list_title));

        Bundle arguments = getArguments();
        if (arguments != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) arguments.getSerializable("com.melralor.content");
            if (content != null) {
                // When the map has no key entry, the static key keeps the value an earlier
                // instance left in it.
                if (content.containsKey("com.melralor.key")) {
                    key = content.get("com.melralor.key").toString();
                }
                courseSelected = content.get("course");
            }
        }

        // 0 names and text, 1 dates.
        int[] colors = StyleMelralor.getColors("message", new String[]{"text_color1", "text_color2"}, activity.colorsMap);
        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.message_container, this);
        mEmptyList = (TextView) view.findViewById(R.id.message_list_empty);

        // The cached rows are shown before any request returns.
        mItems = MessageModel.getInstance().getMessageList(key);
        // The stored profile goes to the adapter, or null when none was saved.
        mAdapter = new MessageListAdapter(getActivity(), mItems, colors, settings.getString("profile", null));

        ListView listView = (ListView) view.findViewById(R.id.message_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // Both flags are set before executeTask, so a response for this key refills this adapter
        // directly instead of being deferred to onResume.
        isVisible = true;
        updateAdapter = false;

        // This call is not forced: MessageTask calls the server only when isTimeToRefresh finds
        // the cached date stale, and it shows no error toast for this load.
        executeTask(false);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        MessageVO message = mItems.get(position);
        Bundle arguments = new Bundle();
        // One cached conversation per list and partner.
        arguments.putString("com.melralor.key", key + "-" + message.getUserIdFrom());
        arguments.putSerializable("message", message);
        // Unread messages from this partner make the conversation reload at once.
        arguments.putBoolean("isDetailUpdate", NotificationCoreModel.getInstance().isNotificationUnread("msg", message.getUserIdFrom(), null));

        MessageDetailFragment fragment = new MessageDetailFragment();
        fragment.setArguments(arguments);

        fragmentTransaction.replace(R.id.main_container, fragment);
        fragmentTransaction.addToBackStack("DETAIL");
        fragmentTransaction.commit();
        // The replace runs now rather than on a later pass of the main loop.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_messages, menu);
        menu.findItem(R.id.menu_messages_refresh).setIcon(StyleMelralor.getImage(getContext(), "head_refresh_btn"));

        // A new message is written from a participant's or professor's detail, which gives the
        // recipient, so only refresh remains here.
        menu.removeItem(R.id.menu_messages_send);
        menu.removeItem(R.id.menu_messages_new);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_messages_refresh) {
            // A forced load skips the staleness check and shows errors. It still starts no second
            // call while a request for this key is running.
            executeTask(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * The same user values as MessageActivity.onPushReceived, and the course when there is one.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> values = new HashMap<>();

        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        values.put("userId", settings.getString("userId", null));
        // userData is stored as a JSON string and sent as a parsed object.
        values.put("userData", JsonParser.createJSONObject(settings.getString("userData", null)));
        values.put("userNC", settings.getString("userNC", null));
        values.put("roleId", settings.getString("profile", null));
        // numMax falls back to "40" when numMaxList was never saved. The token falls back to a
        // fixed string.
        values.put("numMax", settings.getString("numMaxList", "40"));
        values.put("userToken", settings.getString("userToken", "NOMOODLE"));

        if (courseSelected != null) {
            // The course is held as an Object, so its getters are called by name on the class
            // ModulesModel registers for "course" and "vo".
            String courseVoClass = ModulesModel.getInstance().getClass("course", "vo");
            values.put("courseId", ReflectionMelralor.getStringField(courseVoClass, courseSelected, "getCourseId"));
            values.put("courseIdLMS", ReflectionMelralor.getStringField(courseVoClass, courseSelected, "getCourseIdLMS"));
            values.put("messageSource", ReflectionMelralor.getStringField(courseVoClass, courseSelected, "getTypeId"));
        }
        return values;
    }

    /**
     * A new task is made for each call. Key and force are set before executeTask, which reads them
     * to decide whether to call the server.
     */
    private void executeTask(boolean force) {
        MessageTask task = new MessageTask(getActivity());
        task.setForceRefresh(force);
        task.setKey(key);
        task.setFragment(this);
        task.executeTask("ACTION_GET_MESSAGE_LIST", ModulesModel.getInstance().getMashupName("message", "list_user"), getParameters());
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setTitle(getString(R.string.message_list_title));
        // The empty text is set from the size of mItems before any deferred refill below.
        setVisibilityEmptyList(mEmptyList, mItems.size());
        updateLastUpdate(MessageModel.getInstance().getLastUpdate(key), activity);

        if (updateAdapter) {
            // A response arrived while the screen was hidden, so the adapter is refilled from the
            // model once and the flag is cleared.
            setVisibilityEmptyList(mEmptyList, MessageModel.getInstance().getMessageList(key), mAdapter);
            updateAdapter = false;
        }
        // From here on, responses for this key update the views directly.
        isVisible = true;

        if (forceRefresh) {
            forceRefresh = false;
            // forceRefresh is cleared before the call, so it runs once. MessageTask sets it after
            // a new message is sent.
            executeTask(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, a response only sets updateAdapter and leaves the views alone.
        isVisible = false;
    }
}
