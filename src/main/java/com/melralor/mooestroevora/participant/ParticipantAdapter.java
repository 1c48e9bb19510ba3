/*
 * Renders participant rows for a ListView, reusing row views through a ViewHolder kept in each
 * view's tag. Each row shows name, profile, last-seen text, a Glide-loaded avatar and a status
 * circle coloured from the status icon name. Only when built with the select-cell layout does it
 * wire a checkbox per row. That checkbox records choices in two maps, one by position and one by
 * id, and enables the select menu item of ParticipantSelectListFragment only while some id is
 * checked.
 */
package com.melralor.mooestroevora.participant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.participant.model.ParticipantVO;

import java.util.HashMap;
import java.util.List;

public class ParticipantAdapter extends ArrayAdapter<ParticipantVO> {

    /**
     * Row layout resource; it is also compared with the select-cell layout to decide whether rows
     * carry a checkbox.
     */
    private int layout;
    /**
     * Checked participants keyed by list position, filled and emptied by the checkbox listener.
     */
    private HashMap<Integer, ParticipantVO> itemSelected = new HashMap<>();
    private Context context;
    /**
     * Checked participant ids mapped to true; its size alone decides whether the select menu item
     * is enabled.
     */
    private HashMap<String, Object> itemChecked = new HashMap<>();

    public ParticipantAdapter(Context context, List<ParticipantVO> participants, int layout) {
        super(context, layout, participants);
        this.layout = layout;
        this.context = context;
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView name;
        TextView role;
        TextView status;
        ImageView image;
        View participantCircle;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Get the data item for this position
        final ParticipantVO item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(layout, parent, false);
            viewHolder.name = (TextView) convertView.findViewById(R.id.participant_list_name_text_view);
            viewHolder.role = (TextView) convertView.findViewById(R.id.participant_role_list_text_view);
            viewHolder.status = (TextView) convertView.findViewById(R.id.participant_status_list_text_view);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.participant_image);
            viewHolder.participantCircle = convertView.findViewById(R.id.participant_circle_view);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Populate the data into the template view using the data object
        viewHolder.name.setText(item.getName());
        viewHolder.role.setText(item.getProfileName());
        viewHolder.status.setText(item.getLastSeen());
        // A null or empty image URL falls back to the placeholder drawable, which is also the
        // loading and error image in both branches.
        if (item.getIconImage()!= null && !item.getIconImage().equals("")){
            Glide.with(context).load(item.getIconImage()).error(R.drawable.user_img_placeholder)
                    .placeholder(R.drawable.user_img_placeholder).dontAnimate().into(viewHolder.image);
        }else{
            Glide.with(context).load(R.drawable.user_img_placeholder).error(R.drawable.user_img_placeholder)
                    .placeholder(R.drawable.user_img_placeholder).into(viewHolder.image);
        }
        // Exact names map to colours: "userActive.png" green, "userInactive.png" orange, any other
        // value red.
        if (item.getStatusIcon().equals("userActive.png")){
            viewHolder.participantCircle.setBackgroundResource(R.drawable.circle_green);
        }else if(item.getStatusIcon().equals("userInactive.png")){
            viewHolder.participantCircle.setBackgroundResource(R.drawable.circle_orange);
        }else{
            viewHolder.participantCircle.setBackgroundResource(R.drawable.circle_red);
        }
        if (layout == R.layout.participant_list_cell_select_normal_p_style1){
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.participant_check);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked){
                        // A participant whose id is "-1" cannot be selected: the box is unticked
                        // at once, which re-enters this listener with isChecked false.
                        if (item.getId().equals("-1")){
                            compoundButton.setChecked(false);
                        }else {
                            itemSelected.put(position, item);
                            getItemChecked().put(item.getId(), true);
                            item.setChecked(true);
                        }
                    }else{
                        itemSelected.remove(position);
                        getItemChecked().remove(item.getId());
                        item.setChecked(false);
                    }

                    // The menu item is recomputed after every change: with one id checked it is
                    // enabled, and unticking that id drops the size to zero and disables it.
                    // ParticipantSelectListFragment.mOptionsMenu must already be set when a box is
                    // toggled.
                    MenuItem selectItem = ParticipantSelectListFragment.mOptionsMenu.findItem(R.id.menu_participant_select);
                    if (getItemChecked().size() > 0){
                        selectItem.setEnabled(true);
                    }else{
                        selectItem.setEnabled(false);
                    }
                }
            });
            // The listener is attached before setChecked, so restoring this item's stored state on
            // a recycled box runs this row's listener, not the one for the row the view showed
            // before.
            checkBox.setTag(position);
            checkBox.setChecked(item.isChecked());
        }
        // Return the completed view to render on screen
        return convertView;
    }
    public HashMap<String, Object> getItemChecked() {
        return itemChecked;
    }
    public HashMap<Integer,ParticipantVO> getItemSelected() {
        return itemSelected;
    }

    /**
     * Replaces the id map wholesale, so later checkbox changes and the menu-item check use the map
     * passed in.
     */
    public void setItemChecked(HashMap<String, Object> itemChecked) {
        this.itemChecked = itemChecked;
    }

}
