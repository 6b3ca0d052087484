/*
 * Exercises the Youtube18975 feed screen and its data layer: opening from the Dashboard, rows
 * built from the entries cursor, and thumbnails loaded by Picasso from the local server. It also
 * covers pull-to-refresh, tapping a video, trimming of stored entries, and DateParser. Entries and
 * channels are written through the content resolver at EntriesContract and ChannelsContract, and
 * the list follows those changes. A test can therefore insert or delete rows and then wait for the
 * adapter count to change.
 */
package com.mivorio.dev128364.app130095;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivorio.standin.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class YouTubeTest
{
    @Before
    public void startServer() throws Exception
    {
        StandInServer.start();
    }

    /**
     * Gives up after 100 rounds of 50 ms, about five seconds, without failing; callers assert the
     * outcome afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        // the clock moves on too, for work posted with a delay (Picasso delivers in batches)
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens channel one's screen and waits for its 12 videos. */
    private static Youtube18975 open() throws InterruptedException
    {
        Youtube18975 screen = Robolectric.buildActivity(Youtube18975.class).setup().get();
        waitFor(() -> screen.getListAdapter().getCount() == 12);
        return screen;
    }

    private static TextView text(View row, int id)
    {
        return (TextView) row.findViewById(id);
    }

    @Test
    public void theDashboardOpensTheChannelsVideosNewestFirst() throws Exception
    {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        ListView rows = dashboard.getListView();
        int row = Arrays.asList(dashboard.getResources().getStringArray(R.array.activity_000_class_names)).indexOf("Youtube18975");
        // The row's position is also passed as its id. The click only has to make the Dashboard
        // start the next screen, and that intent is then used to build Youtube18975.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        Youtube18975 screen = Robolectric.buildActivity(Youtube18975.class, next).setup().get();
        CursorAdapter adapter = (CursorAdapter) screen.getListAdapter();
        ListView list = screen.getListView();
        waitFor(() -> adapter.getCount() == 12);
        assertEquals(12, adapter.getCount());

        View newest = adapter.getView(0, null, list);
        assertEquals("Tool chest, part 3", text(newest, R.id.entry_title).getText().toString());
        assertEquals(View.VISIBLE, text(newest, R.id.entry_description).getVisibility());
        assertTrue(text(newest, R.id.entry_date).getText().length() > 0);
        ImageView thumb = (ImageView) newest.findViewById(R.id.thumbnail);
        waitFor(() -> thumb.getDrawable() != null);
        assertTrue(thumb.getDrawable() instanceof BitmapDrawable);

        // Row 10's title holds HTML markup. It is rendered as exactly one style span, with the
        // tags gone from the text.
        Spanned html = (Spanned) text(adapter.getView(10, null, list), R.id.entry_title).getText();
        assertEquals("Live Q&A session", html.toString());
        assertEquals(1, html.getSpans(0, html.length(), StyleSpan.class).length);
        // a description equal to the title, and an empty one, are hidden
        assertEquals(View.GONE, text(adapter.getView(9, null, list), R.id.entry_description).getVisibility());
        assertEquals(View.GONE, text(adapter.getView(8, null, list), R.id.entry_description).getVisibility());
    }

    @Test
    public void aThumbnailThatFailsShowsTheDefault() throws Exception
    {
        Youtube18975 screen = open();
        CursorAdapter adapter = (CursorAdapter) screen.getListAdapter();
        // Reads the channel of the row shown first, so the new entry joins the same channel's
        // list.
        long channel = ((Cursor) adapter.getItem(0)).getLong(((Cursor) adapter.getItem(0)).getColumnIndexOrThrow("channel_id"));
        ContentValues v = new ContentValues();
        v.put("channel_id", channel);
        v.put("title", "No picture");
        v.put("video_id", "nopicture00");
        // A pubdate later than all others makes the new entry sort first, at adapter position 0.
        v.put("pubdate", "2030-01-01T00:00:00Z");
        v.put("thumb", "http://localhost:8765/youtube/vi/nopicture00/default.png");
        screen.getContentResolver().insert(EntriesContract.CONTENT_URI, v);
        waitFor(() -> adapter.getCount() == 13);
        ImageView thumb = (ImageView) adapter.getView(0, null, screen.getListView()).findViewById(R.id.thumbnail);
        waitFor(() -> thumb.getDrawable() != null);
        // The thumbnail address must fail to load, and the placeholder resource
        // youtube_feed_default is shown instead.
        assertEquals(R.drawable.youtube_feed_default, shadowOf(thumb.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pullingDownFetchesTheNewEntriesAndKeepsTheTopEntryInPlace() throws Exception
    {
        Youtube18975 screen = open();
        CursorAdapter adapter = (CursorAdapter) screen.getListAdapter();
        ListView list = screen.getListView();
        // the three newest are not stored yet
        screen.getContentResolver().delete(EntriesContract.CONTENT_URI, "pubdate>=?", new String[] {"2024-03-19"});
        waitFor(() -> adapter.getCount() == 9);
        List<Runnable> fetches = new ArrayList<>();
        // Every AsyncTask is queued in fetches instead of being run. The feed download therefore
        // waits until the test runs it after scrolling.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list);
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 400; y += 30)
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        assertEquals(1, fetches.size());

        // the user scrolls down while the feed loads
        list.setSelection(list.getHeaderViewsCount() + 4);
        waitFor(() -> list.getFirstVisiblePosition() == list.getHeaderViewsCount() + 4);
        // Notes the id of the top visible row. After three rows are added above it, the screen
        // must move the selection so that the same row stays first visible.
        long top = list.getItemIdAtPosition(list.getFirstVisiblePosition());
        fetches.get(0).run();
        waitFor(() -> adapter.getCount() == 12 && !pull.isRefreshing());
        assertEquals(12, adapter.getCount());
        assertEquals(top, list.getItemIdAtPosition(list.getFirstVisiblePosition()));
    }

    @Test
    public void tappingAVideoOpensItsAddress() throws Exception
    {
        Youtube18975 screen = open();
        ListView list = screen.getListView();
        // The first position after the header views is the newest video.
        int newest = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(newest, null, list), newest, list.getItemIdAtPosition(newest));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.youtube.com/watch?v=QbHvHc12suQ", opened.getDataString());
    }

    @Test
    public void aChannelOver200EntriesKeepsItsNewest100() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        ContentValues channel = new ContentValues();
        channel.put("title", "Busy channel");
        channel.put("link", "http://localhost:8765/busy");
        long channelId = ContentUris.parseId(resolver.insert(ChannelsContract.CONTENT_URI, channel));
        // Creates 201 entries, one more than 200, whose pubdate minute count is i, so v0 is oldest
        // and v200 newest; for example, i = 61 gives 01:01.
        ContentValues[] entries = new ContentValues[201];
        for (int i = 0; i < entries.length; i++)
        {
            entries[i] = new ContentValues();
            entries[i].put("channel_id", channelId);
            entries[i].put("video_id", "v" + i);
            entries[i].put("pubdate", String.format("2024-01-01T%02d:%02d:00Z", i / 60, i % 60));
            entries[i].put("thumb", "http://localhost:8765/youtube/vi/v" + i + "/default.png");
        }
        resolver.bulkInsert(EntriesContract.CONTENT_URI, entries);

        // The test expects the channel to be trimmed by the time a DatabaseHelper has been opened
        // and closed.
        new DatabaseHelper(context).close();

        Cursor left = resolver.query(EntriesContract.CONTENT_URI, new String[] {"video_id"}, "channel_id=?", new String[] {Long.toString(channelId)}, "pubdate ASC");
        // Keeping the newest 100 of v0 to v200 leaves v101 to v200, so ascending order starts at
        // v101.
        assertEquals(100, left.getCount());
        left.moveToFirst();
        assertEquals("v101", left.getString(0));
        left.close();
    }

    @Test
    public void parsesFeedDatesAndTellsElapsedTime()
    {
        // An RFC 822 time with a +0100 offset and an ISO 8601 time in UTC name the same instant;
        // GMT and Z match in the same way.
        assertEquals(DateParser.parse("2024-03-23T13:30:00+00:00"), DateParser.parse("Sat, 23 Mar 2024 14:30:00 +0100"));
        assertEquals(DateParser.parse("2024-03-23T13:30:00Z"), DateParser.parse("Sat, 23 Mar 2024 13:30:00 GMT"));
        // Text in neither format gives null rather than an exception.
        assertNull(DateParser.parse("next Tuesday"));
        java.util.Date then = DateParser.parse("2024-03-23T13:30:00Z");
        // Five minutes between the two dates is written as "5 min. ago".
        assertEquals("5 min. ago", DateParser.formatElapsed(then, new java.util.Date(then.getTime() + 5 * 60000)));
    }
}
