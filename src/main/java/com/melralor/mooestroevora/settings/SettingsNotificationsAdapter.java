/*
 * Binds notification categories to rows, each with a name and a checkbox, reusing recycled rows
 * through ViewHolder. Checkbox changes are written both onto the row's SettingsNotificationVO and
 * into a position-to-id map exposed by getItems.
 */
package com.melralor.mooestroevora.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.settings.model.SettingsNotificationVO;

import java.util.HashMap;
import java.util.List;

public class SettingsNotificationsAdapter extends ArrayAdapter<SettingsNotificationVO> {
    /**
     * Keys are list positions and values are notification ids. The map is filled only by the
     * checkbox listener, so it reflects rows that have been bound or toggled.
     */
    private HashMap<Integer, Object> itemSelected = new HashMap<>();
    private int layout;

    public SettingsNotificationsAdapter(Context context, int resource, List<SettingsNotificationVO> objects) {
        super(context, resource, objects);
        layout = resource;
    }

    public HashMap<Integer, Object> getItems() {
        return itemSelected;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        SettingsNotificationsAdapter.ViewHolder holder;

        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(layout, parent, false);

            holder = new ViewHolder();
            holder.category = view.findViewById(R.id.settings_notification_category_list_text_view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SettingsNotificationsAdapter.ViewHolder) convertView.getTag();
        }

        final SettingsNotificationVO item = getItem(position);
        holder.category.setText(item.getNotificationCategory());
        // The checkbox is not cached in the ViewHolder, so it is looked up on every bind.
        CheckBox checkBox = view.findViewById(R.id.settings_notification_check);

        // A new listener is set before setChecked so that, on a recycled row, the programmatic
        // state change updates this position's item and not the one previously bound to the view.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    itemSelected.put(position, item.getNotificationId());
                    item.setIsChecked(true);
                } else {
                    itemSelected.remove(position);
                    item.setIsChecked(false);
                }
            }
        });
        checkBox.setTag(position);

        // setChecked fires the listener above whenever the state actually changes, which adds or
        // removes this position in itemSelected.
        checkBox.setChecked(item.getIsChecked());

        return view;
    }

    private static class ViewHolder {
        TextView category;
    }
}
