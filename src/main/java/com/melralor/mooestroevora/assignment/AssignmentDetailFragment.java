/*
 * Shows one assignment handed over in the arguments under KEY_TASK: its name, start and end date
 * and time, and its HTML description in a WebView. The date labels first get the display strings
 * and are then replaced by the reformatted schedule dates when those parse. A menu item opens a
 * calendar event editor prefilled with the schedule times, name and description, and onResume and
 * onPause are forwarded to the WebView.
 */
package com.melralor.mooestroevora.assignment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.UtilsMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.assignment.model.AssignmentVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/***********************************************************************************************************************
 * Fragment class.
 **********************************************************************************************************************/
public class AssignmentDetailFragment extends FragmentMelralor {
    /**
     * Passed to the base class as screenName in onCreate.
     */
    private static final String SCREEN_NAME = "ASSIGNMENT DETAIL";

    /**
     * Data
     **********************************************************************************************************************/
    private AssignmentVO task;
    /**
     * Views
     **********************************************************************************************************************/
    WebView mTaskDescription;


    /**
     * LifeCycle.
     **********************************************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it is already in place while FragmentMelralor.onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.assignment_detail_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        // The host must be an AppCompatActivity with a support action bar; the subtitle is cleared
        // so only the detail title shows.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.task_detail_title);
        actionBar.setSubtitle(null);

        // The list screen stores the task with putSerializable and get returns it as an Object,
        // hence the cast. The menu handler reads this field too, so it depends on onCreateView
        // having run.
        task = (AssignmentVO) getArguments().get(AssignmentConstants.KEY_TASK);

        TextView title = (TextView) view.findViewById(R.id.task_title);
        TextView timeStart = (TextView) view.findViewById(R.id.task_time_start);
        TextView timeEnd = (TextView) view.findViewById(R.id.task_time_end);
        TextView dateStart = (TextView) view.findViewById(R.id.task_date_start);
        TextView dateEnd = (TextView) view.findViewById(R.id.task_date_end);
        mTaskDescription = (WebView) view.findViewById(R.id.task_description);

        title.setText(task.getAssignmentName());
        timeStart.setText(task.getStartTimeDisplay());
        timeEnd.setText(task.getEndTimeDisplay());

        String html = task.getAssignmentDescription();


        mTaskDescription.getSettings().setDefaultTextEncodingName("utf-8");
        // With a null base URL and utf-8 as the encoding, the description is rendered as HTML text
        // as given, without the percent-encoding that loadData expects.
        mTaskDescription.loadDataWithBaseURL(null, html, "text/html",  "utf-8", null);

        // Fallback labels that stay if parsing below fails; if the start schedule date parses but
        // the end does not, the start label is replaced and the end keeps its display string.
        dateStart.setText(task.getStartDateDisplay());
        dateEnd.setText(task.getEndDateDisplay());

        // Input "15-03-2024" in pattern dd-MM-yyyy becomes "Mar 15, 24". The month name follows
        // the default locale, and the result is then capitalized.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM d, yy");
        try {
            dateStart.setText(UtilsMelralor.capitalize(outputFormat.format(sdf.parse(task.getStartDateSchedule()))));
            dateEnd.setText(UtilsMelralor.capitalize(outputFormat.format(sdf.parse(task.getEndDateSchedule()))));
        } catch (ParseException e) {
            // Only logged; the screen still shows with whichever labels were set.
            e.printStackTrace();
        }

        // Needed so the framework calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_task, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_task_schedule) {
            // ACTION_EDIT with the calendar event item type asks a calendar app to open its event
            // editor with the extras below.
            Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
            calendarIntent.setType("vnd.android.cursor.item/event");
            try {
                // Date and time are joined, e.g. "15-03-2024" and "09:30" into "15-03-2024 09:30",
                // and parsed in the device's default time zone into epoch milliseconds;
                // Locale.ENGLISH keeps the parse independent of the device language.
                String startDate = task.getStartDateSchedule() + " " + task.getStartTimeSchedule();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
                Date date = sdf.parse(startDate);
                long beginTime = date.getTime();
                calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime);
                String endDate = task.getEndDateSchedule() + " " + task.getEndTimeSchedule();
                sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
                date = sdf.parse(endDate);
                long endTime = date.getTime();
                calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
            } catch (ParseException e) {
                // If the start fails to parse, the end is never tried and the editor opens with no
                // times; if only the end fails, just the begin time is set. Either way the intent
                // is still sent.
                e.printStackTrace();
            }
            calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
            calendarIntent.putExtra(Events.TITLE, task.getAssignmentName());
            calendarIntent.putExtra(Events.DESCRIPTION, task.getAssignmentDescription());

            startActivity(calendarIntent);

            // true marks the schedule item as handled; other items go to the base class.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded so the WebView pauses and resumes its own processing along with the fragment.
        mTaskDescription.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mTaskDescription.onPause();
    }

}
