/*
 * Lists the current profile's notifications from NotificationCoreModel, drawing unread ones in
 * bold, and redraws whenever NotificationCore's observable fires after a sync or a mark. A tap
 * marks the row read first. It then starts the activity configured for the row's category, passing
 * a content map built from the same config with its enum constants resolved. The activity observes
 * only between onCreate and onDestroy.
 */
package com.melralor.appcore.notification;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.R;
import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.ReflectionMelralor;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

/**
 * The notification centre: the current profile's notifications, unread ones in bold. A tap marks
 * one read and opens its item's module (notification config: classes.<category>, with the content
 * of content.<category>).
 */
public class NotificationActivity extends ActivityMelralor implements Observer {

    /**
     * Each row is a string map from the sync answer, read here through the keys title, text, read,
     * category, itemId and parentId.
     */
    private ArrayAdapter<HashMap<String, String>> adapter;
    private TextView emptyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_activity);
        screenName = "NOTIFICATIONS";
        setTitle(getString(R.string.appcore_notifications));
        emptyList = (TextView) findViewById(R.id.notification_empty);
        adapter = new ArrayAdapter<HashMap<String, String>>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter sets text1 to the map's toString; the lines below overwrite it.
                View row = super.getView(position, convertView, parent);
                HashMap<String, String> notification = getItem(position);
                TextView title = (TextView) row.findViewById(android.R.id.text1);
                title.setText(notification.get("title"));
                // Only the exact value "1" counts as read; "0" or a missing key draws the title
                // bold.
                title.setTypeface(null, "1".equals(notification.get("read")) ? Typeface.NORMAL : Typeface.BOLD);
                ((TextView) row.findViewById(android.R.id.text2)).setText(notification.get("text"));
                return row;
            }
        };
        ListView list = (ListView) findViewById(R.id.notification_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> notification = adapter.getItem(position);
                String category = notification.get("category");
                // markRead notifies observers synchronously, so the list is refilled with the row
                // read before the target is started.
                NotificationCore.markRead(category, notification.get("itemId"), notification.get("parentId"));
                String target = ModulesModel.getInstance().getClass("notification", category);
                // A category with no configured class is still marked read, but nothing opens.
                if (target != null) {
                    ReflectionMelralor.startActivity(NotificationActivity.this, target, content(category));
                }
            }
        });
        // Registered before the first fill; the observable is static, so onDestroy must remove
        // this activity or it stays referenced.
        NotificationCore.getObservableObject().addObserver(this);
        showNotifications();
    }

    @Override
    protected void onDestroy() {
        NotificationCore.getObservableObject().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object arg) {
        showNotifications();
    }

    /**
     * The content the category's module opens with (notification config: content.<category>); a
     * value {"enum": class, "name": constant} stands for that enum constant.
     */
    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> content(String category) {
        HashMap<String, Object> content = new HashMap<String, Object>();
        // Example: content {"news": {"page": 2, "kind": {"enum": "a.b.Kind", "name": "TOP"}}} for
        // category "news" gives page=2 and kind=Kind.TOP.
        JSONObject all = JsonParser.createJSONObject(ModulesModel.getInstance().getStringFromModule("notification", "content"));
        JSONObject values = all != null ? all.optJSONObject(category) : null;
        if (values == null) {
            // No content config, or no entry for the category, opens the target with an empty map.
            return content;
        }
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = values.opt(key);
            if (value instanceof JSONObject) {
                JSONObject constant = (JSONObject) value;
                // A name that is no constant of that enum makes Enum.valueOf throw
                // IllegalArgumentException.
                value = Enum.valueOf((Class) ReflectionMelralor.getClass(constant.optString("enum")), constant.optString("name"));
            }
            content.put(key, value);
        }
        return content;
    }

    private void showNotifications() {
        // Read on each refresh, so after a profile change the next update shows that profile's
        // list.
        String profile = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("profile", "public");
        FragmentMelralor.setVisibilityEmptyList(emptyList,
                NotificationCoreModel.getInstance().getNotifications(profile), adapter);
    }

    @Override
    public void setKeyModule() {
    }

    @Override
    public void removeModel() {
    }
}
