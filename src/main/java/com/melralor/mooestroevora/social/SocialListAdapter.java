/*
 * Extends ArrayAdapter over the caller's list and overrides getView so recycled rows are reused.
 * The date string goes through MelralorDate.getDateTime before it is shown.
 */
package com.melralor.mooestroevora.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.appcore.utils.MelralorDate;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.social.model.SocialVO;

import java.util.List;

/**
 * Shows a SocialVO row: the network, the text and the date.
 */
public class SocialListAdapter extends ArrayAdapter<SocialVO> {

    public SocialListAdapter(Context context, List<SocialVO> list) {
        // The layout id passed to super is the same one getView inflates itself, so ArrayAdapter's
        // own row building is never used.
        super(context, R.layout.social_list_cell_item_normal_p_style1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; a new one is inflated only when none is offered, with
        // attach false so the ListView adds it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.social_list_cell_item_normal_p_style1, parent, false);
        }

        TextView network = (TextView) convertView.findViewById(R.id.social_network_list_text_view);
        TextView text = (TextView) convertView.findViewById(R.id.social_text_list_text_view);
        TextView date = (TextView) convertView.findViewById(R.id.social_date_list_text_view);

        SocialVO social = getItem(position);
        network.setText(social.getNetwork());
        text.setText(social.getText());
        date.setText(MelralorDate.getDateTime(getContext(), social.getDate()));

        return convertView;
    }
}
