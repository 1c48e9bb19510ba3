/*
 * Robolectric tests of the news screens. Small helpers start the activity a button launches, wait
 * until a list both reports and lays out a given number of rows, and read the toolbar's see-more
 * item after the main looper idles. The tests cover public news read without a login, channels
 * then stories for a logged-in user, and a story with no link. They also cover a refused channel
 * shown as the server's toast, and check that closing the screen clears the list fragment's static
 * fields.
 */
package com.melralor.mooestroevora.news;

import static com.melralor.testing.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.mooestroevora.R;
import com.melralor.mooestroevora.home.HomeActivity;
import com.melralor.mooestroevora.publicinfo.PublicInfoActivity;
import com.melralor.testing.StubServerRule;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /** Starts the activity that the button of the screen launches. */
    private static Activity open(Activity from, int button) {
        from.findViewById(button).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Both callers open the news screen, so the started intent is built as NewsActivity.
        return Robolectric.buildActivity(NewsActivity.class, next).setup().get();
    }

    private static ListView list(Activity news, int rows) {
        ListView list = (ListView) news.findViewById(R.id.news_list_view);
        // Both counts must match because the tests click rows from getChildAt, which exist only
        // once the list is laid out.
        await(() -> list.getAdapter().getCount() == rows && list.getChildCount() == rows);
        return list;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static MenuItem seeMore(Activity activity) {
        // Idling the main looper first lets queued main-thread work run before the menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        // findItem returns null when the item is absent, which is how a story with no link is
        // recognized.
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu()
                .findItem(R.id.menu_news_more);
    }

    @Test
    public void theUniversityNewsAreReadWithoutLoggingIn() {
        Activity publicDash = Robolectric.buildActivity(PublicInfoActivity.class).setup().get();
        // The public dashboard needs no login, and its news image starts the news screen.
        Activity news = open(publicDash, R.id.minidash_news_img);

        ListView list = list(news, 2);
        list.performItemClick(list.getChildAt(0), 0, 0);

        assertEquals("Abertas as candidaturas a bolsas de mérito", text(news, R.id.news_detail_title_list_text_view));
        assertNotNull(seeMore(news));
        shadowOf(news).clickMenuItem(R.id.menu_news_more);
        Intent web = shadowOf(news).getNextStartedActivity();
        // The see-more item must open MelralorWebView with the story's link in its URL extra.
        assertEquals(MelralorWebView.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.univ.example/bolsas", web.getStringExtra(MelralorWebView.KEY_URL));
    }

    @Test
    public void aLoggedInUserBrowsesTheNewsByChannel() throws Exception {
        stub.loginAs("rita.costa");
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Activity news = open(home, R.id.dash_news_btn);

        ListView channels = list(news, 3);
        // Of the three channels, row 1 holds a single story.
        channels.performItemClick(channels.getChildAt(1), 1, 1);
        ListView stories = list(news, 1);
        stories.performItemClick(stories.getChildAt(0), 0, 0);

        assertEquals("Projeto de química verde recebe financiamento europeu",
                text(news, R.id.news_detail_title_list_text_view));
    }

    @Test
    public void aStoryWithoutALinkOffersNoWebPage() {
        // Passing the public key starts the news screen directly, without a dashboard or login.
        Intent intent = new Intent().putExtra("com.melralor.key", "public");
        Activity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();

        ListView list = list(news, 2);
        list.performItemClick(list.getChildAt(1), 1, 1);

        assertEquals("Dia aberto da universidade", text(news, R.id.news_detail_title_list_text_view));
        assertNull(seeMore(news));
    }

    @Test
    public void aRefusalShowsTheServersMessage() throws Exception {
        JSONArray channels = stub.server.data().getJSONArray("newsChannels");
        // With the first channel removed from the stub data, the refresh must end in the server's
        // refusal toast.
        channels.remove(0);
        Intent intent = new Intent().putExtra("com.melralor.key", "public");
        Activity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();

        ((NewsListFragment) ((NewsActivity) news).getSupportFragmentManager().findFragmentById(R.id.main_container)).onRefresh();

        await(() -> "Canal de notícias desconhecido.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aClosedNewsScreenIsNoLongerHeldByTheList() {
        Intent intent = new Intent().putExtra("com.melralor.key", "public");
        ActivityController<NewsActivity> screen = Robolectric.buildActivity(NewsActivity.class, intent).setup();
        list(screen.get(), 2);

        // Taking the activity through pause, stop and destroy must null each of the fragment's
        // static activity, adapter and view fields checked below, so the closed screen is no
        // longer held by them.
        screen.pause().stop().destroy();

        assertNull(NewsListFragment.activity);
        assertNull(NewsListFragment.mAdapter);
        assertNull(NewsListFragment.mEmptyList);
        assertNull(NewsListFragment.mSwipeRefreshLayout);
    }
}
