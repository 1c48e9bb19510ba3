/*
 * Shows a short splash layout and then, after a brief delay, opens the next screen based on flags
 * in the app's shared preferences. A logged-in user goes to the home screen, a first-time user to
 * the welcome screen, and anyone else to public info. The splash activity then finishes, so back
 * does not return to it.
 */
package com.melralor.mooestroevora.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.home.HomeActivity;
import com.melralor.mooestroevora.publicinfo.PublicInfoActivity;
import com.melralor.mooestroevora.publicinfo.WelcomeActivity;

public class SplashScreen extends Activity {
	// Splash screen timer
	private static int SPLASH_TIME_OUT = 100;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash_screen);

    // Uses the same preference file, named after the package, that MelralorApp writes to.
    final SharedPreferences user = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
    // Defaults mean a fresh install, with no keys stored, reads as logged out and first time, and
    // so goes to the welcome screen.
    final boolean isLogin = user.getBoolean("login", false);
    final boolean isFirstTime = user.getBoolean("firstTime", true);

    // The runnable runs on the main thread after SPLASH_TIME_OUT milliseconds.
    new Handler().postDelayed(new Runnable() 
        {
      /*
      * Showing splash screen with a timer.
      */

      @Override
      public void run() {
        if (isLogin) {
          Intent i = new Intent(SplashScreen.this, HomeActivity.class);
          // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity and drops any activities
          // above it.
          i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          startActivity(i);
        } else if (isFirstTime) {
          startActivity(new Intent(SplashScreen.this, WelcomeActivity.class));
        } else {
          startActivity(new Intent(SplashScreen.this, PublicInfoActivity.class));
        }
        // close this activity
        finish();
      }

        }, SPLASH_TIME_OUT);
  }
}
