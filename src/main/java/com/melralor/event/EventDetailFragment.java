/*
 * Shows the full detail of one event passed in the fragment arguments under "event", and lets the
 * user copy it into the device calendar. onCreateView reads the event and fills in the name, code,
 * dates and times. It loads the description as HTML into a web view, marks the event's
 * notification read, and colors the fields from the host activity's color map. The event is also
 * kept in a field that the menu handler reads later, so the add action relies on the view having
 * been created first. The host must be an EventActivity, since it is cast directly.
 */
package com.melralor.event;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.MelralorDate;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.event.model.EventVO;

import java.text.ParseException;
import java.util.Date;

public class EventDetailFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "EVENT DETAIL";
    /**
     * Set in onCreateView and read by onOptionsItemSelected to build the calendar intent.
     */
    private EventVO eventSelected;
    /**
     * Pattern for the two detail dates only. The times use MelralorDate's default format.
     */
    private String formatDateDisplay = "MMM d, y";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_detail, container, false);
        view.setBackgroundColor(this.getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;

        // The separator belongs to the activity layout, so it is looked up through the window's
        // decor view rather than this fragment's view.
        View separator = getActivity().getWindow().getDecorView().findViewById(R.id.main_separator);
        separator.setVisibility(View.VISIBLE);

        EventActivity eventActivity = (EventActivity) getActivity();
        eventActivity.setTitle(getString(R.string.event_detail_title_text_view));
        eventActivity.setSubtitle(null);
        // The activity's tabs are hidden while the detail is shown.
        View tabs = eventActivity.findViewById(R.id.tabs);
        tabs.setVisibility(View.GONE);

        TextView eventName = (TextView) view.findViewById(R.id.event_name);
        TextView eventCode = (TextView) view.findViewById(R.id.event_code);
        WebView eventDetail = (WebView) view.findViewById(R.id.event_detail);

        TextView start = (TextView) view.findViewById(R.id.event_date_start);
        TextView timeStart = (TextView) view.findViewById(R.id.event_time_start);
        TextView end = (TextView) view.findViewById(R.id.event_date_end);
        TextView timeEnd = (TextView) view.findViewById(R.id.event_time_end);

        // The arguments must be present, and the value under "event" must be an EventVO, or this
        // line throws.
        eventSelected = (EventVO) getArguments().get("event");
        start.setText(MelralorDate.getDate(getActivity(), eventSelected.getDateStart(), formatDateDisplay));
        timeStart.setText(MelralorDate.getTime(getActivity(), eventSelected.getDateStart()));
        end.setText(MelralorDate.getDate(getActivity(), eventSelected.getDateEnd(), formatDateDisplay));
        timeEnd.setText(MelralorDate.getTime(getActivity(), eventSelected.getDateEnd()));
        eventName.setText(eventSelected.getName());
        eventCode.setText(eventSelected.getCourseCodeDisplay());
        String description = eventSelected.getDescription();
        eventDetail.getSettings().setDefaultTextEncodingName("utf-8");
        // The description is rendered as HTML with UTF-8 encoding, which is set both as the
        // WebView default and in the load call.
        eventDetail.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);

        // This runs each time the view is created and uses the same "evt" key that the list row
        // passes to its unread check.
        NotificationCore.markRead("evt", eventSelected.getId(), null);


        setHasOptionsMenu(true);

        // The keys are read back by position into colors: 0 container background, 1 name, 2 code,
        // 3 and 4 the start and end labels, 5 start date, 6 start time, 7 end date, 8 end time.
        // Reordering this array changes which field gets which color.
        String[] params_style = {
                "background_color1", "text_color1_over_bg1", "text_color1_over_bg1",
                "text_color2", "text_color2", "text_color2",
                "text_color1", "text_color2", "text_color1"
        };

        int[] colors = StyleMelralor.getColors("event", params_style, ((EventActivity) getActivity()).colorsMap);

        view.findViewById(R.id.event_container).setBackgroundColor(colors[0]);
        eventName.setTextColor(colors[1]);
        eventCode.setTextColor(colors[2]);
        ((TextView) view.findViewById(R.id.event_date_start_text)).setTextColor(colors[3]);
        ((TextView) view.findViewById(R.id.event_date_end_text)).setTextColor(colors[4]);
        start.setTextColor(colors[5]);
        timeStart.setTextColor(colors[6]);
        end.setTextColor(colors[7]);
        timeEnd.setTextColor(colors[8]);


        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_event, menu);

        menu.findItem(R.id.menu_event_add).setIcon(StyleMelralor.getImage(getContext(), "head_schedule_btn"));

        menu.removeItem(R.id.menu_event_new);
        menu.removeItem(R.id.menu_event_send);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_event_add) {

            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            try {
                Date startDate = MelralorDate.getDateFormatted(eventSelected.getDateStart());
                Date endDate = MelralorDate.getDateFormatted(eventSelected.getDateEnd());
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTime());
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTime());
            }catch (ParseException e)
            {
                Log.e("event", "Error parsing date in detail event: " + e.getMessage());
            }
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
            intent.putExtra(CalendarContract.Events.TITLE, eventSelected.getName());
            intent.putExtra(CalendarContract.Events.DESCRIPTION, eventSelected.getDescription());

            startActivity(intent);
            return true;
        }

        // Other items get the default handling.
        return super.onOptionsItemSelected(item);
    }

}
