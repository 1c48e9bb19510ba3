/*
 * Renders each EventVO in a list as one row showing its name, course code, and start and end dates
 * and times, with a caller-supplied color for each text field and an indicator shown only while
 * the event's notification is unread. Rows are recycled: the looked-up text views are kept in a
 * holder stored in the row's tag on first inflation and reused after that.
 */
package com.melralor.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melralor.appcore.notification.model.NotificationCoreModel;
import com.melralor.appcore.utils.MelralorDate;
import com.melralor.event.model.EventVO;

import java.util.List;

public class EventAdapter extends ArrayAdapter<EventVO> {

    /**
     * Colors are matched by position: 0 name, 1 course code, 2 and 3 start and end date, 4 and 5
     * start and end time, 6 and 7 the start and end labels. getView reads all eight, so a shorter
     * array throws on the first row.
     */
    private int[] colors;

    public EventAdapter(Context context, List<EventVO> list, int[] colors) {
        super(context, R.layout.event_cell, list);
        this.colors = colors;
    }

    private static class ViewHolder {
        TextView name;
        TextView courseCode;
        TextView dateStart, dateEnd;
        TextView timeStart, timeEnd;
        TextView eventStartText, eventEndText;
    }


    /**
     * Every field is set again on each call, because a recycled row still holds the previous
     * event's text, colors and indicator state.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        EventVO event = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder holder; // view lookup cache stored in tag
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_cell, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.event_name);
            holder.courseCode = (TextView) convertView.findViewById(R.id.event_code);
            holder.dateStart = (TextView) convertView.findViewById(R.id.event_date_start);
            holder.dateEnd = (TextView) convertView.findViewById(R.id.event_date_end);
            holder.timeStart = (TextView) convertView.findViewById(R.id.event_time_start);
            holder.timeEnd = (TextView) convertView.findViewById(R.id.event_time_end);
            holder.eventStartText = (TextView) convertView.findViewById(R.id.event_start);
            holder.eventEndText = (TextView) convertView.findViewById(R.id.event_end);


            // Storing the holder in the tag lets later calls that receive this recycled view skip
            // the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Populate the data into the template view using the data object
        holder.name.setText(event.getName());
        holder.courseCode.setText(event.getCourseCodeDisplay());
        holder.dateStart.setText(MelralorDate.getDate(getContext(), event.getDateStart()));
        holder.dateEnd.setText(MelralorDate.getDate(getContext(), event.getDateEnd()));
        holder.timeStart.setText(MelralorDate.getTime(getContext(), event.getDateStart()));
        holder.timeEnd.setText(MelralorDate.getTime(getContext(), event.getDateEnd()));

        holder.name.setTextColor(colors[0]);
        holder.courseCode.setTextColor(colors[1]);
        holder.dateStart.setTextColor(colors[2]);
        holder.dateEnd.setTextColor(colors[3]);
        holder.timeStart.setTextColor(colors[4]);
        holder.timeEnd.setTextColor(colors[5]);
        holder.eventStartText.setTextColor(colors[6]);
        holder.eventEndText.setTextColor(colors[7]);

        // The indicator view is not in the holder, so it is looked up on every bind. Both branches
        // set its visibility, so a recycled row never keeps the last event's indicator state.
        NotificationCoreModel notificationModel = NotificationCoreModel.getInstance();
        if (notificationModel.isNotificationUnread("evt", null, event.getId()))
            convertView.findViewById(R.id.event_notif_image).setVisibility(View.VISIBLE);
        else
            convertView.findViewById(R.id.event_notif_image).setVisibility(View.GONE);


        // Return the completed view to render on screen
        return convertView;
    }
}
