/*
 * Checks that application start sets the update flag in the package-named preferences when the
 * version code differs from the stored one, records the new code, and leaves a cleared flag alone
 * when the code is unchanged.
 */
package com.melralor.appcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MelralorApplicationTest {

    private static final String UPDATED = "com.melralor.app-updated";

    @Test
    public void flagsTheUpdateOnceTheVersionCodeChanges() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences user = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // The first start is not an update.
        assertFalse(user.getBoolean(UPDATED, false));

        // Robolectric's package manager now reports version code 2, so the next onCreate sees a
        // change.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(2);
        app.onCreate();
        assertTrue(user.getBoolean(UPDATED, false));
        assertEquals(2, user.getInt("version", 0));

        // An activity clears the flag; a start with the same versionCode leaves it cleared.
        user.edit().putBoolean(UPDATED, false).commit();
        // Code still 2 here, so this start must not set the flag again.
        app.onCreate();
        assertFalse(user.getBoolean(UPDATED, false));
    }
}
