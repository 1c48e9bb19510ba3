package com.melralor.message;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melralor.appcore.utils.MelralorDate;
import com.melralor.message.model.MessageDetailVO;

import java.util.List;

/**
 * Rows of one conversation: sender, text and date. The user's own messages sit on the right.
 * colors comes from MessageDetailFragment: 0 the text, 1 the sender, 2 the date.
 */
public class MessageDetailAdapter extends ArrayAdapter<MessageDetailVO> {

    private int[] colors;

    public MessageDetailAdapter(Context context, List<MessageDetailVO> objects, int[] colors) {
        super(context, R.layout.message_detail_cell, objects);
        this.colors = colors;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.message_detail_cell, parent, false);
            holder = new ViewHolder();
            holder.user = (TextView) convertView.findViewById(R.id.message_detail_user);
            holder.text = (TextView) convertView.findViewById(R.id.message_detail_text);
            holder.date = (TextView) convertView.findViewById(R.id.message_detail_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MessageDetailVO item = getItem(position);

        holder.user.setText(item.getUserNameFrom());
        holder.text.setText(item.getMessageText());
        holder.date.setText(MelralorDate.getDateTime(getContext(), item.getMessageDate()));

        holder.text.setTextColor(colors[0]);
        holder.user.setTextColor(colors[1]);
        holder.date.setTextColor(colors[2]);

        // Set in both cases, because a recycled row keeps the side of the message it showed before.
        ((LinearLayout) convertView).setGravity(item.isMine() ? Gravity.END : Gravity.START);

        return convertView;
    }

    private static class ViewHolder {
        TextView user;
        TextView text;
        TextView date;
    }
}
