/*
 * Shows the settings list with two kinds of row: header rows that carry only a name, and item rows
 * with a name plus an arrow that shows only when the item is available. getItemViewType sorts rows
 * by isHeader, and a view type count of 2 lets the list recycle each kind only into rows of its
 * own kind.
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
import com.melralor.mooestroevora.settings.model.SettingsVO;

import java.util.List;

public class SettingsAdapter extends ArrayAdapter<SettingsVO> {

    /**
     * The same list given to the superclass; getCount, getItem and getItemViewType read it
     * directly.
     */
    private List<SettingsVO> settings;

    public SettingsAdapter(Context context, List<SettingsVO> settings) {
        super(context, R.layout.settings_list_cell_header_normal_p_style1, settings);
        this.settings = settings;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final int type = getItemViewType(position);
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            // Type 0 is a header. Its holder leaves arrow null, which is why the code checks
            // isHeader before touching the arrow.
            if (type == 0) {
                convertView = mInflater.inflate(R.layout.settings_list_cell_header_normal_p_style1, parent, false);

                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);

                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.settings_name);
            } else {
                convertView = mInflater.inflate(R.layout.settings_list_cell_item_normal_p_style1, parent, false);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.settings_name);
                holder.arrow = (ImageView) convertView.findViewById(R.id.settings_arrow);
            }
            convertView.setTag(holder);
        } else {
            // Recycled views come from the same type, so the cached holder matches the layout.
            holder = (ViewHolder) convertView.getTag();
        }
        SettingsVO itemData = getItem(position);
        holder.name.setText(itemData.getName());
        if (!itemData.isHeader()) {
            // GONE rather than INVISIBLE, so the row of an unavailable item keeps no space for the
            // arrow.
            holder.arrow.setVisibility(itemData.isAvailable() ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        if (settings.get(position).isHeader()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getCount() {
        return (settings.size());
    }

    @Override
    public SettingsVO getItem(int position) {
        return settings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private static class ViewHolder {
        TextView name;
        ImageView arrow;
    }
}
