/*
 * Shows the second welcome page, whose welcome_login image leads to the public dashboard. Tapping
 * it commits "firstTime" = false to the package-named preferences and then starts
 * PublicInfoActivity; on API levels above 10 the image also dims while pressed.
 */
package com.melralor.mooestroevora.publicinfo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.app.Constants;

public class WelcomePage2Fragment extends FragmentMelralor {
    /*Used to load the public dashboard*/
    private View.OnClickListener loadMinidash = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No intent flags are set, so the welcome activity stays beneath the dashboard in the
            // task.
            Intent intent = new Intent(getActivity(), PublicInfoActivity.class);
            SharedPreferences.Editor editor = getActivity()
                    .getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit();
            editor.putBoolean("firstTime", false);
            // commit writes synchronously, so the flag is stored before the next activity starts.
            editor.commit();
            startActivity(intent);

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.welcome_wizard2_normal_p_style1, container, false);
        SharedPreferences sharedPreferences = getActivity()
                .getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        sharedPreferences.getBoolean("video", true);

        ImageView loadWizard = rootView.findViewById(R.id.welcome_login);
        loadWizard.setOnClickListener(loadMinidash);

        //On touch animations for API 11 and above
        if(Constants.API > 10){
            loadWizard.setOnTouchListener(onTouch);
        }

        return rootView;
    }

    //On touch listener to improve user experience on icon click
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setAlpha(1f);
            }
            // Returning false leaves the touch unconsumed, so loadMinidash still runs on the tap.
            return false;
        }
    };
}
