/*
 * Hosts the message module. onCreate reads an optional content map from the launching intent,
 * takes its appearance colours and screen type from it, and shows either the new-message fragment
 * (type "TYPE_NEW") or the message list fragment in main_container, passing the intent extras on
 * as that fragment's arguments. A push of type "msg" rebuilds the request parameters from the
 * app's private preferences and starts a forced-refresh MessageTask. While MessageDetailFragment's
 * static isVisible flag is set, that task reloads the open conversation using the detail
 * fragment's static key and selected message; otherwise it reloads the message list under a key
 * chosen by the user's profile. The cached MessageModel is cleared both by removeModel and when
 * the app is updated.
 */
package com.melralor.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorAppStates;
import com.melralor.appcore.utils.MelralorPush;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.message.model.MessageModel;

import java.util.HashMap;

public class MessageActivity extends ActivityMelralor implements MelralorPush, SettingsHelp, MelralorAppStates {
    /**
     * Static and reassigned on every onCreate, so it always points to the most recently created
     * instance.
     */
    public static Context context;
    /**
     * Initialised once, when the class loads, so Constants.CONTEXT must already be set by then; it
     * reads the private preferences file named after the package.
     */
    private static SharedPreferences user = Constants.CONTEXT.getSharedPreferences(Constants.CONTEXT.getPackageName(), Context.MODE_PRIVATE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        context = this;

        Bundle receivedBundle = getIntent().getExtras();
        HashMap<String, Object> content;
        // Any type other than "TYPE_NEW", including this default, leads to the list fragment
        // below.
        String type = "TYPE_DASH"; // default screen

        if (receivedBundle != null && receivedBundle.containsKey("com.melralor.content")) {
            content = (HashMap<String, Object>) receivedBundle.get("com.melralor.content");

            if (content != null) {
                // Colours come only from a "com.melralor.content" extra. Without one, colorsMap
                // keeps whatever it held before.
                colorsMap = (HashMap<String, String>) content.get("appearance");

                // toString is reached only when the type key is present in the content map.
                if (content.containsKey("com.melralor.type")) {
                    type = content.get("com.melralor.type").toString();
                }

            }
        }

        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;
        FragmentMelralor fragment;
        // creo el fragment segun corresponda
        if ("TYPE_NEW".equals(type)) {
            fragment = new MessageNewFragment();
        } else {
            fragment = new MessageListFragment();
        }

        // The whole extras bundle is passed on, so it is null when the activity was started
        // without extras.
        fragment.setArguments(receivedBundle);

        // y ahora seteo el fragment.
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_container, fragment);
        fragmentTransaction.commit();
        // Runs the replace at once, so the fragment's views exist by the time onCreate returns.
        fragmentManager.executePendingTransactions();

    }

    @Override
    public void removeModel() {
        MessageModel.getInstance().removeModel();
    }

    @Override
    public void setKeyModule() {
        keyModule = "message";
    }

    @Override
    public void onPushReceived(String pushType) {
        // Pushes of any other type are ignored.
        if ("msg".equals(pushType)) {
            HashMap<String, Object> values = new HashMap<>();
            values.put("userId",user.getString("userId", null));
            values.put("userData",JsonParser.createJSONObject(user.getString("userData", null)));
            values.put("userNC",user.getString("userNC", null));
            values.put("roleId",user.getString("profile", null));
            // numMaxList is stored and sent as a string, with "40" as the default.
            values.put("numMax", user.getString("numMaxList", "40"));
            values.put("userToken",user.getString("userToken","NOMOODLE"));

            MessageTask dataTask = new MessageTask(Constants.CONTEXT);
            dataTask.setForceRefresh(true);

            // isVisible is true between the detail fragment's view creation or resume and its
            // pause, so this branch runs only while a conversation is open.
            if (MessageDetailFragment.isVisible) {
                dataTask.setKey(MessageDetailFragment.key);
                dataTask.setFromPush(true);

                values.put("messageSource",MessageDetailFragment.messageSelected.getType());
                // Both conversationId and partnerId take the sender's user id, as in
                // MessageDetailFragment.getParameters.
                values.put("conversationId",MessageDetailFragment.messageSelected.getUserIdFrom());
                values.put("partnerId",MessageDetailFragment.messageSelected.getUserIdFrom());
                dataTask.executeTask("ACTION_GET_MESSAGE_DETAIL_LIST", ModulesModel.getInstance().getMashupName("message", "conversation"), values);
            } else {
                String profile = user.getString("profile","");
                // A profile other than these three leaves the key empty.
                String key = "";
                if (profile.equals("student"))
                    key = "com.melralor.dashStudent";
                else if (profile.equals("professor"))
                    key = "com.melralor.dashProfessor";
                else if (profile.equals("alumni"))
                    key = "com.melralor.alumni";
                dataTask.setKey(key);

                dataTask.executeTask("ACTION_GET_MESSAGE_LIST", ModulesModel.getInstance().getMashupName("message", "list_user"), values);
            }
        }
    }

    @Override
    public HashMap<String, String> getHelp(String profile) {
        // Help is looked up by module "message", section "message" and the given profile.
        return StyleMelralor.getHelpFromResource(Constants.CONTEXT, "message", "message", profile);
    }

    @Override
    public void onAppUpdated() {
        // Drops the cached messages so they are reloaded after an app update.
        removeModel();
    }
}
