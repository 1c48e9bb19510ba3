/*
 * Shows the login help text that LoginTask saved in the app-wide how-to-login object, with the
 * action bar hidden. Tapping the back image pops the back stack to the screen below, which is the
 * login form when LoginTask pushed this fragment.
 */
package com.melralor.mooestroevora.publicinfo;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.app.MelralorApp;

public class HowToLoginFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "HOW TO LOGIN";

    private View.OnClickListener goBackToMiniDash = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            getFragmentManager().popBackStack();
        }
    };

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.howtologin_view_normal_p_style3, container, false);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setShowHideAnimationEnabled(false);
        actionBar.hide();


        TextView howToLogin = (TextView) view.findViewById(R.id.howtologin_text_view);
        // Read at creation time, so it shows whatever text LoginTask stored before committing the
        // transaction.
        howToLogin.setText(MelralorApp.getHowToLoginVO().getInformation());
        ImageView goBack = (ImageView) view.findViewById(R.id.how_to_login_img);
        goBack.setOnClickListener(goBackToMiniDash);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class already has the name when its own onCreate
        // runs.
        super.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }
}
