/*
 * Form where the user names, describes and dates a new event for the course passed in the
 * arguments. onCreateView binds the fields, reads the type and course arguments, and builds the
 * progress dialog and alert builder that EventTask reaches through static fields. pickDate chains
 * a date picker into a time picker and stores the server-format value in the tapped view's tag.
 * The send item hides the keyboard and runs createEvent, which checks the inputs, merges them with
 * the user and course values from getParameters, and hands them to an EventTask whose action
 * depends on the type.
 */
package com.melralor.event;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorDate;
import com.melralor.appcore.utils.ReflectionMelralor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Form that creates an event for the course passed in. Opened with type "TYPE_NEW" from the
 * course picker, it finishes the activity with result 200 once created; opened from a course's
 * list, it goes back to that list.
 */
public class EventNewFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "EVENT NEW";
    /**
     * Used by EventTask while the new event is sent and to show the server's refusal.
     */
    public static ProgressDialog mProgressDialog;
    /**
     * A single builder is reused for each message: showAlert changes only the text and shows a new
     * dialog from it.
     */
    public static AlertDialog.Builder alert;
    /**
     * Static, so it points at the activity of the most recently created view.
     */
    public static EventActivity activity;

    private View view;
    private EditText mEventName, mEventDescription;
    /**
     * The chosen dates are kept in their tags in the server's format "yyyy-MM-dd HH:mm:ss".
     */
    private TextView mDateStart, mDateEnd;
    /**
     * Stays null unless the arguments carry com.melralor.type; only "TYPE_NEW" changes the action
     * that is sent.
     */
    private String type;
    /**
     * Read only through reflection getters, so an object of any class that has those getters
     * works.
     */
    private Object courseSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.event_new, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        screenName = SCREEN_NAME;

        // The cast requires an EventActivity host; any other host throws ClassCastException here.
        activity = (EventActivity) getActivity();
        activity.setTitle(getString(R.string.event_new_title_text_view));
        activity.setSubtitle(null);
        activity.findViewById(R.id.tabs).setVisibility(View.GONE);

        mEventName = (EditText) view.findViewById(R.id.event_new_name);
        mEventDescription = (EditText) view.findViewById(R.id.event_new_description);
        mDateStart = (TextView) view.findViewById(R.id.event_new_date_start);
        mDateEnd = (TextView) view.findViewById(R.id.event_new_date_end);
        mDateStart.setOnClickListener(pickDate);
        mDateEnd.setOnClickListener(pickDate);

        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("com.melralor.type")) {
                // toString accepts any stored value type, not only a String.
                type = arguments.get("com.melralor.type").toString();
            }
            courseSelected = arguments.get("course");
        }
        if (courseSelected != null) {
            // The configured class name is passed along, but the getters run on courseSelected's
            // own class.
            String courseVoClass = ModulesModel.getInstance().getClass("course", "vo");
            ((TextView) view.findViewById(R.id.event_new_course)).setText(ReflectionMelralor.getStringField(courseVoClass, courseSelected, "getCourseName"));
            ((TextView) view.findViewById(R.id.event_new_code)).setText(ReflectionMelralor.getStringField(courseVoClass, courseSelected, "getCourseCodeDisplay"));
        }

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.sending));
        mProgressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss it while the event is being sent.
        mProgressDialog.setCancelable(false);

        alert = new AlertDialog.Builder(getActivity());
        alert.setPositiveButton(getString(R.string.ok), null);
        // Each alert closes only through its OK button.
        alert.setCancelable(false);

        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Asks for the day and then the time, and shows the result in the field that was touched.
     */
    private View.OnClickListener pickDate = new View.OnClickListener() {
        @Override
        public void onClick(final View field) {
            // Starts from the current moment, so both pickers open on today and now; the two
            // nested listeners share this one calendar.
            final Calendar calendar = Calendar.getInstance();
            new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker picker, int year, int month, int day) {
                    // The picker's month is zero-based, like Calendar's, so it is stored without
                    // adjustment.
                    calendar.set(year, month, day);
                    new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker picker, int hour, int minute) {
                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, minute);
                            // Seconds are zeroed so the stored value ends in ":00", e.g.
                            // "2015-03-07 14:05:00".
                            calendar.set(Calendar.SECOND, 0);
                            // A fixed locale keeps the text in the exact server format that
                            // createEvent compares as a string.
                            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(calendar.getTime());
                            // The tag holds the server value and the text only the localized
                            // display, so createEvent reads the tag.
                            field.setTag(date);
                            ((TextView) field).setText(MelralorDate.getDateTime(getActivity(), date));
                        }
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity())).show();
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_event, menu);
        // Only the send item remains on this screen.
        menu.removeItem(R.id.menu_event_new);
        menu.removeItem(R.id.menu_event_add);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_event_send) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the form's window token, so it works whichever field has focus.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            createEvent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void createEvent() {
        // Both texts are trimmed, so a name made only of spaces counts as empty.
        String name = mEventName.getText().toString().trim();
        String description = mEventDescription.getText().toString().trim();
        String dateStart = (String) mDateStart.getTag();
        String dateEnd = (String) mDateEnd.getTag();

        // Only the first failing check is shown, in this order: empty name, then a missing date,
        // then an end that is not after the start.
        if (name.length() <= 0) {
            showAlert(getString(R.string.event_error_empty_name));
        } else if (dateStart == null || dateEnd == null) {
            showAlert(getString(R.string.event_error_empty_dates));
        } else if (dateEnd.compareTo(dateStart) <= 0) {
            // The server format sorts as text in time order.
            showAlert(getString(R.string.event_error_dates_order));
        } else {
            // The form's values are added on top of the user and course values under keys of their
            // own.
            HashMap<String, Object> params = getParameters();
            params.put("name", name);
            params.put("description", description);
            params.put("dateStart", dateStart);
            params.put("dateEnd", dateEnd);

            EventTask task = new EventTask(getActivity());
            task.setFragment(this);
            // The type picks only the action; both branches send the same params to the event
            // module's "new" mashup.
            if ("TYPE_NEW".equals(type)) {
                task.executeTask("ACTION_NEW_EVENT_DASH", ModulesModel.getInstance().getMashupName("event", "new"), params);
            } else {
                task.executeTask("ACTION_NEW_EVENT_COURSE", ModulesModel.getInstance().getMashupName("event", "new"), params);
            }
        }
    }

    public void showAlert(String msg) {
        alert.setMessage(msg);
        // Each call builds and shows a new dialog from the shared builder.
        alert.show();
    }

    /**
     * The same user and course values as the event list request.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<>();

        // Reads the package-named preferences; a missing value is sent as null, except userToken,
        // which has a fixed default.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        params.put("userId", sharedPreferences.getString("userId", null));
        params.put("userNC", sharedPreferences.getString("userNC", null));
        params.put("roleId", sharedPreferences.getString("profile", null));
        // userData is stored as JSON text and sent as an object; missing or unreadable text gives
        // null.
        params.put("userData", JsonParser.createJSONObject(sharedPreferences.getString("userData", null)));
        params.put("userToken", sharedPreferences.getString("userToken", "NOMOODLE"));

        // Without a course, only the user values are sent.
        if (courseSelected != null) {
            String courseVoClass = ModulesModel.getInstance().getClass("course", "vo");
            // The getter may return a JSONObject or JSON text; either way the result is a
            // JSONObject, or null.
            JSONObject courseData = ReflectionMelralor.getJsonObjectField(courseVoClass, courseSelected, "getCourseData");

            params.put("SOURCE", ReflectionMelralor.getStringField(courseVoClass, courseSelected, "getTypeId"));
            params.put("courseIdLMS", ReflectionMelralor.getStringField(courseVoClass, courseSelected, "getCourseIdLMS"));
            params.put("courseData", courseData);
            params.put("courseId", ReflectionMelralor.getStringField(courseVoClass, courseSelected, "getCourseId"));
            params.put("courseNC", ReflectionMelralor.getStringField(courseVoClass, courseSelected, "getCourseNC"));
        }
        return params;
    }
}
