/*
 * Shows the public dashboard: six tappable views, each wired in onCreateView to a listener that
 * leaves or navigates. The tapped login image finishes the host activity, and the login row swaps
 * a LoginFragment into the activity's main_container on the back stack. Portal and contact open
 * MelralorWebView with a URL read from a JSON string stored under "urls" in the app's private
 * preferences, and news and social start their activities with the value "public". While building
 * its view the fragment also hides the host's separator view and action bar, and on API levels
 * above 10 one shared touch listener dims each view while pressed.
 */
package com.melralor.mooestroevora.publicinfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.news.NewsActivity;
import com.melralor.mooestroevora.social.SocialActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniDashFragment extends FragmentMelralor {

    /**
     * Copied into the inherited screenName field in onCreate.
     */
    private static final String SCREEN_NAME = "PUBLIC DASHBOARD";

    private View.OnClickListener loadWelcome = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the host activity instead of navigating inside it; this listener is bound to
            // the login image only.
            getActivity().finish();
        }
    };

    private View.OnClickListener loadLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Replaces the dashboard in main_container with a new LoginFragment; the back-stack
            // entry lets Back restore the dashboard, and executePendingTransactions runs the swap
            // now instead of on a later main-thread pass.
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment login = new LoginFragment();
            transaction.replace(R.id.main_container, login);
            transaction.addToBackStack(null);
            transaction.commit();
            fragmentManager.executePendingTransactions();
        }
    };

    private View.OnClickListener loadPortal = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String portalUrl;
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            JSONObject jsonObject;
            try {
                // An absent "urls" entry yields "", which JSONObject rejects, and a JSON object
                // without a "portal" key makes getString throw; both land in the catch and use the
                // fallback address. Example: a stored {"portal":"P"} opens P, while an empty store
                // opens the fallback.
                jsonObject = new JSONObject(sharedPreferences.getString("urls", ""));
                portalUrl = jsonObject.getString("portal");
            } catch (JSONException e) {
                e.printStackTrace();
                portalUrl = "https://www.university.example/";
            }
            // The URL, title and screen name reach the web view as string extras.
            Intent intent = new Intent(getActivity(), MelralorWebView.class);
            intent.putExtra("melralor.KEY_URL", portalUrl);
            intent.putExtra("melralor.KEY_TITLE", getString(R.string.mini_portal));
            intent.putExtra("melralor.KEY_SCREEN_NAME", "PORTAL");
            startActivity(intent);
        }
    };
    private View.OnClickListener loadContact = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String contactUrl;
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            JSONObject jsonObject;
            try {
                // Same lookup and fallback as the portal listener, reading the "contactUs" key
                // instead.
                jsonObject = new JSONObject(sharedPreferences.getString("urls", ""));
                contactUrl = jsonObject.getString("contactUs");
            } catch (JSONException e) {
                e.printStackTrace();
                contactUrl = "https://www.university.example/";
            }
            Intent intent = new Intent(getActivity(), MelralorWebView.class);
            intent.putExtra("melralor.KEY_URL", contactUrl);
            intent.putExtra("melralor.KEY_TITLE", getString(R.string.mini_contact));
            intent.putExtra("melralor.KEY_SCREEN_NAME", "CONTACT US");
            startActivity(intent);
        }
    };
    private View.OnClickListener loadSocial = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // News and social both receive "public" under the key "com.melralor.key".
            Intent intent = new Intent(getActivity(), SocialActivity.class);
            intent.putExtra("com.melralor.key", "public");
            startActivity(intent);
        }
    };

    private View.OnClickListener loadNews = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), NewsActivity.class);
            intent.putExtra("com.melralor.key", "public");
            startActivity(intent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.mini_dash_view, container, false);

        // The separator belongs to the activity layout, so it is looked up through the window's
        // decor view rather than rootView; the host must contain R.id.main_separator or this call
        // fails with a NullPointerException.
        getActivity().getWindow().getDecorView().findViewById(R.id.main_separator).setVisibility(View.GONE);

        // The cast requires an AppCompatActivity host with a support action bar; animation is
        // disabled so the bar disappears without a visible transition.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setShowHideAnimationEnabled(false);
        actionBar.hide();

        RelativeLayout login = (RelativeLayout) rootView.findViewById(R.id.minidash_login);
        ImageView portal = (ImageView) rootView.findViewById(R.id.minidash_portal_img);
        ImageView news = (ImageView) rootView.findViewById(R.id.minidash_news_img);
        ImageView social = (ImageView) rootView.findViewById(R.id.minidash_social_img);
        ImageView contact = (ImageView) rootView.findViewById(R.id.minidash_contact_img);
        ImageView loginImg = (ImageView) rootView.findViewById(R.id.minidash_login_img);

        //Set the listener of each view
        login.setOnClickListener(loadLogin);
        portal.setOnClickListener(loadPortal);
        news.setOnClickListener(loadNews);
        social.setOnClickListener(loadSocial);
        contact.setOnClickListener(loadContact);
        loginImg.setOnClickListener(loadWelcome);

        //On touch animations for API 11 and above
        if(Constants.API > 10){
            login.setOnTouchListener(onTouch);
            portal.setOnTouchListener(onTouch);
            news.setOnTouchListener(onTouch);
            social.setOnTouchListener(onTouch);
            contact.setOnTouchListener(onTouch);
            loginImg.setOnTouchListener(onTouch);
        }

        return rootView;
    }
    //On touch listener to improve user experience on icon click
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Halves the opacity on press and restores it on release; other actions leave alpha
            // unchanged.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setAlpha(1f);
            }
            // Returning false leaves the event unconsumed, so the view's click listener still
            // fires.
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the field already holds this fragment's name while the base
        // class's onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

}
