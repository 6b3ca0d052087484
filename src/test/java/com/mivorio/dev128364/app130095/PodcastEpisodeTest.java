/*
 * Drives the podcast list and episode screens end to end. Each test opens a list activity and
 * waits through ServiceHost until its feed has filled the adapter. It then taps a row and builds
 * the episode screen from the intent that tap started. The screen then works the shared
 * AudioService, held in player, and its cacheService through clicks, options and seek bar drags.
 * host.runUntil and waitFor let the services and StandInServer catch up before the screen's text
 * is checked. setUp runs before each test, so each test gets its own ServiceHost and player.
 */
package com.mivorio.dev128364.app130095;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
import com.mivorio.standin.StandInServer;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The podcast episode screens, each opened by a tap on its list's row, with the audio and cache
 * services hosted and the stand-in server for the feeds and the episodes' audio.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastEpisodeTest {
	/**
	 * The base URL of the episode audio; the cache service is queried by full URL, for example
	 * MEDIA + "7935/media/friday.wav".
	 */
	static final String MEDIA = "http://localhost:8765/podcast/";
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Both are set again in setUp; player is the AudioService the host runs, so tests can read its
	 * state directly.
	 */
	ServiceHost host;
	AudioService player;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		host = ServiceHost.start();
		player = host.get(AudioService.class);
		// Mounted external storage gives the cache service its storage for downloads.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Taps the row of the list screen once it lists its episodes, and opens the episode screen the tap starts. */
	<T extends SherlockActivity> ActivityController<T> open(Class<? extends ListActivity> list, int row, Class<T> episode) {
		return tap(Robolectric.buildActivity(list).setup(), row, episode);
	}

	<T extends SherlockActivity> ActivityController<T> tap(ActivityController<? extends ListActivity> list, int row, Class<T> episode) {
		ListActivity screen = list.get();
		// The feed arrives through the host, so the tap waits until the adapter holds more than
		// row items.
		host.runUntil(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() > row);
		ListView rows = screen.getListView();
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		// The list is paused and stopped as the tap leaves it, so its pause-time work runs before
		// the episode screen starts.
		list.pause().stop();
		Intent next = shadowOf(screen).getNextStartedActivity();
		// Fails if the row started any screen other than the expected episode class.
		assertEquals(episode.getName(), next.getComponent().getClassName());
		ActivityController<T> shown = Robolectric.buildActivity(episode, next).setup();
		// One host round after setup lets the new screen's service work begin before the caller
		// checks the screen.
		host.run();
		return shown;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Calls onOptionsItemSelected with a bare menu item of that id, so the handler runs whether or
	 * not the menu would show the item.
	 */
	static void option(SherlockActivity screen, int id) {
		screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, id, 0, 0, ""));
	}

	/**
	 * Feeds the progress straight to the listener as a change made by the user. The tests pass
	 * milliseconds, for example 3000, which shows as 0:03.
	 */
	static void drag(Activity screen, int ms) {
		SeekBar bar = screen.findViewById(R.id.seekbar);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, ms, true);
	}

	/**
	 * If runUntil gives up with an AssertionError, assertEquals reports the expected status
	 * against the text actually shown, instead of a bare timeout.
	 */
	void waitFor(Activity screen, int id, String status) {
		try {
			host.runUntil(() -> text(screen, id).equals(status));
		} catch (AssertionError e) {
			assertEquals(status, text(screen, id));
		}
	}

	@Test
	public void showsTheEpisodeTheRowOpened() {
		Podcast2447_Episode screen = open(Podcast2447.class, 0, Podcast2447_Episode.class).get();
		assertEquals("The gardener", text(screen, R.id.title_text));
		assertEquals("Episode 1 of 3", text(screen, R.id.track_text));
		String date = text(screen, R.id.date_text);
		assertFalse(date.isEmpty());
		// The raw feed date must not appear as it is; the screen shows it in another format.
		assertNotEquals("Tue, 15 Dec 2026 18:30:00 +0000", date);
		assertEquals("Roof gardens, one bucket at a time.", text(screen, R.id.description_text));
		// The total time is shown as minutes and two-digit seconds.
		assertEquals("0:01", text(screen, R.id.time_total));
		assertEquals("", text(screen, R.id.status_text));
		assertTrue(shown(screen, R.id.play));
		assertFalse(shown(screen, R.id.pause));
		assertEquals("Podcast Two", screen.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void playsInTheDefaultModePausesWithABlinkingTimeAndStops() {
		Podcast2446_Episode screen = open(Podcast2446.class, 1, Podcast2446_Episode.class).get();
		screen.findViewById(R.id.play).performClick();
		// The status reads Streaming straight after the click, before the player has started.
		assertEquals("Streaming", text(screen, R.id.status_text));
		host.runUntil(player::isPlaying);
		assertEquals("The night bus", player.getCurrentItem().getTitle());
		assertTrue(shown(screen, R.id.pause));

		screen.findViewById(R.id.pause).performClick();
		host.runUntil(player::isPaused);
		waitFor(screen, R.id.status_text, "Paused");
		View time = screen.findViewById(R.id.time_current);
		// While paused, the current time blinks: across 500 ms of looper time its visibility must
		// flip.
		boolean before = time.getVisibility() == View.VISIBLE;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNotEquals(before, time.getVisibility() == View.VISIBLE);

		// the pause the screen wrote into the cache map follows the player as it plays and stops again
		screen.findViewById(R.id.play).performClick();
		host.runUntil(player::isPlaying);
		waitFor(screen, R.id.status_text, "Streaming");
		option(screen, R.id.stop);
		host.runUntil(player::isStopped);
		assertTrue(shown(screen, R.id.play));
		waitFor(screen, R.id.status_text, "");
		// Once playback has stopped, the play button's context menu must again hold an item with
		// id 14.
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		screen.onCreateContextMenu(menu, screen.findViewById(R.id.play), null);
		assertTrue("Stream is offered again", menu.findItem(14) != null);
	}

	@Test
	public void anEpisodeWithoutDescriptionSaysSo() {
		Podcast2446_Episode screen = open(Podcast2446.class, 2, Podcast2446_Episode.class).get();
		assertEquals("Markets in winter", text(screen, R.id.title_text));
		assertEquals("No description", text(screen, R.id.description_text));
	}

	@Test
	public void theSeekBarSeeksThePlayingEpisodeAndRewindGoesBackToTheStart() {
		Podcast7935_Episode screen = open(Podcast7935.class, 1, Podcast7935_Episode.class).get();
		screen.findViewById(R.id.play).performClick();
		host.runUntil(player::isPlaying);
		// Dragging to 3000 must both update the time shown and seek the player to at least 3000
		// ms.
		drag(screen, 3000);
		host.run();
		assertEquals("0:03", text(screen, R.id.time_current));
		assertTrue("at " + player.getCurrentPosition(), player.getCurrentPosition() >= 3000);

		option(screen, R.id.rewind);
		host.run();
		assertTrue(player.getCurrentPosition() < 1000);
		// Rewinding also resets the progress the cache service keeps for this episode to 0.
		assertEquals(0, screen.cacheService.getProgress(MEDIA + "7935/media/monday.wav"));
	}

	@Test
	public void downloadsWithProgressDeletesAndCancels() {
		Podcast7935_Episode screen = open(Podcast7935.class, 0, Podcast7935_Episode.class).get();
		option(screen, R.id.download);
		host.runUntil(() -> text(screen, R.id.status_text).startsWith("Downloading ") && shown(screen, R.id.download_progress));
		waitFor(screen, R.id.status_text, "Downloaded");
		assertTrue(screen.cacheService.isCached(MEDIA + "7935/media/friday.wav"));
		MenuBuilder options = new MenuBuilder(screen);
		// Creating and preparing the panel menu as the framework would lets onPreparePanel decide
		// whether Delete is visible, a step option() alone skips.
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, options);
		screen.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, options);
		assertTrue("Delete is offered", options.findItem(R.id.delete).isVisible());

		option(screen, R.id.delete);
		waitFor(screen, R.id.status_text, "Deleted");
		assertEquals("The downloaded file was deleted", ShadowToast.getTextOfLatestToast());
		// The Deleted status is temporary: 4.5 s of looper time later it has been replaced.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		assertNotEquals("Deleted", text(screen, R.id.status_text));
		assertFalse(screen.cacheService.isCached(MEDIA + "7935/media/friday.wav"));

		option(screen, R.id.download);
		host.runUntil(() -> text(screen, R.id.status_text).startsWith("Downloading "));
		option(screen, R.id.cancel_download);
		waitFor(screen, R.id.status_text, "Download cancelled");
		// Cancelling hides the progress bar and leaves nothing cached.
		assertFalse(shown(screen, R.id.download_progress));
		assertFalse(screen.cacheService.isCached(MEDIA + "7935/media/friday.wav"));

		// the cancel ends that download only
		option(screen, R.id.download);
		waitFor(screen, R.id.status_text, "Downloaded");
	}

	@Test
	public void cachedEpisodesPlayFromTheCache() {
		Podcast2447_Episode screen = open(Podcast2447.class, 2, Podcast2447_Episode.class).get();
		option(screen, R.id.download);
		waitFor(screen, R.id.status_text, "Downloaded");
		screen.findViewById(R.id.play).performClick();
		host.runUntil(player::isPlaying);
		assertTrue(player.getCurrentItem().getTitle(), player.isPlayingLocal());
		assertEquals("The baker", player.getCurrentItem().getTitle());
	}

	@Test
	public void theDownloadModeDownloadsFirstThenPlays() {
		// The preference is committed before the screen opens, so the screen uses DOWNLOAD as its
		// play mode. Play then downloads first, and the player is not yet playing right after the
		// click.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD").commit();
		Podcast2446_Episode screen = open(Podcast2446.class, 0, Podcast2446_Episode.class).get();
		screen.findViewById(R.id.play).performClick();
		assertFalse(player.isPlaying());
		host.runUntil(player::isPlaying);
		assertTrue(screen.cacheService.isCached(MEDIA + "2446/media/week50.wav"));
		assertTrue(player.isPlayingLocal());
	}

	@Test
	public void followsThePlayerAndGoesToTheEpisodeItPlays() {
		ActivityController<Podcast2446> list = Robolectric.buildActivity(Podcast2446.class).setup();
		ActivityController<Podcast2446_Episode> first = tap(list, 0, Podcast2446_Episode.class);
		first.get().findViewById(R.id.play).performClick();
		host.runUntil(player::isPlaying);
		// The playing episode screen is destroyed and the list returns to the foreground. The list
		// must then take up the player's playlist, the very same object.
		first.pause().stop().destroy();
		list.restart().resume();
		host.runUntil(() -> list.get().playlist == player.getPlaylist());
		Podcast2446_Episode other = tap(list, 2, Podcast2446_Episode.class).get();
		assertEquals("Markets in winter", text(other, R.id.title_text));
		// goto_current_track needs the audio service bound, so the test waits for audioBound
		// first. The option switches the screen to the playing row 0.
		host.runUntil(() -> other.audioBound);
		option(other, R.id.goto_current_track);
		assertEquals("A river walk", text(other, R.id.title_text));

		// the episode ends and the player moves on: the screen shows the next one
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		host.runUntil(() -> player.getTrackIndex() == 1 && player.isPlaying());
		assertEquals("The night bus", text(other, R.id.title_text));
		assertTrue(shown(other, R.id.pause));
	}

	@Test
	public void aReopenedListKeepsTheEpisodePlayedFromItsScreenAndGoesToIt() throws Exception {
		for (Class<? extends SherlockListActivity> cls : Arrays.<Class<? extends SherlockListActivity>>asList(
				Podcast2446.class, Podcast2447.class, Podcast7935.class)) {
			ActivityController<? extends SherlockListActivity> list = Robolectric.buildActivity(cls).setup();
			// The episode class is found by name: the list's full class name plus "_Episode", so
			// Podcast2446 gives Podcast2446_Episode.
			Class<? extends SherlockActivity> episodeClass = Class.forName(cls.getName() + "_Episode").asSubclass(SherlockActivity.class);
			ActivityController<? extends SherlockActivity> episode = tap(list, 1, episodeClass);
			episode.get().findViewById(R.id.play).performClick();
			host.runUntil(player::isPlaying);
			Playlist playing = player.getPlaylist();
			episode.pause().stop().destroy();
			list.destroy();

			SherlockListActivity again = Robolectric.buildActivity(cls).setup().get();
			// The reopened list hands the player a new playlist object, which must keep index 1
			// current and keep playing.
			host.runUntil(() -> player.getPlaylist() != playing);
			assertEquals(cls.getSimpleName(), 1, player.getPlaylist().getCurrentIndex());
			assertTrue(player.isPlaying());
			again.onOptionsItemSelected(new ActionMenuItem(again, 0, R.id.goto_current_track, 0, 0, ""));
			// goto_current_track on the list starts the episode screen with TRACK_INDEX set to the
			// playing index.
			assertEquals(1, shadowOf(again).getNextStartedActivity().getIntExtra("TRACK_INDEX", -1));
			// Each round ends by stopping playback, so the next podcast starts with a stopped
			// player.
			again.onOptionsItemSelected(new ActionMenuItem(again, 0, R.id.stop, 0, 0, ""));
			host.runUntil(player::isStopped);
		}
	}

	@Test
	public void leavingTheScreenSavesTheCacheMap() throws Exception {
		ActivityController<Podcast2446_Episode> shown = open(Podcast2446.class, 2, Podcast2446_Episode.class);
		// The seek bar is moved to 4000 without playing. Stopping the screen must then save that
		// position into Podcast2446_cache.dat, as text holding the file name and 4000.
		drag(shown.get(), 4000);
		shown.pause().stop();
		host.runUntil(() -> app.getFileStreamPath("Podcast2446_cache.dat").exists());
		String saved = new String(Files.readAllBytes(app.getFileStreamPath("Podcast2446_cache.dat").toPath()), "UTF-8");
		assertTrue(saved, saved.contains("week48.wav") && saved.contains("4000"));

		// the episode opens again at the saved position
		Podcast2446_Episode again = open(Podcast2446.class, 2, Podcast2446_Episode.class).get();
		assertEquals("0:04", text(again, R.id.time_current));
	}
}
