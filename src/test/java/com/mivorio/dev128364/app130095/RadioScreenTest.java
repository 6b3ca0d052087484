/*
 * Parameterized Robolectric tests for the two radio screens; each row of screens() runs every test
 * once for one screen. Setup opens the screen by clicking its row on the Dashboard, builds the
 * activity from the intent that click started, and waits until the list shows 5 entries after
 * expansion. The tests then check listing, saving and refresh; playback controls that follow
 * AudioService; a play error; shuffle and repeat kept across a recreate; a cancelled expand;
 * sharing; and the track-info dialogs, including across recreation. After controller.recreate(),
 * the field radio must be set again, because every helper reads the current activity through it.
 */
package com.mivorio.dev128364.app130095;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.mivorio.standin.StandInServer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The jobs of the two radio screens, each opened from its dashboard row, with AudioService and the stand-in server. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RadioScreenTest
{
    /**
     * "{0}" names each run after its screen, so a failure shows which radio screen it came from.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> screens()
    {
        return Arrays.asList(new Object[][] {
                { "Radio12637", "Tone FM live", "Chime of the day", "http://localhost:8765/audio/chime.ogg", "Radio12637/tone.ogg", "Max listeners: 100" },
                { "Radio12638", "Chime Radio live", "Tone of the week", "http://localhost:8765/audio/tone.ogg", "Radio12638/chime.ogg", "Max listeners: 50" } });
    }

    /**
     * These are filled in the same order as the columns of screens(): the screen's simple class
     * name, the live stream's title, the bundled file's title, its URI, the asset path and the
     * expected max-listeners line.
     */
    private final String screen, streamTitle, fileTitle, fileUri, asset, maxListeners;
    private ServiceHost host;
    /**
     * Kept so that a test can recreate the activity the way a configuration change does.
     */
    private ActivityController<? extends Activity> controller;
    private Activity radio;
    private AudioService service;

    public RadioScreenTest(String screen, String streamTitle, String fileTitle, String fileUri, String asset, String maxListeners)
    {
        this.screen = screen;
        this.streamTitle = streamTitle;
        this.fileTitle = fileTitle;
        this.fileUri = fileUri;
        this.asset = asset;
        this.maxListeners = maxListeners;
    }

    @Before
    public void openFromTheDashboard() throws Exception
    {
        StandInServer.start();
        host = ServiceHost.start();
        service = host.get(AudioService.class);
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        ListView rows = dashboard.getListView();
        // The screen name's index in this string array is used as the list position that gets
        // clicked.
        int row = Arrays.asList(dashboard.getResources().getStringArray(R.array.activity_000_class_names)).indexOf(screen);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        // The activity class is loaded from the name in the started intent, so one test body fits
        // both screens.
        controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        radio = controller.get();
        // The list is complete only when it has all 5 entries, including those added when the
        // playlist entry is expanded.
        host.runUntil(() -> list().getCount() == 5);
    }

    private ListView list()
    {
        return (ListView) radio.findViewById(android.R.id.list);
    }

    private String text(View parent, int id)
    {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String shown(int id)
    {
        // Reads from the window's decor view, so it also finds the control views that sit outside
        // the list.
        return text(radio.getWindow().getDecorView(), id);
    }

    private void tap(int position)
    {
        list().performItemClick(list().getAdapter().getView(position, null, list()), position, position);
    }

    private ContextMenuBuilder longPress(int position)
    {
        ContextMenuBuilder menu = new ContextMenuBuilder(radio);
        // No target view is given; the position is passed as both position and id.
        radio.onCreateContextMenu(menu, list(), new AdapterView.AdapterContextMenuInfo(null, position, position));
        return menu;
    }

    private Dialog trackInfo(int position)
    {
        // Item 0 of the long-press menu is the track-info action. The wait lasts until the info
        // dialog itself is showing.
        radio.onContextItemSelected(longPress(position).getItem(0));
        host.runUntil(this::infoShowing);
        return ShadowDialog.getLatestDialog();
    }

    /** The screen shows its info dialog (not the progress one). */
    private boolean infoShowing()
    {
        Dialog latest = ShadowDialog.getLatestDialog();
        // A ProgressDialog is also an AlertDialog, so it has to be ruled out here. The owner check
        // rejects a dialog left over from the activity instance that existed before a recreate.
        return latest instanceof AlertDialog && !(latest instanceof ProgressDialog) && latest.isShowing()
                && latest.getOwnerActivity() == radio;
    }

    @Test
    public void listsTheStationsThroughItsPlaylistManagerAndRefreshExpandsThemAgain()
    {
        assertEquals(streamTitle, text(list().getAdapter().getView(0, null, list()), R.id.title_text));
        // Row 2 comes from the expanded .pls/.m3u entry, not from an entry in the screen's own
        // list.
        assertEquals("the .pls/.m3u entry is expanded into its streams", "Chime Radio",
                text(list().getAdapter().getView(2, null, list()), R.id.title_text));
        assertNotNull(((ImageView) radio.findViewById(R.id.background_image)).getDrawable());
        File saved = radio.getFileStreamPath(screen + "_playlist.json");
        host.runUntil(saved::exists);

        // The saved file is deleted first, so its return proves that refresh saves the list again;
        // the count is still 5.
        assertTrue(saved.delete());
        shadowOf(radio).clickMenuItem(R.id.refresh);
        host.runUntil(saved::exists);
        assertEquals(5, list().getCount());
    }

    @Test
    public void tappingAStationPlaysItAndTheControlsFollowTheService()
    {
        // Row 3 holds the file whose title and URI come from this run's parameters.
        tap(3);
        host.runUntil(service::isPlaying);
        assertEquals(fileTitle, shown(R.id.track_title));
        assertEquals(View.GONE, radio.findViewById(R.id.play).getVisibility());
        // The maximum is 5000 because ServiceHost gives every media source a 5 s duration.
        assertEquals(5000, ((SeekBar) radio.findViewById(R.id.seekbar)).getMax());
        // Idling the main looper for 2 s moves the clock forward, so the elapsed time shows as
        // 0:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0:02", shown(R.id.time_current));
        assertEquals("Playing", text(list().getAdapter().getView(3, null, list()), R.id.status_text));

        radio.findViewById(R.id.pause).performClick();
        host.runUntil(service::isPaused);
        // After 600 ms of pause, the time view is in the hidden half of its blink.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("the time blinks while paused", View.INVISIBLE, radio.findViewById(R.id.time_current).getVisibility());
        assertEquals(View.VISIBLE, radio.findViewById(R.id.play).getVisibility());

        radio.findViewById(R.id.next).performClick();
        // Next moves on from row 3 to track index 4, and playback carries on.
        host.runUntil(() -> service.isPlaying() && service.getTrackIndex() == 4);
        assertEquals(View.VISIBLE, radio.findViewById(R.id.time_current).getVisibility());

        shadowOf(radio).clickMenuItem(R.id.stop);
        host.runUntil(service::isStopped);
        assertEquals("", shown(R.id.track_title));
        assertEquals("0:00", shown(R.id.time_current));
    }

    @Test
    public void aStationTheServiceCannotPlayShowsTheErrorAsTitle()
    {
        // The shadow player throws when given this URI, so the play attempt fails and the screen
        // shows "Unable to play" followed by the title.
        ShadowMediaPlayer.addException(DataSource.toDataSource(fileUri), new IOException("unreadable"));
        tap(3);
        host.runUntil(() -> shown(R.id.track_title).startsWith("Unable"));
        assertEquals("Unable to play " + fileTitle, shown(R.id.track_title));
    }

    @Test
    public void shuffleAndRepeatFromMenuAndIndicatorsAreKeptByTheService()
    {
        shadowOf(radio).clickMenuItem(R.id.shuffle_mode_on);
        shadowOf(radio).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(ShuffleMode.SHUFFLE, service.getShuffleMode());
        assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());

        // Each tap on the repeat indicator moves to the next mode: ALL_TRACKS, then OFF, then
        // ONE_TRACK.
        radio.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(RepeatMode.OFF, service.getRepeatMode());
        assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
        radio.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());

        // The AudioService instance lives in ServiceHost, outside the activity, so the modes
        // survive the recreate, and the new screen reads them back from the service.
        controller.recreate();
        radio = controller.get();
        host.runUntil(() -> list().getCount() == 5);
        assertEquals("a reopened list takes the service's shuffle mode", ShuffleMode.SHUFFLE, service.getShuffleMode());
        radio.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals(ShuffleMode.SEQUENTIAL, service.getShuffleMode());
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
    }

    /** The ERROR broadcasts' statuses, in order, that this screen's playlist manager sent. */
    private List<String> errors()
    {
        // Keeps only this screen's ERROR broadcasts, in the order they were sent. A broadcast
        // without the status extra adds null.
        List<String> statuses = new ArrayList<>();
        for (Intent sent : shadowOf(radio.getApplication()).getBroadcastIntents())
            if (sent.getAction().equals("com.mivorio.dev128364.app130095." + screen + ".PlaylistManager.broadcast.ERROR"))
                statuses.add(sent.getStringExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.STATUS"));
        return statuses;
    }

    @Test
    public void anExpandAfterACancelIsReportedOnceAsCancelled() throws Exception
    {
        // A separate instance of the screen's PlaylistManager, built directly instead of through
        // ServiceHost, so the test controls the order of commands and their start ids 1, 2 and 3.
        ServiceController<? extends Service> manager = Robolectric.buildService(
                Class.forName(radio.getClass().getName() + "_PlaylistManager").asSubclass(Service.class)).create();
        String action = "com.mivorio.dev128364.app130095." + screen + ".PlaylistManager.action.";
        manager.withIntent(new Intent(action + "CANCEL")).startCommand(0, 1);
        manager.withIntent(new Intent(action + "EXPAND")).startCommand(0, 2);
        // a save after them: its error says the worker is done with the expand
        manager.withIntent(new Intent(action + "SAVE")).startCommand(0, 3);
        host.runUntil(() -> errors().contains("ERROR_SAVING"));
        // The expand that follows the cancel is reported exactly once, as CANCELLED_EXPANDING, and
        // its report comes before the save error.
        assertEquals(Arrays.asList("CANCELLED_EXPANDING", "ERROR_SAVING"), errors());
    }

    @Test
    public void sharesALongPressedStation()
    {
        ContextMenuBuilder menu = longPress(3);
        assertEquals(fileTitle, menu.getHeaderTitle().toString());
        // Only two items appear: the track-info item at index 0 and Share at index 1.
        assertEquals("ringtone, notification and alarm items are configured off", 2, menu.size());
        assertEquals("Share", menu.getItem(1).getTitle().toString());

        radio.onContextItemSelected(menu.getItem(1));
        Intent send = shadowOf(radio).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // For a radio entry, the share text is "Listening to", the title and the URI, joined by
        // single spaces.
        assertEquals("Listening to " + fileTitle + " " + fileUri, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trackInfoOfALiveStreamShowsItsServersStatsAndSurvivesRotation()
    {
        Dialog info = trackInfo(0);
        String stats = text(info.getWindow().getDecorView(), R.id.shoutcast_text);
        // For a live stream, the dialog shows the server's status, listener counts and bitrate.
        // The current listener count is not checked, because only the start and end of the text
        // are compared.
        assertTrue(stats, stats.startsWith("Online\nListeners: "));
        assertTrue(stats, stats.endsWith(maxListeners + "\nBitrate: 40 kbit/s"));
        assertTrue(text(info.getWindow().getDecorView(), R.id.title_text).startsWith(streamTitle + "\n\n"));

        controller.recreate();
        radio = controller.get();
        // Robolectric's activity shadow keeps its own dialogs instead of the framework's managed ones,
        // so the restore that the framework does for a showing dialog 2 is done here.
        radio.showDialog(2);
        Dialog restored = ShadowDialog.getLatestDialog();
        // A new dialog instance is built after the recreate and shows the same stats as before.
        assertTrue(restored != info && restored.isShowing());
        assertEquals(stats, text(restored.getWindow().getDecorView(), R.id.shoutcast_text));
    }

    @Test
    public void trackInfoOfABundledTrackShowsItsTags() throws IOException
    {
        // The data-source key depends only on the descriptor's offset, so the source built here
        // from the asset matches the one the screen builds when it reads the same asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor file = radio.getAssets().openFd(asset);
        DataSource source = DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Placeholders");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "One Second");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");

        // Row 4 is the bundled asset track, whose tags were registered on the shadow retriever
        // above.
        View info = trackInfo(4).getWindow().getDecorView();
        assertEquals("The Placeholders", text(info, R.id.artist_text));
        assertEquals("One Second", text(info, R.id.album_text));
        assertEquals("2024", text(info, R.id.year_text));
        // A bundled track has no server stats, so that view is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void aRotationWhileABundledTracksInfoIsReadShowsTheInfoBeforeTheListIsBack()
    {
        // Track info is requested and the activity is recreated right away, before the new screen
        // has its list back.
        radio.onContextItemSelected(longPress(4).getItem(0));
        controller.recreate();
        radio = controller.get();
        // the framework's restore of the showing dialog 3, while the list is still being loaded
        radio.showDialog(3);
        host.runUntil(this::infoShowing);
        // Once the dialog shows, the test waits for the list so it can compare the dialog's title
        // with item 4's title.
        host.runUntil(() -> list().getCount() == 5);
        String title = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title_text);
        assertTrue(title, title.startsWith(((AudioItem) list().getAdapter().getItem(4)).getTitle()));
    }

    @Test
    public void trackInfoWithoutAnItemSaysItIsUnavailable()
    {
        // Shows dialog 3 with no item chosen; the screen shows a toast instead of the info.
        radio.showDialog(3);
        host.run();
        assertEquals("Unable to get the track info", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goToCurrentTrackSelectsThePlayingRow()
    {
        shadowOf(radio).clickMenuItem(R.id.goto_current_track);
        assertEquals("Nothing of this list is playing", ShadowToast.getTextOfLatestToast());

        tap(4);
        host.runUntil(service::isPlaying);
        shadowOf(radio).clickMenuItem(R.id.goto_current_track);
        // Runs the main looper before the list's selection is read.
        host.run();
        assertEquals(4, list().getSelectedItemPosition());
    }
}
