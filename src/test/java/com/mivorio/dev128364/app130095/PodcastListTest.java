/*
 * Robolectric tests for the podcast list screens Podcast2446, Podcast2447 and Podcast7935, each
 * launched the way the Dashboard launches it, with StandInServer answering the feed requests and
 * ServiceHost running the app's services. The helpers open a screen and wait for its episode
 * count, build a long-press context menu to read its group ids, select a context action by group
 * and row, read a row's status text, and search the recorded broadcasts. The tests cover loading
 * and saving playlists through each screen's PlaylistManager, refresh, a failing feed, a stale
 * saved playlist, feed parsing by PlaylistBuilder, row clicks, context and options actions on
 * AudioService and the cache, and the preferences screen. A new ServiceHost is made before every
 * test, so no service instance carries over from one test to the next.
 */
package com.mivorio.dev128364.app130095;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.mivorio.standin.StandInServer;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PodcastListTest
{
    /**
     * Prefix of every feed and media URI the assertions expect; a test appends a feed id and a
     * path to it.
     */
    private static final String FEEDS = "http://localhost:8765/podcast/";
    /**
     * The assertions read this application's recorded broadcasts, started services, private files
     * and shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced in setUp, so each test gets new service instances and its own start-id counter.
     */
    private ServiceHost host;

    @Before
    public void setUp() throws Exception
    {
        StandInServer.start();
        host = ServiceHost.start();
        // Robolectric's shadow environment reports external storage as mounted, so the app sees it
        // as available whenever it checks the storage state during a test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Opens the screen as its dashboard row does and waits until it lists that many episodes. */
    private <T extends ListActivity> T open(Class<T> cls, int episodes)
    {
        // The screen is not built directly. The Dashboard is set up, ActivityLauncher starts the
        // screen by its simple class name, and the intent it started is then built into the
        // activity, so the extras match a real launch.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        ActivityLauncher.launch(dashboard, cls.getSimpleName(), "");
        T screen = Robolectric.buildActivity(cls, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        // The adapter stays null until the playlist has loaded. The count must equal the expected
        // number exactly, so a wrong count fails with runUntil's timeout rather than passing
        // early.
        host.runUntil(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() == episodes);
        return screen;
    }

    /** The context menu groups a long press on the row offers. */
    private static List<Integer> longPress(ListActivity screen, int row)
    {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        ListView list = screen.getListView();
        // The menu info gets the row's own view, and the row as both its position and its id,
        // which is what a real long press on that row passes to onCreateContextMenu.
        screen.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list.getAdapter().getView(row, null, list), row, row));
        List<Integer> groups = new ArrayList<>();
        // Only group ids are collected, because choose() selects an action by its group id.
        for (int i = 0; i < menu.size(); i++)
            groups.add(menu.getItem(i).getGroupId());
        return groups;
    }

    private static void choose(ListActivity screen, int group, int row)
    {
        // The row goes in as the item's id and the action as its group id. No menu info is
        // attached, so these two numbers are all that onContextItemSelected gets from this item.
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
    }

    private static String rowStatus(ListActivity screen, int row)
    {
        ListView list = screen.getListView();
        // A new row view is built from the adapter on every call, so a runUntil that polls this
        // reads the adapter's current state each time.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.status_text)).getText().toString();
    }

    private boolean broadcast(String action)
    {
        // Every broadcast the app has recorded since the test began is searched. A match from an
        // earlier step also counts, and the order of broadcasts is not checked.
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (action.equals(intent.getAction()))
                return true;
        return false;
    }

    @Test
    public void listsTheFeedsEpisodesSavesThemAndRefreshExpandsAgain()
    {
        Podcast2446 screen = open(Podcast2446.class, 3);
        // Item 0 is the newest episode. Its URI is the media file under the feed, not the feed
        // itself.
        AudioItem newest = (AudioItem) screen.getListAdapter().getItem(0);
        assertEquals("A river walk", newest.getTitle());
        assertEquals(FEEDS + "2446/media/week50.wav", newest.getUri());
        // The second open below depends on this: until the status is SAVED, there is no playlist
        // file to load.
        host.runUntil(() -> Podcast2446_PlaylistManager.getStatus(screen) == PlaylistStatus.SAVED);

        // the next screen takes the saved playlist instead of the feed
        open(Podcast2446.class, 3);
        assertTrue(broadcast("com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.broadcast.PLAYLIST_LOADED"));

        // Delivers any pending started services and idles the looper, so the service the refresh
        // starts is the next one in the queue.
        host.run();
        screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, R.id.refresh, 0, 0, "Refresh"));
        // peekNextStartedService only looks at the intent and leaves it queued; its action shows
        // that refresh asks the PlaylistManager to expand the feed again.
        assertEquals("com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.action.EXPAND",
                shadowOf(app).peekNextStartedService().getAction());
    }

    @Test
    public void aFeedThatFailsEndsInAnErrorAndKeepsTheSavedPlaylist() throws Exception
    {
        Podcast2446 screen = open(Podcast2446.class, 3);
        host.runUntil(() -> Podcast2446_PlaylistManager.getStatus(screen) == PlaylistStatus.SAVED);
        java.nio.file.Path saved = app.getFileStreamPath("Podcast2446_playlist.json").toPath();
        // The saved playlist's bytes are kept so the test can later show that the failed expand
        // left them unchanged.
        byte[] before = java.nio.file.Files.readAllBytes(saved);
        java.io.File channel = new java.io.File("stubs/data/podcast/2446/channel.txt");
        java.io.File aside = new java.io.File(channel.getPath() + ".off");
        // Moving this data file aside makes the 2446 feed fail to load. The finally block renames
        // it back even if the wait below times out, so later tests still find it.
        assertTrue(channel.renameTo(aside));
        try
        {
            screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, R.id.refresh, 0, 0, "Refresh"));
            host.runUntil(() -> Podcast2446_PlaylistManager.getStatus(screen) == PlaylistStatus.ERROR_EXPANDING);
        }
        finally
        {
            assertTrue(aside.renameTo(channel));
        }
        // One more run delivers any queued work before the file is compared byte for byte.
        host.run();
        assertTrue(java.util.Arrays.equals(before, java.nio.file.Files.readAllBytes(saved)));
        // Reopening still lists all 3 episodes, this time from the untouched saved playlist.
        open(Podcast2446.class, 3);
    }

    @Test
    public void aSavedPlaylistOlderThanADayIsExpandedAgain() throws Exception
    {
        Podcast7935 screen = open(Podcast7935.class, 2);
        host.runUntil(() -> Podcast7935_PlaylistManager.readStatus(screen) == PlaylistStatus.SAVED);
        JSONObject saved = new JSONObject(new String(java.nio.file.Files.readAllBytes(
                app.getFileStreamPath("Podcast7935_playlist.json").toPath()), "UTF-8"));
        // Moves the saved timestamp back two days: 2 × 86,400,000 ms = 172,800,000 ms before now,
        // which is past the one-day age in the test name.
        saved.put("timestamp", System.currentTimeMillis() - 2 * 86400000L);
        // Mode 0 is Context.MODE_PRIVATE, so the file is overwritten instead of appended to.
        try (FileOutputStream out = app.openFileOutput("Podcast7935_playlist.json", 0))
        {
            out.write(saved.toString().getBytes("UTF-8"));
        }

        Podcast7935 next = open(Podcast7935.class, 2);
        // The stale file must not be loaded. The screen expands the feed again, and that still
        // yields the same 2 episodes, newest first.
        assertFalse(broadcast("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.broadcast.PLAYLIST_LOADED"));
        assertTrue(broadcast("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.broadcast.PLAYLIST_EXPANDED"));
        assertEquals("Friday briefing", ((AudioItem) next.getListAdapter().getItem(0)).getTitle());
    }

    @Test
    public void feedItemsWithoutEnclosureAreLeftOutAndWithoutDurationLastZeroSeconds()
    {
        // The four arrays run in parallel with one entry each: the feed URI, a name, an empty
        // value and the kind "feed".
        Playlist news = new PlaylistBuilder("news", "News").addTracks(new String[] {FEEDS + "7935/feed.xml"},
                new String[] {"News"}, new String[] {""}, new String[] {"feed"}).build();
        // Only 2 items come out of this feed; an item with no enclosure is not included.
        assertEquals(2, news.size());
        assertEquals("Monday briefing", news.getItem(1).getTitle());
        Playlist interviews = new PlaylistBuilder("interviews", "Interviews").addTracks(new String[] {FEEDS + "2447/feed.xml"},
                new String[] {"Interviews"}, new String[] {""}, new String[] {"feed"}).build();
        AudioItem librarian = interviews.getItem(1);
        assertEquals("The librarian", librarian.getTitle());
        // An item with no duration gets 0 seconds, while item 0's stated duration of one second is
        // kept.
        assertEquals(0, librarian.getDurationSeconds());
        assertEquals(1, interviews.getItem(0).getDurationSeconds());
        assertEquals("Studio Two", librarian.getArtist());
        assertEquals("Tue, 08 Dec 2026 18:30:00 +0000", librarian.getDate());
    }

    @Test
    public void tappingAnEpisodeOpensItsEpisodeScreen()
    {
        Podcast2447 screen = open(Podcast2447.class, 3);
        ListView list = screen.getListView();
        // A click on row 1 passes 1 as both position and id.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent episode = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.mivorio.dev128364.app130095.Podcast2447_Episode", episode.getComponent().getClassName());
        assertEquals(1, episode.getIntExtra("TRACK_INDEX", -1));
        // The screen's playlist object itself, not a copy, is registered as current, so the
        // episode screen works on the same list.
        assertSame(screen.playlist, Podcast2447_PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void longPressPlaysPausesStopsAndSharesAnEpisode()
    {
        Podcast7935 screen = open(Podcast7935.class, 2);
        AudioService player = host.get(AudioService.class);
        // Group 15 on row 0 is the action this test expects to start playback of that row.
        choose(screen, 15, 0);
        host.runUntil(player::isPlaying);
        assertEquals("Friday briefing", player.getCurrentItem().getTitle());
        // Once the episode is playing, its menu offers groups 16 and 17, which the next steps use
        // to pause and then stop.
        assertTrue(longPress(screen, 0).containsAll(java.util.Arrays.asList(16, 17)));
        choose(screen, 16, 0);
        host.runUntil(player::isPaused);
        choose(screen, 17, 0);
        host.runUntil(player::isStopped);

        // Group 4 on row 1 shares that episode. Only the start and end of the text are checked,
        // not what lies between them.
        choose(screen, 4, 1);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Listening to Monday briefing (News Room, "));
        assertTrue(text, text.endsWith(" " + FEEDS + "7935/media/monday.wav"));
    }

    @Test
    public void longPressDownloadsAnEpisodeWhoseRowFollowsTheCacheThenDeletesIt()
    {
        Podcast2447 screen = open(Podcast2447.class, 3);
        // Download actions need the bound cache service, so the test waits until the screen holds
        // it.
        host.runUntil(() -> screen.audioCacheService != null);
        // Before the download, row 2 offers group 12, which downloads. After it, the row offers
        // group 19, which deletes the file.
        assertTrue(longPress(screen, 2).contains(12));
        choose(screen, 12, 2);
        host.runUntil(() -> rowStatus(screen, 2).equals("Downloaded"));
        assertTrue(longPress(screen, 2).contains(19));
        choose(screen, 19, 2);
        host.runUntil(() -> "The downloaded file was deleted".equals(ShadowToast.getTextOfLatestToast()));
        // After the delete, the cache no longer holds row 2's media URI.
        assertFalse(screen.audioCacheService.isCached(FEEDS + "2447/media/baker.wav"));
    }

    @Test
    public void optionsSetRepeatStopGoToTheCurrentEpisodeAndOpenPreferences()
    {
        Podcast2446 screen = open(Podcast2446.class, 3);
        screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, R.id.goto_current_track, 0, 0, ""));
        // Checked before anything plays: with no current item in this list, the screen only shows
        // a toast.
        assertEquals("Nothing of this list is playing", ShadowToast.getTextOfLatestToast());

        screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, R.id.repeat_mode_all, 0, 0, ""));
        // Repeat mode is both written to the SoundBoardActivity preferences file and applied to
        // the running AudioService.
        assertEquals("ALL_TRACKS", app.getSharedPreferences("com.mivorio.dev128364.app130095.SoundBoardActivity", 0)
                .getString("REPEAT_MODE", null));
        assertEquals(RepeatMode.ALL_TRACKS, host.get(AudioService.class).getRepeatMode());

        choose(screen, 15, 1);
        host.runUntil(host.get(AudioService.class)::isPlaying);
        screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, R.id.goto_current_track, 0, 0, ""));
        // Once row 1 plays, going to the current track opens its episode screen with TRACK_INDEX
        // 1.
        assertEquals(1, shadowOf(screen).getNextStartedActivity().getIntExtra("TRACK_INDEX", -1));
        screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, R.id.stop, 0, 0, ""));
        host.runUntil(host.get(AudioService.class)::isStopped);

        screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, R.id.preferences, 0, 0, ""));
        assertEquals(PodcastPreferences.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void preferencesShowTheChosenPlayModeWhichTheScreensRead()
    {
        // Committed before the activity is built, so the list preference reads "DOWNLOAD" when it
        // is created and shows its summary.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
        PodcastPreferences preferences = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        ListPreference mode = (ListPreference) preferences.findPreference("DEFAULT_PLAY_MODE");
        assertEquals("Download, then play", mode.getSummary().toString());
        // Changing the value updates the summary at once, and getDefaultPlayMode reads the new
        // value back from the same preferences.
        mode.setValue("STREAM");
        assertEquals("Stream", mode.getSummary().toString());
        assertEquals(PlayMode.STREAM, PodcastPreferences.getDefaultPlayMode(preferences));
    }
}
