/*
 * Builds the student home dashboard. onCreateView inflates the layout, hides the action bar and
 * shows the stored user name. It also registers the fragment with the shared NotificationCore
 * observable and wires each tile to a listener that opens a module screen or starts a server task.
 * Badge views are kept in resourcesToPaint and repainted on creation, on every onResume and
 * whenever the observable reports a notification change. onResume also swaps the scroll view's
 * background image once a stored interval has passed. The observer registration is undone in
 * onDetach.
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
import com.melralor.mooestroevora.document.DocumentActivity;
import com.melralor.mooestroevora.finance.FinanceActivity;
import com.melralor.mooestroevora.help.HelpActivity;
import com.melralor.mooestroevora.historicalcourse.HistoricalCourseActivity;
import com.melralor.mooestroevora.news.NewsActivity;
import com.melralor.mooestroevora.profile.ProfileTask;
import com.melralor.mooestroevora.profile.model.ProfileModel;
import com.melralor.mooestroevora.schedule.ScheduleActivity;
import com.melralor.mooestroevora.schedule.ScheduleConstants;
import com.melralor.mooestroevora.settings.SettingsActivity;
import com.melralor.mooestroevora.social.SocialActivity;
import com.melralor.mooestroevora.ubike.UbikeTask;

import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

public class DashboardStudentFragment extends FragmentMelralor implements Observer {

    /**
     * Badge views keyed by short module codes ("msg", "crs", "ann", "gnr", "evt", "ubk"); the same
     * map is handed to NotificationCore.highlightingIcon every time the badges are refreshed.
     */
    private HashMap< String, TextView > resourcesToPaint = new HashMap< String, TextView >();
    /**
     * One shared dialog, built in onCreateView and passed to the profile and ubike tasks, so those
     * tasks only work after the view exists.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Dialog builder with only an OK button configured; nothing in this fragment shows it.
     */
    AlertDialog.Builder alert;
    /**
     * Scroll view whose background changeBackground replaces; it is null until onCreateView has
     * run.
     */
    private ScrollView mBackground;

    /**
     * Copied into screenName in onCreate before the superclass runs.
     */
    private static final String SCREEN_NAME = "DASHBOARD";

    /**
     * Wires every tile to its listener before returning the view. It also builds the progress
     * dialog and alert builder, which later listener calls need.
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        ImageView btn_msg;
        ImageView btn_ann;
        ImageView btn_course;
        ImageView btn_doc;
        ImageView btn_schedule;
        ImageView btn_historical_course;
        ImageView btn_news;
        ImageView btn_notif;
        ImageView btn_social;
        ImageView btn_settings;
        ImageView btn_help;
        ImageView btn_events;
        ImageView btn_finance;
        ImageView btn_ubike;

        View view = inflater.inflate(R.layout.dashboard_student_view_normal_p_style1, container,
                false);

        // The separator and action bar belong to the host activity, so hiding them here affects
        // the whole screen while this fragment is shown.
        getActivity ().getWindow ().getDecorView ().findViewById (R.id.main_separator).setVisibility(View.GONE);
        ( (AppCompatActivity) getActivity ()).getSupportActionBar ().hide ();

        // Preferences file named after the package, the same file the other home classes read and
        // write.
        SharedPreferences preferences = getActivity ().getSharedPreferences (
                getActivity ().getPackageName (), Context.MODE_PRIVATE);

        TextView dash_name = (TextView) view.findViewById (R.id.dash_name);
        dash_name.setText (preferences.getString ("name", ""));

        // java.util.Observable ignores an observer that is already registered, so a recreated view
        // does not add this fragment twice. onDetach removes it.
        NotificationCore.getObservableObject ().addObserver (this);

        // Each key must stay paired with its badge view, because the same map is the only thing
        // passed to highlightingIcon.
        resourcesToPaint.put ("msg", (TextView) view.findViewById (R.id.dash_badge_msg));
        resourcesToPaint.put ("crs", (TextView) view.findViewById (R.id.dash_badge_course));
        resourcesToPaint.put ("ann", (TextView) view.findViewById (R.id.dash_badge_ann));
        resourcesToPaint.put ("gnr", (TextView) view.findViewById (R.id.dash_badge_notif));
        resourcesToPaint.put ("evt", (TextView) view.findViewById (R.id.dash_badge_events));
        resourcesToPaint.put ("ubk", (TextView) view.findViewById (R.id.dash_badge_ubike));

        NotificationCore.highlightingIcon (resourcesToPaint);

        btn_msg = (ImageView) view.findViewById (R.id.dash_msg_btn);
        btn_ann = (ImageView) view.findViewById (R.id.dash_ann_btn);
        btn_course = (ImageView) view.findViewById (R.id.dash_course_btn);
        btn_doc = (ImageView) view.findViewById (R.id.dash_doc_btn);
        btn_schedule = (ImageView) view.findViewById (R.id.dash_schedule_btn);
        btn_finance = (ImageView) view.findViewById (R.id.dash_historical_btn);
        btn_historical_course = (ImageView) view.findViewById (R.id.dash_historical_course_btn);
        btn_events = (ImageView) view.findViewById (R.id.dash_events_btn);
        btn_news = (ImageView) view.findViewById (R.id.dash_news_btn);
        btn_notif = (ImageView) view.findViewById (R.id.dash_notif_btn);
        btn_social = (ImageView) view.findViewById (R.id.dash_social_btn);
        btn_settings = (ImageView) view.findViewById (R.id.dash_settings_btn);
        btn_help = (ImageView) view.findViewById (R.id.dash_help_btn);
        btn_ubike = (ImageView) view.findViewById (R.id.dash_ubike_btn);
        LinearLayout names = (LinearLayout) view.findViewById (R.id.names);

        // Tapping the name area opens the profile through loadProfile rather than starting an
        // activity directly.
        names.setOnClickListener (this.loadProfile);
        btn_msg.setOnClickListener (this.loadMessages);
        btn_ann.setOnClickListener (this.loadAnnouncement);
        btn_course.setOnClickListener (this.loadCourses);
        btn_doc.setOnClickListener (this.loadDocuments);
        btn_schedule.setOnClickListener (this.loadSchedule);
        btn_finance.setOnClickListener (this.loadFinance);
        btn_news.setOnClickListener (this.loadNews);
        btn_notif.setOnClickListener (this.loadNotifications);
        btn_social.setOnClickListener (this.loadSocial);
        btn_settings.setOnClickListener (this.loadSettings);
        btn_historical_course.setOnClickListener (this.loadHistorical);
        btn_events.setOnClickListener (this.loadEvent);
        btn_help.setOnClickListener (this.loadHelp);
        btn_ubike.setOnClickListener (this.loadUbike);

        // View.setAlpha needs API level 11, so the press-dim touch listener is attached only above
        // API 10. Older devices get click handling without the visual feedback.
        if (Constants.API > 10) {
            btn_msg.setOnTouchListener (onTouch);
            btn_ann.setOnTouchListener (onTouch);
            btn_course.setOnTouchListener (onTouch);
            btn_doc.setOnTouchListener (onTouch);
            btn_schedule.setOnTouchListener (onTouch);
            btn_finance.setOnTouchListener (onTouch);
            btn_news.setOnTouchListener (onTouch);
            btn_notif.setOnTouchListener (onTouch);
            btn_social.setOnTouchListener (onTouch);
            btn_settings.setOnTouchListener (onTouch);
            btn_historical_course.setOnTouchListener (onTouch);
            btn_events.setOnTouchListener (onTouch);
            names.setOnTouchListener (onTouch);
            btn_help.setOnTouchListener (onTouch);
        }

        // The dialog cannot be cancelled by the user, so the task that shows it is the only thing
        // that can close it.
        String progress = this.getString(R.string.loading);

        this.mProgressDialog = new ProgressDialog (this.getActivity ());
        this.mProgressDialog.setMessage (progress);
        this.mProgressDialog.setIndeterminate (true);
        this.mProgressDialog.setCancelable (false);

        this.mBackground = (ScrollView) view.findViewById (R.id.dashbg);
        final String ok = this.getString (R.string.ok);

        this.alert = new AlertDialog.Builder (this.getActivity ());
        this.alert.setPositiveButton (ok, null);

        return view;
    }

    /**
     * Fetches ubike information for the stored user through UbikeTask. It always forces a refresh
     * and passes this fragment so the task can report back to it.
     */
    private View.OnClickListener loadUbike = new View.OnClickListener () {
        public void onClick (View v) {
            UbikeTask task = new UbikeTask (getActivity ());
            task.setmProgressDialog (mProgressDialog);
            task.setKey ("com.melralor.dashStudent");
            SharedPreferences preferences = getActivity ().getSharedPreferences (
                    getActivity ().getPackageName (), Context.MODE_PRIVATE);

            HashMap< String, Object > params = new HashMap< String, Object >();

            // If no "userId" was ever stored, null is sent as the parameter value.
            String userId = preferences.getString ("userId", null);

            params.put ("userId", userId);

            task.setForceToRefresh (true);
            task.setFragment (DashboardStudentFragment.this);
            task.executeTask ("UBIKE_GETINFO_CONSTANT", "ubikeGetInfo", params);
        }
    };

    /**
     * Resolves the message module's activity class by name through ModulesModel and launches it by
     * reflection. The content map rides along with the dashboard type and key.
     */
    private View.OnClickListener loadMessages = new View.OnClickListener () {
        public void onClick (View v) {

            String reflectionClass = ModulesModel.getInstance().getClass("message", "activity");
            HashMap< String, Object > content = new HashMap< String, Object >();
            content.put ("com.melralor.type", "TYPE_DASH");
            content.put ("com.melralor.key", "com.melralor.dashStudent");
            ReflectionMelralor.startActivity (getActivity (), reflectionClass, content);
        }
    };

    /**
     * Unlike the other launchers, this one also sets the "com.melralor.tabs" flag to true in the
     * content map.
     */
    private View.OnClickListener loadAnnouncement = new View.OnClickListener () {
        public void onClick (View v) {
            Intent intent = new Intent (getActivity (), AnnouncementActivity1.class);
            HashMap< String, Object > content = new HashMap< String, Object >();
            content.put ("com.melralor.type", AnnouncementConstants.TYPE.DASH);
            content.put ("com.melralor.key", "com.melralor.dashStudent");
            content.put ("com.melralor.tabs", true);
            intent.putExtra ("com.melralor.content", content);
            startActivity (intent);
        }
    };

    private View.OnClickListener loadCourses = new View.OnClickListener () {
        public void onClick (View v) {
            Intent intent = new Intent (getActivity (), CourseActivity.class);
            HashMap< String, Object > content = new HashMap< String, Object >();
            content.put ("com.melralor.type", "TYPE_DASH");
            content.put ("com.melralor.key", "com.melralor.dashStudent");
            intent.putExtra ("com.melralor.content", content);
            startActivity (intent);
        }
    };

    private View.OnClickListener loadDocuments = new View.OnClickListener () {
        public void onClick (View v) {
            Intent i = new Intent (getActivity (), DocumentActivity.class);
            i.putExtra ("com.melralor.key", "com.melralor.dashStudent");
            startActivity (i);
        }
    };

    private View.OnClickListener loadSchedule = new View.OnClickListener () {
        public void onClick (View v) {
            Intent i = new Intent (getActivity (), ScheduleActivity.class);
            i.putExtra ("com.melralor.key", "com.melralor.dashStudent");
            i.putExtra ("com.melralor.type", ScheduleConstants.TYPE.DASH);
            startActivity (i);
        }
    };

    private View.OnClickListener loadHistorical = new View.OnClickListener () {
        public void onClick (View v) {
            Intent i = new Intent (getActivity (), HistoricalCourseActivity.class);
            i.putExtra ("com.melralor.key", "com.melralor.dashStudent");
            startActivity (i);
        }
    };

    private View.OnClickListener loadFinance = new View.OnClickListener () {
        public void onClick (View v) {
            Intent i = new Intent (getActivity (), FinanceActivity.class);
            i.putExtra ("com.melralor.key", "com.melralor.dashStudent");
            startActivity (i);
        }
    };

    private View.OnClickListener loadEvent = new View.OnClickListener () {
        public void onClick (View v) {
            String reflectionClass = ModulesModel.getInstance().getClass("event", "activity");
            HashMap< String, Object > content = new HashMap< String, Object >();
            content.put ("com.melralor.type", "TYPE_DASH");
            content.put ("com.melralor.key", "com.melralor.dashStudent");
            ReflectionMelralor.startActivity (getActivity (), reflectionClass, content);
        }
    };

    private View.OnClickListener loadNews = new View.OnClickListener () {
        public void onClick (View v) {
            Intent i = new Intent (getActivity (), NewsActivity.class);
            i.putExtra ("com.melralor.key", "com.melralor.dashStudent");
            startActivity (i);
        }
    };

    /**
     * Sends an empty content map, so the notification screen gets no dashboard key or type.
     */
    private View.OnClickListener loadNotifications = new View.OnClickListener () {
        public void onClick (View v) {
            Intent i = new Intent (getActivity (), NotificationActivity.class);

            HashMap< String, Object > content = new HashMap< String, Object >();
            i.putExtra ("com.melralor.content", content);
            startActivity (i);
        }
    };

    private View.OnClickListener loadSocial = new View.OnClickListener () {
        public void onClick (View v) {
            Intent i = new Intent (getActivity (), SocialActivity.class);
            i.putExtra ("com.melralor.key", "com.melralor.dashStudent");
            startActivity (i);
        }
    };

    /**
     * Starts settings for a result with request code 100. HomeActivity restarts the app only when
     * the result code, not the request code, equals 100.
     */
    private View.OnClickListener loadSettings = new View.OnClickListener () {
        public void onClick (View v) {

            Intent i = new Intent (getActivity (), SettingsActivity.class);
            startActivityForResult (i, 100);
        }
    };

    private View.OnClickListener loadHelp = new View.OnClickListener () {
        public void onClick (View v) {
            Intent i = new Intent (getActivity (), HelpActivity.class);
            i.putExtra ("com.melralor.key", "com.melralor.dashStudent");
            startActivity (i);
        }
    };

    /**
     * Builds the profile request from stored user fields and runs ProfileTask. The cache lookup
     * below decides whether the task is forced to hit the server.
     */
    private View.OnClickListener loadProfile = new View.OnClickListener () {

        public void onClick (View v) {

            ProfileTask task = new ProfileTask (getActivity ());
            task.setmProgressDialog (mProgressDialog);
            task.setKey ("com.melralor.dashProfessor");
            SharedPreferences preferences = getActivity ().getSharedPreferences (
                    getActivity ().getPackageName (), Context.MODE_PRIVATE);

            String userId = preferences.getString ("userId", null);
            String profile = preferences.getString ("profile", null);
            String userData = preferences.getString ("userData", null);
            // Defaults to "NOMOODLE" when no token is stored. The other fields default to null.
            String userToken = preferences.getString ("userToken", "NOMOODLE");
            String userNC = preferences.getString ("userNC", null);
            // Type and language are fixed: the request always asks for the public profile in "pt".
            String typeProfile = "PUBLIC";
            String lang = "pt";

            HashMap< String, Object > params = new HashMap< String, Object >();
            params.put ("userId", userId);
            params.put ("roleId", profile);
            params.put ("userData", userData);
            params.put ("userToken", userToken);
            params.put ("userNC", userNC);
            params.put ("typeProfile", typeProfile);
            params.put ("lang", lang);

            ProfileModel profileModel = ProfileModel.getInstance ();

            // The cache lookup uses the same key passed to setKey above, so the forced-refresh
            // decision and the task read the same entry.
            Object profileBundle = profileModel.getProfile ("com.melralor.dashProfessor");

            // Only refresh from the server when no cached profile exists
            if (profileBundle == null) {
                task.setForceToRefresh (true);
            } else {
                task.setForceToRefresh (false);
            }

            task.executeTask ("getProfile", "profileGetProfileClient", params);
        }
    };

    /**
     * Shows the "not available" toast for a tile that has no screen; none of the views in
     * onCreateView is given this listener.
     */
    private View.OnClickListener loadToast = new View.OnClickListener () {
        public void onClick (View v) {

            String message = getString (R.string.notavailable);

            Toast.makeText (getActivity (), message, Toast.LENGTH_SHORT).show ();
        }
    };

    /**
     * Dims a view to half opacity on press and restores it on release or cancel.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener () {
        @Override
        public boolean onTouch (View v, MotionEvent event) {

            if (event.getAction () == MotionEvent.ACTION_DOWN) {
                v.setAlpha (0.5f);
            } else if (event.getAction () == MotionEvent.ACTION_UP
                    || event.getAction () == MotionEvent.ACTION_CANCEL) {
                v.setAlpha (1f);
            }
            // Returning false leaves the event unconsumed, so the click listener on the same view
            // still fires.
            return false;
        }
    };

    /**
     * screenName is set before super.onCreate, so the superclass already sees "DASHBOARD" when it
     * runs.
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        this.screenName = SCREEN_NAME;
        super.onCreate (savedInstanceState);
    }

    /**
     * Repaints the badges only when the notified object's string form is
     * "com.melralor.notification"; other notifications are ignored.
     */
    @Override
    public void update (Observable observable, Object object) {
        if ("com.melralor.notification".equals (object.toString ())) {
            NotificationCore.highlightingIcon (resourcesToPaint);
        }
    }

    /**
     * Repaints the badges on every return to the screen, then re-evaluates the background
     * rotation.
     */
    @Override
    public void onResume () {

        super.onResume ();
        NotificationCore.highlightingIcon (this.resourcesToPaint);
        changeBackground ();
    }

    /**
     * Unregisters from the shared observable, so a detached fragment no longer receives badge
     * updates.
     */
    @Override
    public void onDetach () {
        super.onDetach ();
        NotificationCore.getObservableObject ().deleteObserver (this);
    }

    /**
     * Rotates the dashboard background among eight drawables. A new random image is chosen and
     * saved only once enough time has passed since the last change; otherwise the saved position
     * is reused.
     */
    private void changeBackground () {

        final int[] backgrounds = {
                R.drawable.myue1, R.drawable.myue2, R.drawable.myue3, R.drawable.myue4,
                R.drawable.myue5, R.drawable.myue6, R.drawable.myue7, R.drawable.myue8
        };

        int numBackgrounds = backgrounds.length;

        SharedPreferences preferences = this.getActivity ().getSharedPreferences (
                this.getActivity ().getPackageName (), Context.MODE_PRIVATE);

        // With no saved date the default is the epoch, so the elapsed time equals the whole
        // current time in milliseconds. The first call then picks a new image unless the threshold
        // is larger still.
        long lastDateBackground = preferences.getLong ("dateBackground",
                new Date (0).getTime ());

        Date now = new Date ();

        // Elapsed time is measured in milliseconds, since both operands come from Date.getTime.
        long currentTimeWithoutChangesInBackground = (now.getTime () - lastDateBackground);
        int position = preferences.getInt ("backgroundPosition", 0);
        long secondsToChangeBackground = preferences.getLong ("secondsToChangeBackground",
                Constants.DEFAULT_SECONDS_TO_CHANGE_BACKGROUND);

        // The stored "secondsToChangeBackground" value is compared directly with that millisecond
        // difference.
        if (currentTimeWithoutChangesInBackground > secondsToChangeBackground) {
            Random rand = new Random ();

            // nextInt(8) yields 0 to 7, which are always valid indices into backgrounds.
            position = rand.nextInt (numBackgrounds);

            SharedPreferences.Editor editor = preferences.edit ();
            editor.putLong ("dateBackground", now.getTime ());
            editor.putInt ("backgroundPosition", position);
            // commit writes synchronously, so the saved date and position are on disk before the
            // image is applied.
            editor.commit ();
        }

        // When the interval has not passed, the saved position is used; with nothing saved it is
        // 0, the first drawable.
        this.mBackground.setBackgroundResource (backgrounds[position]);

    }
}
