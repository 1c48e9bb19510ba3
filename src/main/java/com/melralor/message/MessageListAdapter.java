/*
 * Renders one message-list row per MessageVO. The row style depends on the module setting
 * "message_view", which is read once in the constructor. With "view_badge", rows use the style2
 * layout and show a notification image when the sender has any unread "msg" notification. Any
 * other value uses the style1 layout with a round avatar and an unread count. Inflated rows are
 * reused through a ViewHolder stored as the view tag, and only palette entries 0 and 1 are used.
 */
package com.melralor.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.appcore.utils.MelralorDate;
import com.melralor.appcore.utils.RoundImageTransform;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.message.model.MessageVO;

import java.util.List;

public class MessageListAdapter extends ArrayAdapter<MessageVO> {
    /**
     * Index 0 colours the name, the text and the unread count; index 1 colours the date and the
     * badge's final stroke.
     */
    private int[] colors;
    /**
     * Passed to the unread-count lookup, so counts are per profile.
     */
    private String profile;
    /**
     * Fixed for the adapter's lifetime, so recycled rows always match the layout this adapter
     * inflates.
     */
    private String viewType;

    private static final String VIEW_BADGE = "view_badge";
    private static final String VIEW_COUNT = "view_count";

    public MessageListAdapter(Context context, List<MessageVO> objects, int[] colors, String profile) {
        // The resource given to super is not used by getView, which inflates its own layout.
        super(context, R.layout.message_list_cell_item_normal_p_style1, objects);
        this.colors = colors;
        this.profile = profile;
        viewType = ModulesModel.getInstance().getStringFromModule("message", "message_view");
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A layout is chosen only for a new row; recycled rows keep theirs, which stays consistent
        // because viewType never changes.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            if (VIEW_BADGE.equals(viewType)) {
                convertView = inflater.inflate(R.layout.message_list_cell_item_normal_p_style2, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.message_list_cell_item_normal_p_style1, parent, false);
            }

            holder = new ViewHolder();

            holder.user = (TextView) convertView.findViewById(R.id.message_user);
            holder.title = (TextView) convertView.findViewById(R.id.message_title);
            holder.date = (TextView) convertView.findViewById(R.id.message_date);
            holder.image = (ImageView) convertView.findViewById(R.id.message_user_img);

            holder.totalUnread = (TextView) convertView.findViewById(R.id.message_total_unread);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MessageVO item = getItem(position);

        holder.user.setText(item.getUserNameFrom());
        holder.title.setText(item.getMessageText());
        // MelralorDate turns the stored message date into display text.
        holder.date.setText(MelralorDate.getDateTime(getContext(), item.getMessageDate()));

        holder.user.setTextColor(colors[0]);
        holder.title.setTextColor(colors[0]);
        holder.date.setTextColor(colors[1]);

        if (VIEW_BADGE.equals(viewType)) {

            // The badge shows only whether unread messages exist, not how many.
            if (NotificationCoreModel.getInstance().isNotificationUnread("msg", item.getUserIdFrom(), null)) {
                convertView.findViewById(R.id.msg_notif_image).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.msg_notif_image).setVisibility(View.GONE);
            }


        } else {

            //Cargo el avatar del usuario
            Glide.with(getContext()).load(item.getUserImg())
                    .placeholder(StyleMelralor.getImage(getContext(),"user_img_placeholder"))
                    .transform(new RoundImageTransform(getContext()))
                    .into(holder.image);

            // For example, 3 unread gives a visible "3"; 0 hides the label with INVISIBLE, which
            // keeps its space so the row does not shift.
            int unreadMessages = NotificationCoreModel.getInstance().getUnreadByCategory(profile, "msg", item.getUserIdFrom());

            if (unreadMessages > 0) {
                holder.totalUnread.setText(Integer.toString(unreadMessages));
                holder.totalUnread.setVisibility(View.VISIBLE);
            } else {
                holder.totalUnread.setVisibility(View.INVISIBLE);
            }

            holder.totalUnread.setTextColor(colors[0]);

            // Strokes are applied only when the label's background is a GradientDrawable; any
            // other background is left as it is.
            Drawable bgShape = holder.totalUnread.getBackground();
            if (bgShape instanceof GradientDrawable)
                ((GradientDrawable) bgShape).setStroke(2, colors[0]);

            if (bgShape instanceof GradientDrawable)
                ((GradientDrawable) bgShape).setStroke(1, colors[1]);

        }

        return (convertView);
    }

    /**
     * Holds one row's views, so findViewById runs only when the row is first inflated.
     */
    private static class ViewHolder {
        ImageView image;
        TextView date;
        TextView title;
        TextView user;
        TextView totalUnread;
    }
}
