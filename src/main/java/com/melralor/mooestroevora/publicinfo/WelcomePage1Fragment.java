/*
 * Shows the first welcome page from its layout and reads the "video" preference while inflating.
 * It also defines a click listener that replaces the contents of welcome_container with a new
 * WelcomePage2Fragment, and a touch listener that dims a view while pressed.
 */
package com.melralor.mooestroevora.publicinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.mooestroevora.R;

public class WelcomePage1Fragment extends FragmentMelralor {
    /*Used to load the second page*/
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The transaction goes on the back stack, so Back undoes the swap, and
            // executePendingTransactions applies it at once.
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment page2 = new WelcomePage2Fragment();
            transaction.replace(R.id.welcome_container, page2);
            transaction.addToBackStack(null);
            transaction.commit();
            fragmentManager.executePendingTransactions();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false since the fragment manager attaches the view to its container.
        View rootView = inflater.inflate(R.layout.welcome_wizard_normal_p_style1, container, false);

        SharedPreferences sharedPreferences = getActivity()
                .getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        sharedPreferences.getBoolean("video", true);

        return rootView;
    }

    //On touch listener to improve user experience on icon click
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Half opacity while pressed, full on release; returning false lets click listeners
            // still receive the tap.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setAlpha(1f);
            }
            return false;
        }
    };
}
