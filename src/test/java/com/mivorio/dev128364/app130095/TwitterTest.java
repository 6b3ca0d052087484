/*
 * Opens the Twitter14238 screen the way the Dashboard starts it and checks loading, paging,
 * tapping, long-press menus and rate limiting. Tweets come from the server StandInServer.start()
 * brings up, and twitter4j's REST and token addresses are redirected there by system properties.
 * The helpers drive Robolectric's main looper: waitUntil polls with real sleeps because loads
 * finish on background threads, and idle flushes posted work. TweetLoader is also run directly
 * with Recorder, which captures what the loader hands to its TweetCallback.
 */
package com.mivorio.dev128364.app130095;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivorio.standin.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import twitter4j.Paging;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest
{
    /**
     * Runs before every test. twitter4j reads these properties when it builds its configuration,
     * so they must be in place before any loader is created.
     */
    @Before
    public void pointTwitter4jAtTheStandIn() throws Exception
    {
        StandInServer.start();
        System.setProperty("twitter4j.restBaseURL", "http://localhost:" + StandInServer.PORT + "/twitter/1.1/");
        System.setProperty("twitter4j.oauth2.tokenURL", "http://localhost:" + StandInServer.PORT + "/twitter/oauth2/token");
    }

    @Test
    public void opensFromTheDashboardWithTheConfiguredListNewestFirstAtTheSavedPosition()
    {
        // the position onPause saved: the list is scrolled there once the first tweets are in
        RuntimeEnvironment.getApplication().getSharedPreferences("Twitter14238", 0).edit().putInt("listIndex", 5).commit();
        Twitter14238 screen = open();
        ListView list = screen.getListView();
        assertEquals(5, list.getFirstVisiblePosition());
        // One header view sits above the tweets, so list position 1 holds adapter item 0, the
        // tweet with id 1024; tap and longPress below rely on this offset.
        assertEquals(1, list.getHeaderViewsCount());
        // list "team" of "mivorio": the first page, 20 of its members' 26 tweets, the author outside the list left out
        assertEquals(20, adapter(screen).getCount());
        assertEquals(1024, adapter(screen).getItem(0).getId());
        for (int i = 0; i < 20; i++)
            assertNotEquals("jonas_pod", adapter(screen).getItem(i).getScreenName());
        // The list adapter counts the header, so position 1 here is the newest tweet.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Lina Osei", text(row, R.id.tweet_name));
        assertEquals("@lina_radio", text(row, R.id.tweet_screen_name));
        assertTrue(text(row, R.id.tweet_date).endsWith("minutes ago"));
    }

    @Test
    public void pullingDownAddsTheNewerTweetsAtTheTop()
    {
        Twitter14238 screen = open();
        // Dropping the two newest, 1024 and 1023, leaves 18 rows. The pull must therefore bring
        // exactly those two back to reach 20, with 1024 first.
        adapter(screen).remove(adapter(screen).getItem(0));
        adapter(screen).remove(adapter(screen).getItem(0));
        idle();
        View pull = screen.pullRefreshList;
        long t = SystemClock.uptimeMillis();
        // A press near the top, then moves down to y 600 in 10-pixel steps, drags far enough for
        // the pull-to-refresh list to be refreshing after release.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 30; y <= 600; y += 10)
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 610, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(screen.pullRefreshList.isRefreshing());
        waitUntil(() -> !screen.pullRefreshList.isRefreshing());
        assertEquals(20, adapter(screen).getCount());
        assertEquals(1024, adapter(screen).getItem(0).getId());
        assertEquals(1023, adapter(screen).getItem(1).getId());
        assertEquals(1022, adapter(screen).getItem(2).getId());
    }

    @Test
    public void reachingTheEndAddsTheOlderTweetsBelowOnce()
    {
        Twitter14238 screen = open();
        ListView list = screen.getListView();
        // the end of the list is in view: one load of the older tweets, however often it scrolls there meanwhile
        screen.onScroll(list, 16, 5, 21);
        screen.onScroll(list, 16, 5, 21);
        waitUntil(() -> adapter(screen).getCount() > 20);
        int[] rounds = {0};
        waitUntil(() -> ++rounds[0] > 25); // half a second in which a second load would come in
        // The expected 26 is the 20 shown plus the six older tweets, ids 1000 down to 995, added
        // once below 1001.
        assertEquals(26, adapter(screen).getCount());
        assertEquals(1001, adapter(screen).getItem(19).getId());
        assertEquals(1000, adapter(screen).getItem(20).getId());
        assertEquals(995, adapter(screen).getItem(25).getId());
    }

    @Test
    public void aNewerTweetEqualToSinceIdIsNotAddedTwice()
    {
        Twitter14238 screen = open();
        Tweet first = adapter(screen).getItem(0);
        Paging paging = new Paging();
        paging.setSinceId(first.getId());
        Tweet newer = new Tweet(first.getId() + 5, "anna_dev", "Anna Berg", "newer", null, new Date());
        // The page holds a tweet 5 newer than the shown top and one equal to the since id. Only
        // the newer one is added, so the count grows from 20 to 21 with the newer tweet first.
        screen.onTweetsLoaded(Arrays.asList(newer, first), new HashMap<String, String>(), true, paging);
        assertEquals(21, adapter(screen).getCount());
        assertEquals(newer.getId(), adapter(screen).getItem(0).getId());
        assertEquals(first.getId(), adapter(screen).getItem(1).getId());
    }

    @Test
    public void tappingATweetOpensItInTheTwitterApp()
    {
        Twitter14238 screen = open();
        tap(screen, 1);
        Intent app = shadowOf(screen).getNextStartedActivity();
        assertEquals("twitter://tweet?status_id=1024", app.getDataString());
        assertEquals("com.twitter.android", app.getPackage());
    }

    @Test
    public void withoutTheTwitterAppATapFallsBackToBrowserThenWebViewThenToast()
    {
        Twitter14238 screen = open();
        // With checkActivities on, Robolectric makes startActivity fail when nothing resolves the
        // intent. Each removal below therefore forces the next fallback: an https browser, then
        // Custompage72106 showing the page, then a toast.
        shadowOf(screen.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(browser, web);
        tap(screen, 1);
        assertEquals("https://mobile.twitter.com/lina_radio/status/1024", shadowOf(screen).getNextStartedActivity().getDataString());

        shadowOf(screen.getPackageManager()).removeActivity(browser);
        ComponentName own = new ComponentName(screen, Custompage72106.class);
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(own);
        tap(screen, 1);
        Intent webView = shadowOf(screen).getNextStartedActivity();
        assertEquals(own, webView.getComponent());
        assertEquals("https://mobile.twitter.com/lina_radio/status/1024", webView.getDataString());

        shadowOf(screen.getPackageManager()).removeActivity(own);
        tap(screen, 1);
        assertEquals(screen.getString(R.string.error_loading_twitter_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressSharesATweetOrFollowsItsAuthor()
    {
        Twitter14238 screen = open();
        // Item 0 of the long-press menu shares the tweet through a chooser. Item 1 follows its
        // author through the Twitter app's user address.
        AlertDialog menu = longPress(screen, 1);
        assertEquals("Lina Osei", shadowOf(menu).getTitle().toString());
        assertEquals("Follow @lina_radio", ((MenuItem) menu.getListView().getAdapter().getItem(1)).getTitle().toString());
        shadowOf(menu).clickOnItem(0);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Good morning! Coffee and music on Radio One. #radio #mivorio -- Lina Osei (@lina_radio)",
                send.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(longPress(screen, 1)).clickOnItem(1);
        assertEquals("twitter://user?screen_name=lina_radio", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRateLimitReplyIsShownAndItsRetryTimeRespectedByTheNextLoad()
    {
        Twitter14238 screen = open();
        // use up the window of another app key (15 calls a window in stubs/data/twitter/limits.properties)
        for (int i = 0; i < 15; i++)
            assertTrue(new TweetLoader(new ConcurrentHashMap<String, String>(), screen, "limit-key", "limit-secret", "", "", null, false)
                    .doInBackground("", "mivorio", "") != null);
        // The first 15 calls above each returned a result through doInBackground. This sixteenth
        // call with the same key runs through execute, so the screen, as the TweetCallback, shows
        // the rate-limit toast and stores RETRY_TIME in TWITTER_PREFS in epoch milliseconds.
        new TweetLoader(new ConcurrentHashMap<String, String>(), screen, "limit-key", "limit-secret", "", "", null, false)
                .execute("", "mivorio", "");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.twitter_rate_limit_exceeded_minutes, 14L), ShadowToast.getTextOfLatestToast());
        long retry = Long.parseLong(screen.getSharedPreferences("TWITTER_PREFS", 0).getString("RETRY_TIME", ""));
        assertTrue(retry > System.currentTimeMillis() + 14 * 60000L);

        // the screen's own key still has calls left, but the kept retry time holds the refresh back
        ShadowToast.reset();
        // If a refresh went through, it would put 1024 back on top after this removal. Finding
        // 1023 still first shows that the kept retry time stopped the refresh before any request.
        adapter(screen).remove(adapter(screen).getItem(0));
        shadowOf(screen).clickMenuItem(R.id.refresh);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.twitter_rate_limit_exceeded_minutes, 14L), ShadowToast.getTextOfLatestToast());
        assertEquals(1023, adapter(screen).getItem(0).getId());
        assertFalse(screen.pullRefreshList.isRefreshing());
    }

    @Test
    public void theLoaderSearchesOrReadsAListOrATimelineAndReportsOtherErrors()
    {
        // With a search term given, all seven tweets returned contain it.
        Recorder search = load("#podcast", "mivorio", "team");
        assertEquals(7, search.tweets.size());
        for (Tweet t : search.tweets)
            assertTrue(t.getText().contains("#podcast"));

        Recorder timeline = load("", "jonas_pod", "");
        assertEquals(4, timeline.tweets.size());
        for (Tweet t : timeline.tweets)
            assertEquals("Jonas Weber", t.getName());
        // the short link is shown as its full address, and the pair comes back for the cache
        assertEquals("New episode: talking about community radio with @lina_radio https://www.example.com/podcast/episode-12 #podcast",
                timeline.tweets.get(3).getText());
        assertEquals("https://www.example.com/podcast/episode-12", timeline.urlPairs.get("https://t.co/p0d1"));

        // An unknown list yields the server's error text through showMessage. onTweetsLoaded is
        // still called, with null tweets.
        Recorder missing = load("", "mivorio", "nosuchlist");
        assertEquals("Sorry, that page does not exist.", missing.message);
        assertTrue(missing.loaded && missing.tweets == null);
    }

    /**
     * Runs the loader synchronously on the test thread, doInBackground and then onPostExecute,
     * with Recorder as the callback. No looper idling or waiting is needed.
     */
    private static Recorder load(String search, String screenName, String listName)
    {
        Recorder r = new Recorder();
        TweetLoader loader = new TweetLoader(new ConcurrentHashMap<String, String>(), r, "test-key", "test-secret", "", "", null, false);
        loader.onPostExecute(loader.doInBackground(search, screenName, listName));
        return r;
    }

    /**
     * Captures what the loader reports. The retry-time methods return an empty retry time and drop
     * updates.
     */
    private static final class Recorder implements TweetCallback
    {
        List<Tweet> tweets;
        HashMap<String, String> urlPairs;
        String message;
        boolean loaded;

        public String getRetryTime() { return ""; }
        public void setRetryTime(String retryTime) { }
        public void showRateLimit(Date retryDate) { }
        public void showMessage(String m) { message = m; }
        public void onTweetsLoaded(List<Tweet> t, HashMap<String, String> pairs, boolean newer, Paging paging)
        {
            // Keeps its own copy of the list, and keeps null as null for the error case.
            tweets = (t == null) ? null : new ArrayList<Tweet>(t);
            urlPairs = pairs;
            loaded = true;
        }
    }

    /**
     * Opens the screen as a user would. It clicks the Dashboard row whose class-name entry is
     * Twitter14238, builds the activity from the intent that click started, and waits for the
     * first load to end.
     */
    private static Twitter14238 open()
    {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        int row = Arrays.asList(dashboard.getResources().getStringArray(R.array.activity_000_class_names)).indexOf("Twitter14238");
        shadowOf(dashboard.getListView()).performItemClick(row);
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        Twitter14238 screen = Robolectric.buildActivity(Twitter14238.class, next).setup().get();
        waitUntil(() -> !screen.pullRefreshList.isRefreshing());
        return screen;
    }

    private static void tap(Twitter14238 screen, int position)
    {
        ListView list = screen.getListView();
        // The child index is the list position minus the first visible position, because the
        // ListView only holds children for rows on screen.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    private static AlertDialog longPress(Twitter14238 screen, int position)
    {
        // Idling first lets pending main-looper work, such as layout, run before the row's child
        // view is looked up.
        idle();
        screen.getListView().getChildAt(position - screen.getListView().getFirstVisiblePosition()).performLongClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static TweetAdapter adapter(Twitter14238 screen)
    {
        return (TweetAdapter) screen.getListAdapter();
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times, idling and sleeping 20 ms each round, about ten seconds in all. A
     * last idle delivers anything just posted, and the assertion fails the test on timeout.
     */
    private static void waitUntil(BooleanSupplier done)
    {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
        {
            idle();
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
        idle();
        assertTrue(done.getAsBoolean());
    }
}
