/*
 * Builds the staff dashboard screen. It inflates a layout, hides the host activity's separator and
 * action bar, shows the stored user name, and wires each icon either to a screen it opens or to a
 * background task it starts. The fragment observes the notification core, so the announcement and
 * bike badge views are refreshed at view creation, on every resume, and whenever a notification
 * event arrives. It stops observing on detach. A background image is picked from eight drawables,
 * and the choice and its time are kept in shared preferences so the image changes only after a
 * stored interval.
 */
package com.melralor.mooestroevora.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.melralor.appcore.notification.NotificationActivity;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.announcement.AnnouncementActivity1;
import com.melralor.mooestroevora.announcement.AnnouncementConstants;
import com.melralor.mooestroevora.help.HelpActivity;
import com.melralor.mooestroevora.news.NewsActivity;
import com.melralor.mooestroevora.profile.ProfileTask;
import com.melralor.mooestroevora.profile.model.ProfileModel;
import com.melralor.mooestroevora.settings.SettingsActivity;
import com.melralor.mooestroevora.social.SocialActivity;
import com.melralor.mooestroevora.support.SupportActivity;
import com.melralor.mooestroevora.ubike.UbikeTask;

import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardStaffFragment extends FragmentMelralor implements Observer {

    private static final String SCREEN_NAME = "DASHBOARD";
    /**
     * Badge text views keyed "ann" and "ubk", filled in onCreateView and handed whole to
     * NotificationCore.highlightingIcon each time badges are refreshed.
     */
    private HashMap<String, TextView> resourcesToPaint = new HashMap<String, TextView>();
    private ScrollView mBackground;
    /**
     * Created in onCreateView and shared with the profile and bike tasks, so these click listeners
     * rely on the view having been created before any click.
     */
    private ProgressDialog mProgressDialog;

    private View.OnClickListener loadUbike = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UbikeTask uTask = new UbikeTask(getActivity());
            uTask.setmProgressDialog(mProgressDialog);
            // The bike task is keyed "com.melralor.dashStudent" as written, not with the staff key
            // used by the other listeners.
            uTask.setKey("com.melralor.dashStudent");
            SharedPreferences sp = getActivity()
                    .getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            HashMap<String, Object> requestParams = new HashMap<String, Object>();
            // If no "userId" was stored, null is sent as the parameter value.
            requestParams.put("userId", sp.getString("userId", null));
            // The bike request always forces a refresh, unlike the profile listener, which forces
            // one only when nothing is cached.
            uTask.setForceToRefresh(true);
            uTask.setFragment(DashboardStaffFragment.this);
            uTask.executeTask("UBIKE_GETINFO_CONSTANT", "ubikeGetInfo", requestParams);
        }
    };

    private View.OnClickListener loadProfile = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ProfileTask pTask = new ProfileTask(getActivity());
            pTask.setmProgressDialog(mProgressDialog);

            pTask.setKey("com.melralor.dashStaff");

            SharedPreferences sp = getActivity()
                    .getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

            HashMap<String, Object> requestParams = new HashMap<String, Object>();
            requestParams.put("userId", sp.getString("userId", null));
            requestParams.put("roleId", sp.getString("profile", null));
            requestParams.put("userData", sp.getString("userData", null));
            // Only the token has a non-null fallback ("NOMOODLE"), while every other missing
            // preference is sent as null.
            requestParams.put("userToken", sp.getString("userToken", "NOMOODLE"));
            requestParams.put("userNC", sp.getString("userNC", null));
            requestParams.put("typeProfile", "PUBLIC");
            requestParams.put("lang", "pt");
            // The lookup uses the same key passed to setKey, so a profile already held in
            // ProfileModel under "com.melralor.dashStaff" lets the task run without a forced
            // refresh.
            if(ProfileModel.getInstance().getProfile("com.melralor.dashStaff") == null){
                pTask.setForceToRefresh(true);
            }else{
                pTask.setForceToRefresh(false);
            }
            pTask.executeTask("getProfile", "profileGetProfileClient", requestParams);

        }
    };

    private View.OnClickListener loadAnnouncement = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), AnnouncementActivity1.class);
            HashMap<String, Object> hParams = new HashMap<>();
            hParams.put("com.melralor.type", AnnouncementConstants.TYPE.DASH);
            hParams.put("com.melralor.key", "com.melralor.alumni");
            // The announcement screen gets its type, key and tab flag in a single map under
            // "com.melralor.content".
            hParams.put("com.melralor.tabs", true);
            intent.putExtra("com.melralor.content", hParams);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadNews = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), NewsActivity.class);
            intent.putExtra("com.melralor.key", "com.melralor.dashStaff");
            startActivity(intent);
        }
    };

    private View.OnClickListener loadNotifications = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), NotificationActivity.class);
            HashMap<String, Object> hParams = new HashMap<>();
            // An empty map is still attached under "com.melralor.content", so the notification
            // screen always receives that extra even though it carries no parameters.
            intent.putExtra("com.melralor.content", hParams);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadSocial = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), SocialActivity.class);
            intent.putExtra("com.melralor.key", "com.melralor.dashStaff");
            startActivity(intent);
        }
    };

    private View.OnClickListener loadSettings = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            // Started for a result with request code 100, so any handling of the settings result
            // has to match that code.
            startActivityForResult(intent, 100);
        }
    };

    private View.OnClickListener loadSupport = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), SupportActivity.class);
            intent.putExtra("com.melralor.key", "com.melralor.dashStaff");
            startActivity(intent);
        }
    };

    private View.OnClickListener loadHelp = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), HelpActivity.class);
            intent.putExtra("com.melralor.key", "com.melralor.dashStaff");
            startActivity(intent);
        }
    };

    private View.OnClickListener loadAttendance = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };
    private View.OnClickListener loadChat = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };
    private View.OnClickListener loadOffice = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SharedPreferences sp = getActivity()
                    .getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            sp.getString("profile", "public");
            String url = "";
            try {
                // Stored URLs are a JSON object string. If "urls" was never saved, the empty
                // default makes the JSONObject constructor throw JSONException. A missing "office"
                // key throws the same way, and both cases end in the catch below.
                JSONObject jo = new JSONObject(sp.getString("urls", ""));
                url = jo.getString("office");
            } catch (JSONException e) {
                e.printStackTrace();
                // Fallback used whenever the stored JSON cannot supply an office address, so the
                // web view always gets a URL.
                url = "https://www.campus.example/";
            }

            Intent i = new Intent(getActivity(), MelralorWebView.class);
            // The web view reads its address and title from these two extras.
            i.putExtra("melralor.KEY_URL", url);
            i.putExtra("melralor.KEY_TITLE", getString(R.string.office_title));
            startActivity(i);
        }
    };
    private View.OnTouchListener onTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // Dims the icon while it is pressed. Up and cancel restore full opacity, so a drag
                // off the icon does not leave it faded.
                view.setAlpha(0.5f);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                    || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                view.setAlpha(1.0f);
            }
            // Returning false leaves the event unconsumed, so the click listener on the same view
            // still fires.
            return false;
        }
    };

    private View.OnClickListener loadToast = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String text = getString(R.string.notavailable);
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the view to the fragment machinery.
        View view = inflater.inflate(R.layout.dashboard_staff_view_normal_p_style1, container, false);

        // HIDE THE SEPARATOR IN ACTIVITY MAIN
        getActivity().getWindow().getDecorView().findViewById(R.id.main_separator)
                .setVisibility(View.GONE);
        //HIDE THE TITLE OF SUPPORT BAR
        // The host activity must be an AppCompatActivity, or this cast throws.
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();


        SharedPreferences sp = getActivity()
                .getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        TextView tViewName = (TextView) view.findViewById(R.id.dash_name);
        tViewName.setText(sp.getString("name", ""));

        // Observer registration comes before the first highlight so that later notification events
        // reach update(). java.util.Observable ignores an observer that is already registered, so
        // re-creating the view does not add duplicates.
        NotificationCore.getObservableObject().addObserver(this);
        resourcesToPaint.put("ann", (TextView) view.findViewById(R.id.dash_badge_ann));
        resourcesToPaint.put("ubk", (TextView) view.findViewById(R.id.dash_badge_ubike));
        // Paints the badges once right away, because update() runs only on later notification
        // events.
        NotificationCore.highlightingIcon(resourcesToPaint);


        ImageView ann_btn = (ImageView) view.findViewById(R.id.dash_ann_btn);
        ImageView news_btn = (ImageView) view.findViewById(R.id.dash_news_btn);
        ImageView notif_btn = (ImageView) view.findViewById(R.id.dash_notif_btn);
        ImageView social_btn = (ImageView) view.findViewById(R.id.dash_social_btn);
        ImageView sett_btn = (ImageView) view.findViewById(R.id.dash_settings_btn);
        ImageView support_btn = (ImageView) view.findViewById(R.id.dash_support_btn);
        ImageView help_btn = (ImageView) view.findViewById(R.id.dash_help_btn);
        ImageView uBike_btn = (ImageView) view.findViewById(R.id.dash_ubike_btn);

        // The dialog is indeterminate and not cancelable, so while a task shows it the user cannot
        // dismiss it.
        String message = getString(R.string.loading);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // Tapping the name row opens the profile through the profile task rather than through an
        // intent.
        LinearLayout names = (LinearLayout) view.findViewById(R.id.names);
        names.setOnClickListener(loadProfile);
        ann_btn.setOnClickListener(loadAnnouncement);
        news_btn.setOnClickListener(loadNews);
        notif_btn.setOnClickListener(loadNotifications);
        social_btn.setOnClickListener(loadSocial);
        sett_btn.setOnClickListener(loadSettings);
        support_btn.setOnClickListener(loadSupport);
        help_btn.setOnClickListener(loadHelp);
        uBike_btn.setOnClickListener(loadUbike);

        // View.setAlpha exists only from API 11, so press feedback is attached only above API 10.
        // The bike button and the name row get no touch feedback either way.
        if (Constants.API > 10) {
            ann_btn.setOnTouchListener(onTouch);
            news_btn.setOnTouchListener(onTouch);
            notif_btn.setOnTouchListener(onTouch);
            social_btn.setOnTouchListener(onTouch);
            sett_btn.setOnTouchListener(onTouch);
            support_btn.setOnTouchListener(onTouch);
            help_btn.setOnTouchListener(onTouch);
        }
        // Kept in a field because changeBackground runs from onResume, which in the fragment
        // lifecycle comes after onCreateView has set it.
        mBackground = (ScrollView) view.findViewById(R.id.dashbg);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the screen name is already in place when the base class's
        // onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);

    }

    @Override
    public void update(Observable observable, Object o) {
        // Only the "com.melralor.notification" event repaints the badges. The argument must be
        // non-null, since toString is called on it.
        if ("com.melralor.notification".equals(o.toString())) {
            NotificationCore.highlightingIcon(resourcesToPaint);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Badges and background are re-checked each time the dashboard returns to the foreground,
        // for example after the settings screen closes.
        NotificationCore.highlightingIcon(resourcesToPaint);
        changeBackground();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the addObserver call in onCreateView, so the notification core holds no
        // reference to a detached fragment.
        NotificationCore.getObservableObject().deleteObserver(this);
    }

    private void changeBackground() {
        int[] imgs = {
                R.drawable.myue1, R.drawable.myue2,
                R.drawable.myue3, R.drawable.myue4,
                R.drawable.myue5, R.drawable.myue6,
                R.drawable.myue7, R.drawable.myue8};

        int min = 0;
        // The upper bound is exclusive, so with eight drawables the random pick falls in 0..7.
        int max = imgs.length;

        SharedPreferences sp = getActivity()
                .getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        // Defaulting to the epoch makes the first run's difference equal to the current time in
        // milliseconds, which forces an initial pick.
        long lastBackgroundChanged = sp.getLong(
                "dateBackground", new Date(0).getTime());
        long current = new Date().getTime();
        long difference = current - lastBackgroundChanged;
        // When the interval has not passed, the stored index is reused so the same picture stays
        // across resumes. It must stay within 0..7 to index imgs.
        int position = sp.getInt("backgroundPosition", 0);
        long timeToChange = sp.getLong("secondsToChangeBackground",
                Constants.DEFAULT_SECONDS_TO_CHANGE_BACKGROUND);
        if (difference > timeToChange) {
            Random r = new Random();
            // nextInt(8 - 0) + 0 yields 0..7. For example, a result of 5 selects myue6.
            position = r.nextInt(max - min) + min;
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("dateBackground", new Date().getTime());
            editor.putInt("backgroundPosition", position);
            // commit writes the time and index together at once, so the next resume measures its
            // interval from this change.
            editor.commit();
        }
        // Applied on every resume, whether a new index was drawn or the stored one was kept.
        mBackground.setBackgroundResource(imgs[position]);
    }
}
