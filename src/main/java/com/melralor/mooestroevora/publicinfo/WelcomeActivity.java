/*
 * Runs the two-page welcome pager: onCreate builds both page fragments into a SlidePagerAdapter,
 * and onPageSelected keeps two indicator images in step with the shown page, active for the
 * current one and transparent for the other. The last created instance is kept in a static field,
 * cleared in onDestroy, so the static finishActivity can close the welcome screen from elsewhere.
 * Like the dashboard host, it shows the daily login alert once when the "showAlertDaily"
 * preference is set.
 */
package com.melralor.mooestroevora.publicinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.widget.ImageView;
import android.widget.VideoView;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.mooestroevora.R;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends ActivityMelralor implements ViewPager.OnPageChangeListener{

    private static final String SCREEN_NAME = "WELCOME";
    private int position = 0;
    private ImageView[] indicatorImgs;
    private VideoView mVideo;
    /**
     * Holds the last created instance, until it is destroyed, so the static finishActivity can
     * close it.
     */
    private static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);
        // Assigned on every creation; onDestroy clears it only while it still points here, so an
        // older instance destroyed after a newer one was created leaves the newer reference
        // intact.
        context = this;

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();


        List<FragmentMelralor> fragments = new ArrayList<>();
        WelcomePage1Fragment page1 = new WelcomePage1Fragment();
        WelcomePage2Fragment page2 = new WelcomePage2Fragment();
        fragments.add(page1);
        fragments.add(page2);

        // The array length must match the number of pages, since onPageSelected indexes it
        // directly with the page position.
        indicatorImgs = new ImageView[2];
        indicatorImgs[0] = findViewById(R.id.btn1);
        indicatorImgs[1] = findViewById(R.id.btn2);

        // Page 0 is shown first, so its dot is marked here by hand.
        indicatorImgs[0].setImageResource(R.drawable.circle_active);

        ViewPager viewPager = (ViewPager) findViewById(R.id.welcome_container);

        SlidePagerAdapter adapter = new SlidePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);

        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor= sharedPreferences.edit();

        // Show the daily login message once, then clear the flag.
        if (sharedPreferences.getBoolean("showAlertDaily", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(getString(R.string.ok), null);
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.daily_login_message));
            builder.show();
            editor.putBoolean("showAlertDaily", false);
            editor.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroyed instance is not kept reachable from the static field.
        if (context == this) context = null;
    }

    @Override
    public void setKeyModule() {

    }

    @Override
    public void removeModel() {

    }

    /**
     * Does nothing while no instance is alive. The cast holds because context is only assigned
     * this (onCreate) or null (onDestroy).
     */
    public static void finishActivity(){
        if(context != null){
            ((WelcomeActivity)context).finish();
        }
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    private void resetIndicatorImgs(){
        for(ImageView i: indicatorImgs){
            i.setImageResource(R.drawable.circle_transparent);
        }
    }

    @Override
    public void onPageSelected(int position) {
        resetIndicatorImgs();
        // Example: swiping to the second page gives position 1, so indicatorImgs[0] turns
        // transparent and indicatorImgs[1] turns active.
        indicatorImgs[position].setImageResource(R.drawable.circle_active);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Stores the flag under "video" in the same package-named preferences file, using the
     * application context so no activity reference is needed; commit writes it synchronously.
     */
    private void setVideoStatus(boolean status){

        Context applicationContext = getApplicationContext();
        SharedPreferences sharedPreferences = applicationContext
                .getSharedPreferences(applicationContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("video", status);
        editor.commit();
    }
}
