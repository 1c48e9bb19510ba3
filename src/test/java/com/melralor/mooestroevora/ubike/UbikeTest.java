/*
 * Covers the u-bike screens reached from the home dashboard's tile under Robolectric and the stub
 * server: the loan summary and its notification, the no-bike case, the partner-app menu with its
 * two store fallbacks, the incident history with refresh, detail and per-user content, and the
 * new-incident form with camera capture, gallery pick and validation. Each test logs in through
 * openFromDashboard, which keeps the home activity in a field for the logout test. history and
 * position find incidents by id rather than by row, so the checks hold whatever else the list
 * contains.
 */
package com.melralor.mooestroevora.ubike;

import static com.melralor.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.app.SplashScreen;
import com.melralor.mooestroevora.home.HomeActivity;
import com.melralor.mooestroevora.ubike.model.IncidentVO;
import com.melralor.testing.StubServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UbikeTest {

    /**
     * Package name of the partner app; the menu tests derive the store URIs, the fake install and
     * the launcher class name from it.
     */
    private static final String APP = "pt.univ.example.ubike";

    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Set by openFromDashboard on each call; the logout test feeds the settings result back to
     * this dashboard.
     */
    private HomeActivity home;

    /** Logs in, taps the dashboard's u-bike tile and opens the screen its answer starts. */
    private UbikeActivity openFromDashboard(String username) throws Exception {
        stub.loginAs(username);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.dash_ubike_btn).performClick();
        // The start follows an answer from the server, so the shadow is polled with peek, which
        // leaves the intent queued for getNextStartedActivity.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(UbikeActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the incident history and waits until it lists the incident of that number. */
    private static ListView history(UbikeActivity ubike, String id) {
        ubike.findViewById(R.id.incidentHistory).performClick();
        ListView list = (ListView) ubike.findViewById(R.id.ubike_list);
        // Polling on the id's position rather than on the count waits for the load that holds that
        // incident, including one sent a moment before.
        await(() -> position(list, id) >= 0);
        return list;
    }

    /** A gallery app whose rows leave the file path empty; its one image is the file {@link #image}. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric builds the provider instance itself; the test writes the file
         * and sets this before registering the provider.
         */
        static File image;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(columns);
            // One row of nulls whatever columns are asked for, so a file path column comes back
            // null and the image has to be read through openFile.
            rows.addRow(new Object[columns.length]);
            return rows;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Read-only descriptor over the file the test wrote; a missing file throws
            // FileNotFoundException.
            return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /**
     * Linear scan by incident id, returning -1 when absent; the logout test relies on that -1.
     */
    private static int position(ListView list, String id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((IncidentVO) list.getAdapter().getItem(i)).getId().equals(id)) return i;
        }
        return -1;
    }

    @Test
    public void theStaffDashboardShowsTheLoanAndMarksItsNotificationsRead() throws Exception {
        UbikeActivity ubike = openFromDashboard("rita.costa");

        assertEquals("2024/2025", text(ubike, R.id.year));
        assertEquals("Convencional", text(ubike, R.id.bikeType));
        assertEquals("2024-10-01", text(ubike, R.id.startDate));
        assertEquals("2024-11-30", text(ubike, R.id.endDate));
        // Index 6 is the notification this screen is expected to mark; the same JSONObject is
        // polled, so the stub has to change its read field in place.
        JSONObject notification = stub.server.data().getJSONArray("notifications").getJSONObject(6);
        await(() -> "1".equals(notification.optString("read")));
    }

    @Test
    public void aUserWithoutABikeIsToldSoAndGetsTheNoDataScreen() throws Exception {
        UbikeActivity ubike = openFromDashboard("joao.pereira");

        // The toast carries the server's answer for a user with no loan, and the container then
        // holds the no-data fragment.
        assertEquals("Não tem nenhuma bicicleta atribuída.", ShadowToast.getTextOfLatestToast());
        assertTrue(ubike.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof UbikeNoDataFragment);
    }

    @Test
    public void theMenuOpensThePartnerAppOrElseItsStorePage() throws Exception {
        UbikeActivity ubike = openFromDashboard("ana.silva");
        // Idling runs the pending work on the main looper so the toolbar's menu is built before it
        // is searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Toolbar bar = (Toolbar) ubike.findViewById(android.support.v7.appcompat.R.id.action_bar);

        // With the app not installed, the item starts a market: URI for the store app.
        bar.getMenu().performIdentifierAction(R.id.menu_ubike, 0);
        assertEquals("market://details?id=" + APP, shadowOf(ubike).getNextStartedActivity().getDataString());

        // The app counts as launchable only with both a package entry and a launcher activity
        // resolving for a MAIN/LAUNCHER intent restricted to its package.
        PackageInfo info = new PackageInfo();
        info.packageName = APP;
        shadowOf(ubike.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = APP;
        launcher.activityInfo.name = APP + ".MainActivity";
        shadowOf(ubike.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(APP), launcher);
        bar.getMenu().performIdentifierAction(R.id.menu_ubike, 0);
        // The same item now starts that launcher activity, checked by class name.
        assertEquals(APP + ".MainActivity", shadowOf(ubike).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anInstalledAppWithoutALauncherOpensTheStoreWebPageWhenNoStoreAppIsThere() throws Exception {
        UbikeActivity ubike = openFromDashboard("ana.silva");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PackageInfo info = new PackageInfo();
        info.packageName = APP;
        // Installed but with no launcher registered, so launching the app is not possible and the
        // store is tried.
        shadowOf(ubike.getPackageManager()).installPackage(info);
        String web = "https://play.google.com/store/apps/details?id=" + APP;
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        shadowOf(ubike.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // Only the https store page has a handler, and with checkActivities on, starting an intent
        // nothing resolves throws, so the market: attempt fails and the web URI is started
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        ((Toolbar) ubike.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu()
                .performIdentifierAction(R.id.menu_ubike, 0);

        assertEquals(web, shadowOf(ubike).getNextStartedActivity().getDataString());
    }

    @Test
    public void aFailedReloadOfTheHistoryStopsItsSpinner() throws Exception {
        UbikeActivity ubike = openFromDashboard("ana.silva");
        // The history fragment has to be in the container before the server stops, since onRefresh
        // is called on it directly.
        history(ubike, "302");
        // The server goes away: the reload ends in a network error.
        stub.server.stop();

        ((UbikeIncidentListFragment) ubike.getSupportFragmentManager().findFragmentById(R.id.main_container)).onRefresh();

        String error = ubike.getString(com.melralor.appcore.R.string.appcore_error);
        await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // Static field read from the class; the network error must clear the refreshing flag as
        // well as show the error toast.
        assertFalse(UbikeIncidentListFragment.mSwipeRefreshLayout.isRefreshing());
    }

    @Test
    public void aGalleryPhotoWithoutAFilePathShowsAndACaptureThatWroteNoFileShowsNone() throws Exception {
        UbikeActivity ubike = openFromDashboard("ana.silva");
        ubike.findViewById(R.id.newIncident).performClick();
        ImageView photo = (ImageView) ubike.findViewById(R.id.ubike_request_photo);
        // The picker's answers, as the form gets them (request code 1, its PICK_IMAGE).
        UbikeRequestFragment form = (UbikeRequestFragment) ubike.getSupportFragmentManager().findFragmentById(R.id.main_container);

        new File(ubike.getExternalCacheDir(), "tempImage").delete();
        // Null data is the camera path, so the form looks for tempImage, which was just deleted,
        // and shows no image.
        form.onActivityResult(1, Activity.RESULT_OK, null);
        assertNull(photo.getDrawable());

        Gallery.image = new File(ubike.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(Gallery.image)) {
            // A real 40 by 30 JPEG, so decoding yields a drawable.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // The authority registered here matches the content URI below, so the resolver reaches
        // Gallery.
        Robolectric.buildContentProvider(Gallery.class).create("org.example.gallery");
        // Data with a content URI is the gallery path; the path query returns null, yet a drawable
        // must show, read through openFile.
        form.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://org.example.gallery/images/1")));
        assertNotNull(photo.getDrawable());
    }

    @Test
    public void theHistoryListsMyIncidentsAndOneOpensInDetail() throws Exception {
        UbikeActivity ubike = openFromDashboard("ana.silva");
        ListView list = history(ubike, "302");
        int row = position(list, "302");

        // The row found by id is clicked, so the detail fields below belong to incident 302
        // wherever it sits in the list.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

        assertEquals("302", text(ubike, R.id.incidentNumber));
        assertEquals("Em análise", text(ubike, R.id.incidentStatus));
        assertEquals("A luz da frente não acende.", text(ubike, R.id.incidentDescription));
    }

    @Test
    public void afterALogoutTheNextUserSeesOnlyTheirOwnHistory() throws Exception {
        history(openFromDashboard("ana.silva"), "302");
        // The settings screen's logout answers the dashboard with result 100.
        home.onActivityResult(100, 100, new Intent());
        assertEquals(SplashScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // expireSessions drops the old login on the server, so the next history can only come from
        // the new user's session.
        stub.server.expireSessions();

        ListView list = history(openFromDashboard("rita.costa"), "303");
        // 302 belongs to the first user, so -1 shows nothing from the previous history carried
        // over.
        assertEquals(-1, position(list, "302"));
    }

    @Test
    public void aNewIncidentWithAPhotoIsSentAndThenShowsInTheHistory() throws Exception {
        UbikeActivity ubike = openFromDashboard("ana.silva");
        history(ubike, "302");
        // Pops the history off the back stack before opening the form.
        ubike.getSupportFragmentManager().popBackStackImmediate();

        ubike.findViewById(R.id.newIncident).performClick();
        ubike.findViewById(R.id.ubike_request_add_photo).performClick();
        // The add-photo tap starts a chooser for result; that same intent is passed to
        // receiveResult so the form gets the matching request code.
        Intent chooser = shadowOf(ubike).getNextStartedActivityForResult().intent;
        // The camera writes its photo to tempImage in the external cache dir.
        try (FileOutputStream out = new FileOutputStream(new File(ubike.getExternalCacheDir(), "tempImage"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // OK with null data and an existing tempImage is the camera path, so the photo shows.
        shadowOf(ubike).receiveResult(chooser, Activity.RESULT_OK, null);
        assertNotNull(((ImageView) ubike.findViewById(R.id.ubike_request_photo)).getDrawable());
        ((EditText) ubike.findViewById(R.id.ubike_request_description)).setText("  Corrente partida. ");
        // The description's surrounding spaces test the trim: the stub stores the text without
        // them.
        ubike.findViewById(R.id.ubike_request_send).performClick();

        // The send goes through the server first, so the poll waits for an alert that is actually
        // showing.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ocorrência n.º 304 registada.", shadowOf(alert).getMessage().toString());
        // The stub starts with three incidents, as the last test's count shows, so index 3 is the
        // new one, numbered 304.
        JSONObject sent = stub.server.data().getJSONArray("ubikeIncidents").getJSONObject(3);
        assertEquals("Corrente partida.", sent.getString("incidentDescription"));
        // The photo travels inside the request as a non-empty image string.
        assertTrue(sent.getString("image").length() > 0);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what OK queued on the main looper before the history is opened again.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        history(ubike, "304");
    }

    @Test
    public void anEmptyDescriptionIsRefusedHereAndARefusedRequestShowsTheServerMessage() throws Exception {
        UbikeActivity ubike = openFromDashboard("ana.silva");
        ubike.findViewById(R.id.newIncident).performClick();

        // An empty description is refused on the device with a dialog, before any request.
        ubike.findViewById(R.id.ubike_request_send).performClick();
        assertEquals(ubike.getString(R.string.ubike_request_empty),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The loan ended while the form was open.
        stub.server.data().getJSONArray("ubikeLoans").remove(0);
        ((EditText) ubike.findViewById(R.id.ubike_request_description)).setText("Selim solto.");
        // With the loan removed, the server refuses this send and its message comes back as a
        // toast.
        ubike.findViewById(R.id.ubike_request_send).performClick();
        await(() -> "Não tem nenhuma bicicleta atribuída.".equals(ShadowToast.getTextOfLatestToast()));
        // Still three incidents: neither refusal added one.
        assertEquals(3, stub.server.data().getJSONArray("ubikeIncidents").length());
    }
}
