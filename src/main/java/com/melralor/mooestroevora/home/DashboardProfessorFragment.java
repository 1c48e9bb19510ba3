/*
 * Builds the professor dashboard screen. It inflates a grid of icon buttons, shows the stored user
 * name, and wires each button to a listener that either opens a feature screen or starts a
 * background task. Most screens are opened with an explicit Intent, while messages and events are
 * found at run time through ModulesModel and launched by reflection. Notification badges are kept
 * in a key-to-TextView map, which NotificationCore repaints when the view is created, on every
 * resume and whenever the shared observable reports a notification change. On each resume a
 * background image is chosen, and it changes only after a stored interval has passed.
 */
package com.melralor.mooestroevora.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.ModulesModel;
import com.melralor.appcore.notification.NotificationActivity;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.ReflectionMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.announcement.AnnouncementActivity1;
import com.melralor.mooestroevora.announcement.AnnouncementConstants;
import com.melralor.mooestroevora.course.CourseActivity;
import com.melralor.mooestroevora.help.HelpActivity;
import com.melralor.mooestroevora.news.NewsActivity;
import com.melralor.mooestroevora.profile.ProfileTask;
import com.melralor.mooestroevora.profile.model.ProfileModel;
import com.melralor.mooestroevora.projects.ProjectsActivity;
import com.melralor.mooestroevora.schedule.ScheduleActivity;
import com.melralor.mooestroevora.schedule.ScheduleConstants;
import com.melralor.mooestroevora.settings.SettingsActivity;
import com.melralor.mooestroevora.social.SocialActivity;
import com.melralor.mooestroevora.support.SupportActivity;
import com.melralor.mooestroevora.ubike.UbikeTask;

import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

public class DashboardProfessorFragment extends FragmentMelralor implements Observer {

    /**
     * Indeterminate progress dialog built in onCreateView and handed to the profile and ubike
     * tasks when their buttons are clicked; those listeners read it only at click time, so it is
     * already built by then.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Copied into the base class's screenName field in onCreate.
     */
    private static final String SCREEN_NAME = "DASHBOARD";

    /**
     * Maps short badge keys ("msg", "crs", "ann", "gnr", "evt", "ubk") to their badge TextViews.
     * The whole map is passed to NotificationCore.highlightingIcon each time badges are repainted.
     */
    private HashMap<String, TextView> resourcesToPaint = new HashMap<String, TextView>();

    /**
     * Scroll view whose background drawable changeBackground replaces on each resume.
     */
    private ScrollView mBackground;

    /**
     * Alert builder set up in onCreateView with a single OK button.
     */
    AlertDialog.Builder alert;

    private View.OnClickListener loadProjects = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Projects gets the dashboard key as a plain string extra, not wrapped in a content
            // map.
            Intent i = new Intent(getActivity(), ProjectsActivity.class);
            i.putExtra("com.melralor.key", "com.melralor.dashProfessor");
            startActivity(i);
        }
    };

    private View.OnClickListener loadMessages = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The activity class is looked up by module name ("message", "activity") at run time,
            // so this screen needs no compile-time class reference. The extras map is passed to
            // ReflectionMelralor, which launches it.
            String activityClassPath = ModulesModel.getInstance().getClass("message", "activity");
            HashMap<String, Object> content = new HashMap<>();
            content.put("com.melralor.type", "TYPE_DASH");
            content.put("com.melralor.key", "com.melralor.dashProfessor");
            ReflectionMelralor.startActivity(getActivity(), activityClassPath, content);
        }
    };

    private View.OnClickListener loadAnnouncement = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), AnnouncementActivity1.class);
            // The extras are stored as one Serializable HashMap under "com.melralor.content",
            // unlike projects or news, where the key is a direct extra. Only this launch sets the
            // tabs flag to true.
            HashMap content = new HashMap<>();
            content.put("com.melralor.type", AnnouncementConstants.TYPE.DASH);
            content.put("com.melralor.key", "com.melralor.dashProfessor");
            content.put("com.melralor.tabs", true);
            i.putExtra("com.melralor.content", content);
            startActivity(i);
        }
    };

    private View.OnClickListener loadUbike = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Instead of opening a screen, this runs a UbikeTask with the shared progress dialog
            // and forces a refresh on every click. The fragment itself is passed to the task.
            UbikeTask task = new UbikeTask(getActivity());
            task.setmProgressDialog(mProgressDialog);
            task.setKey("com.melralor.dashStudent");

            SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            HashMap<String, Object> mapAuth = new HashMap<>();
            // userId comes from the private preferences file named after the package; if none is
            // stored, null is sent.
            mapAuth.put("userId", preferences.getString("userId", null));
            task.setForceToRefresh(true);
            task.setFragment(DashboardProfessorFragment.this);
            task.executeTask("UBIKE_GETINFO_CONSTANT", "ubikeGetInfo", mapAuth);
        }
    };

    private View.OnClickListener loadCourses = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Courses receives its type and key wrapped in a content map under
            // "com.melralor.content", with type "TYPE_DASH".
            Intent i = new Intent(getActivity(), CourseActivity.class);
            HashMap<String, Object> content = new HashMap<>();
            content.put("com.melralor.type", "TYPE_DASH");
            content.put("com.melralor.key", "com.melralor.dashProfessor");
            i.putExtra("com.melralor.content", content);
            startActivity(i);

        }
    };

    private View.OnClickListener loadSchedule = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Schedule takes the key and type as two separate extras rather than as a content map.
            Intent i = new Intent(getActivity(), ScheduleActivity.class);
            i.putExtra("com.melralor.key", "com.melralor.dashProfessor");
            i.putExtra("com.melralor.type", ScheduleConstants.TYPE.DASH);
            startActivity(i);
        }
    };

    private View.OnClickListener loadEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same reflective launch as messages, resolved from the "event" module.
            String activityClassPath = ModulesModel.getInstance().getClass("event", "activity");
            HashMap<String, Object> content = new HashMap<>();
            content.put("com.melralor.type", "TYPE_DASH");
            content.put("com.melralor.key", "com.melralor.dashProfessor");
            ReflectionMelralor.startActivity(getActivity(), activityClassPath, content);
        }
    };

    private View.OnClickListener loadNews = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), NewsActivity.class);
            i.putExtra("com.melralor.key", "com.melralor.dashProfessor");
            startActivity(i);
        }
    };

    private View.OnClickListener loadSupport = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), SupportActivity.class);
            i.putExtra("com.melralor.key", "com.melralor.dashProfessor");
            startActivity(i);
        }
    };

    private View.OnClickListener loadNotifications = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Notifications receive an empty content map and no dashboard key.
            Intent i = new Intent(getActivity(), NotificationActivity.class);
            HashMap<String, Object> content = new HashMap<String, Object>();
            i.putExtra("com.melralor.content", content);
            startActivity(i);
        }
    };

    private View.OnClickListener loadSocial = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), SocialActivity.class);
            i.putExtra("com.melralor.key", "com.melralor.dashProfessor");
            startActivity(i);
        }
    };

    private View.OnClickListener loadSettings = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Settings is started for a result with request code 100, so any reply comes back
            // through onActivityResult with that code.
            Intent i = new Intent(getActivity(), SettingsActivity.class);
            startActivityForResult(i, 100);
        }
    };

    private View.OnClickListener loadHelp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), HelpActivity.class);
            i.putExtra("com.melralor.key", "com.melralor.dashProfessor");
            startActivity(i);
        }
    };

    private View.OnClickListener loadProfile = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Requests the public profile for this dashboard key through ProfileTask, passing
            // values read from the stored preferences.
            ProfileTask task = new ProfileTask(getActivity());
            task.setmProgressDialog(mProgressDialog);
            task.setKey("com.melralor.dashProfessor");

            SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

            HashMap<String, Object> mapAuth = new HashMap<>();
            mapAuth.put("userId", preferences.getString("userId", null));
            mapAuth.put("roleId", preferences.getString("profile", null));
            mapAuth.put("userData", preferences.getString("userData", null));
            // A missing token falls back to the fixed string "NOMOODLE"; every other missing value
            // is sent as null.
            mapAuth.put("userToken", preferences.getString("userToken", "NOMOODLE"));
            mapAuth.put("userNC", preferences.getString("userNC", null));
            mapAuth.put("typeProfile", "PUBLIC");

            mapAuth.put("lang", "pt");
            // A refresh is forced only when ProfileModel holds no profile for this key. The first
            // tap therefore forces a refresh, and later taps may reuse the cached profile.
            if (ProfileModel.getInstance().getProfile("com.melralor.dashProfessor") == null) {
                task.setForceToRefresh(true);
            } else {
                task.setForceToRefresh(false);
            }
            task.executeTask("getProfile", "profileGetProfileClient", mapAuth);
        }
    };


    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dims the icon to half opacity while it is pressed and restores full opacity on
            // release or cancel.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5f);
            }else if ((event.getAction() == MotionEvent.ACTION_UP) ||
                    (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                v.setAlpha(1f);
            }
            // Returning false leaves the event unconsumed, so the view's click listener still
            // receives the tap.
            return false;
        }
    };

    private View.OnClickListener loadToast = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows the "not available" string as a short toast.
            String msg = getString(R.string.notavailable);
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated without attaching (false) because the fragment manager adds the
        // returned view to the container itself.
        View view = inflater.inflate(R.layout.dashboard_professor_view_normal_p_style1, container, false);

        //Remove the line separator gray from toolbar
        getActivity().getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();

        // The shown name comes from the private preferences file and defaults to an empty string
        // when none is stored.
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        ((TextView) view.findViewById(R.id.dash_name)).setText(preferences.getString("name", ""));

        // Registered here and removed in onDetach; while registered, update() repaints the badges.
        NotificationCore.getObservableObject().addObserver(this);

        //Resources to paint
        resourcesToPaint.put("msg", (TextView) view.findViewById(R.id.dash_badge_msg));
        resourcesToPaint.put("crs", (TextView) view.findViewById(R.id.dash_badge_course));
        resourcesToPaint.put("ann", (TextView) view.findViewById(R.id.dash_badge_ann));
        resourcesToPaint.put("gnr", (TextView) view.findViewById(R.id.dash_badge_notif));
        resourcesToPaint.put("evt", (TextView) view.findViewById(R.id.dash_badge_events));
        resourcesToPaint.put("ubk", (TextView) view.findViewById(R.id.dash_badge_ubike));

        //highlighting the news when it's on dashboard
        NotificationCore.highlightingIcon(resourcesToPaint);

        //Create
        ImageView messages_button       = (ImageView) view.findViewById(R.id.dash_msg_btn);
        ImageView announce_button       = (ImageView) view.findViewById(R.id.dash_ann_btn);
        ImageView courses_button        = (ImageView) view.findViewById(R.id.dash_course_btn);
        ImageView schedule_button       = (ImageView) view.findViewById(R.id.dash_schedule_btn);
        ImageView events_button         = (ImageView) view.findViewById(R.id.dash_events_btn);
        ImageView news_button           = (ImageView) view.findViewById(R.id.dash_news_btn);
        ImageView notifications_button  = (ImageView) view.findViewById(R.id.dash_notif_btn);
        ImageView social_button         = (ImageView) view.findViewById(R.id.dash_social_btn);
        ImageView settings_button       = (ImageView) view.findViewById(R.id.dash_settings_btn);
        ImageView projects_button       = (ImageView) view.findViewById(R.id.dash_project_btn);
        ImageView support_button        = (ImageView) view.findViewById(R.id.dash_support_btn);
        ImageView help_button           = (ImageView) view.findViewById(R.id.dash_help_btn);
        ImageView ubike_button          = (ImageView) view.findViewById(R.id.dash_ubike_btn);

        // The name block, not an icon, opens the profile.
        LinearLayout names = (LinearLayout) view.findViewById(R.id.names);
        //listeners
        names.setOnClickListener(loadProfile);
        messages_button.setOnClickListener(loadMessages);
        announce_button.setOnClickListener(loadAnnouncement);
        courses_button.setOnClickListener(loadCourses);
        schedule_button.setOnClickListener(loadSchedule);
        news_button.setOnClickListener(loadNews);
        notifications_button.setOnClickListener(loadNotifications);

        social_button.setOnClickListener(loadSocial);
        settings_button.setOnClickListener(loadSettings);
        events_button.setOnClickListener(loadEvent);
        support_button.setOnClickListener(loadSupport);
        projects_button.setOnClickListener(loadProjects);
        help_button.setOnClickListener(loadHelp);
        ubike_button.setOnClickListener(loadUbike);

        // The press-dimming touch listener is attached only when Constants.API is above 10. The
        // click listeners above are attached either way.
        if (Constants.API > 10) {
            messages_button.setOnTouchListener(onTouch);
            announce_button.setOnTouchListener(onTouch);
            courses_button.setOnTouchListener(onTouch);
            schedule_button.setOnTouchListener(onTouch);
            news_button.setOnTouchListener(onTouch);
            notifications_button.setOnTouchListener(onTouch);
            social_button.setOnTouchListener(onTouch);
            settings_button.setOnTouchListener(onTouch);
            events_button.setOnTouchListener(onTouch);
            projects_button.setOnTouchListener(onTouch);
            support_button.setOnTouchListener(onTouch);
            help_button.setOnTouchListener(onTouch);
        }

        // background img random
        mBackground = (ScrollView) view.findViewById(R.id.dashbg);

        String loading = getString(R.string.loading);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(loading);
        mProgressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss the dialog by pressing back while a task
        // shows it.
        mProgressDialog.setCancelable(false);

        mBackground = (ScrollView) view.findViewById(R.id.dashbg);


        String ok = getString(R.string.ok);
        alert = new AlertDialog.Builder(getActivity());
        // A null listener means tapping OK only dismisses the dialog.
        alert.setPositiveButton(ok, null);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // screenName is set before super.onCreate so that it already holds "DASHBOARD" when the
        // base class's onCreate runs.
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only the "com.melralor.notification" payload triggers a repaint; any other payload is
        // ignored.
        if ("com.melralor.notification".equals(data.toString())) {
            NotificationCore.highlightingIcon(resourcesToPaint);
        }
    }

    @Override
    public void onResume() {
        // Badges are repainted on every resume, so changes made while another screen was in front
        // show up on return.
        super.onResume();
        //highlighting
        NotificationCore.highlightingIcon(resourcesToPaint);

        //changing background
        changeBackground();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistered on detach so the observable stops calling update() on this fragment.
        NotificationCore.getObservableObject().deleteObserver(this);
    }

    //Methods
    private void changeBackground() {
        // Candidate backgrounds. The saved "backgroundPosition" indexes this array, so reordering
        // or shrinking it changes which image a stored index selects, or makes the index fall
        // outside the array.
        int[] backgroundsResources = {
                R.drawable.myue1,
                R.drawable.myue2,
                R.drawable.myue3,
                R.drawable.myue4,
                R.drawable.myue5,
                R.drawable.myue6,
                R.drawable.myue7,
                R.drawable.myue8
        };

        // picks a new random background once the configured interval has passed
        int size = backgroundsResources.length;
        int low = 0;
        int high = size;
        int selected;
        int selectedOld = 0;

        Random r = new Random();

        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        // Date(0) is the epoch, so when no "dateBackground" is stored the default is 0. timedif
        // then equals the current time in milliseconds, which exceeds any smaller interval and
        // picks a new image on first run.
        long dateToVerify = new Date(0).getTime();
        long todayTime = new Date().getTime();

        Long timedif = todayTime - preferences.getLong("dateBackground", dateToVerify);
        // Index chosen last time, or 0 when none is stored.
        selectedOld = preferences.getInt("backgroundPosition", 0);

        // Example: if dateBackground was saved at time T and the time now is T + d, a new image is
        // drawn only when d is greater than the stored "secondsToChangeBackground" value, or the
        // default constant. Otherwise the previous index is kept.
        if (timedif > preferences.getLong("secondsToChangeBackground", Constants.DEFAULT_SECONDS_TO_CHANGE_BACKGROUND)) {
            // With low 0 and high 8, nextInt(8) + 0 gives 0 to 7, covering every valid index. The
            // new pick may equal the old one.
            selected = r.nextInt(high-low) + low;

            SharedPreferences.Editor editor = preferences.edit();
            // The time and the index are saved together, and commit() writes them synchronously,
            // so the next resume measures the interval from this moment.
            editor.putLong("dateBackground", new Date().getTime());
            editor.putInt("backgroundPosition", selected);
            editor.commit();
        } else {
            selected = selectedOld;
        }
        // Applied on every resume, whether the index is new or reused.
        mBackground.setBackgroundResource(backgroundsResources[selected]);
    }

}
