/*
 * Fills each row of the help list from one SettingsHelpVO with a title, a description and an icon.
 * Each row is inflated once and then recycled, and its three child views are cached in a holder
 * kept as the view's tag.
 */
package com.melralor.mooestroevora.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.settings.model.SettingsHelpVO;

import java.util.List;

public class SettingHelpAdapter extends ArrayAdapter<SettingsHelpVO> {

    public SettingHelpAdapter(Context context, List<SettingsHelpVO> objects) {
        super(context, R.layout.settings_help_list_cell_item_normal_p_style1, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            convertView = mInflater.inflate(R.layout.settings_help_list_cell_item_normal_p_style1, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.settings_help_title_text_view);
            holder.icon = (ImageView) convertView.findViewById(R.id.settings_help_icon);
            holder.desc = (TextView) convertView.findViewById(R.id.settings_help_desc_text_view);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so findViewById does not run again.
            holder = (ViewHolder) convertView.getTag();
        }
        SettingsHelpVO itemData = getItem(position);
        // Concatenating with the empty string turns a null name or description into the text
        // "null" instead of throwing.
        holder.name.setText("" + itemData.getName());
        holder.desc.setText("" + itemData.getDesc());
        holder.icon.setImageResource(itemData.getIconId());

        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView desc;
    }
}
