/*
 * Drives AudioService and SoundboardService the way the screens do. A test first sets the playlist
 * and player type on the bound instance, then sends play, pause, next, previous and stop actions
 * through ServiceController.startCommand with rising start ids. Each test runs idle() after its
 * commands, then reads the newest state from the collected broadcasts and the service's getters.
 * ShadowMediaPlayer replaces the platform player, so sources need no real audio.
 */
package com.mivorio.dev128364.app130095;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Playback through AudioService's binder and action intents, as the radio and podcast screens drive it. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	static final String STREAM = "http://localhost:8765/shoutcast/tone/;";
	static final String FILE = "http://localhost:8765/audio/chime.ogg";

	final List<Intent> broadcasts = new ArrayList<Intent>();

	@Before
	public void setUp() {
		// Every source reports a 5000 ms duration and a preparation delay of 0, so playback starts
		// within the same idle.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		Application app = RuntimeEnvironment.getApplication();
		IntentFilter filter = new IntentFilter();
		// Only these four actions are collected, so broadcasts.get(size - 1) is always the newest
		// of them.
		for (String action : new String[] { AudioService.BROADCAST_STATE_CHANGED, AudioService.BROADCAST_TRACK_CHANGED,
				AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED, AudioService.BROADCAST_ERROR }) {
			filter.addAction(action);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Three tracks: index 0 is the stream, 1 the remote file titled "Chime", and 2 a bundled
	 * asset. The titles become the now-playing and notification text.
	 */
	static Playlist playlist() {
		return new PlaylistBuilder("Radio12637/test", "Test")
				.addTracks(new String[] { STREAM, FILE, "tone.ogg" }, new String[] { "Tone FM", "Chime", "Bundled tone" },
						new String[] { "", "", "" }, new String[] { "stream", "remote", "asset" })
				.build();
	}

	/**
	 * The playlist and player type are set before any start command, because the play actions
	 * index into that playlist. The player type is echoed in broadcasts as EXTRA_PLAYER_TYPE.
	 */
	static <T extends AudioService> T bind(ServiceController<T> controller, Playlist playlist, int playerType) {
		T service = controller.create().get();
		@SuppressWarnings("unchecked")
		T bound = ((ServiceBinder<T>) service.onBind(new Intent())).getService();
		bound.setPlaylist(playlist);
		bound.setPlayerType(playerType);
		return bound;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the state of the newest state broadcast, or null if none has arrived.
	 */
	String lastState() {
		String state = null;
		for (Intent intent : broadcasts) {
			if (AudioService.BROADCAST_STATE_CHANGED.equals(intent.getAction())) {
				state = intent.getStringExtra(AudioService.EXTRA_STATE);
			}
		}
		return state;
	}

	@Test
	public void playsPausesResumesAndStopsATrackOfItsPlaylist() {
		ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class);
		AudioService service = bind(controller, playlist(), 3);

		// Playing index 1 puts the remote file up, which counts as streaming, and the foreground
		// notification reads "Chime (playing)".
		controller.withIntent(new Intent(service.getPlayAction()).putExtra(AudioService.EXTRA_TRACK_INDEX, 1)).startCommand(0, 1);
		idle();
		assertEquals("Playing", lastState());
		assertEquals(3, broadcasts.get(broadcasts.size() - 1).getIntExtra(AudioService.EXTRA_PLAYER_TYPE, 0));
		assertEquals("Chime", service.getNowPlayingText());
		assertEquals(1, service.getTrackIndex());
		assertTrue(service.isStreaming());
		// The notification's text is read from its "android.text" extra.
		assertEquals("Chime (playing)", shadowOf(controller.get()).getLastForegroundNotification().extras.getString("android.text"));

		controller.withIntent(new Intent(service.getPauseAction())).startCommand(0, 2);
		idle();
		assertEquals("Paused", lastState());
		// A play action without a track index resumes the paused track rather than starting a new
		// one, so the index stays 1.
		controller.withIntent(new Intent(service.getPlayAction())).startCommand(0, 3);
		idle();
		assertEquals("Playing", lastState());
		assertEquals(1, service.getTrackIndex());
		controller.withIntent(new Intent(service.getStopAction())).startCommand(0, 4);
		idle();
		assertEquals("Stopped", lastState());
		// After stop the service reports a position of -1.
		assertEquals(-1, service.getCurrentPosition());
	}

	@Test
	public void nextPreviousRepeatAndAutoAdvanceMoveThroughThePlaylist() {
		ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class);
		AudioService service = bind(controller, playlist(), 2);
		controller.withIntent(new Intent(service.getPlayAction()).putExtra(AudioService.EXTRA_TRACK_INDEX, 0)).startCommand(0, 1);
		idle();

		// Trace with three tracks: next moves 0 to 1, the first previous moves 1 to 0, and the
		// second wraps 0 to 2.
		controller.withIntent(new Intent(service.getNextAction())).startCommand(0, 2);
		idle();
		assertEquals(1, service.getTrackIndex());
		controller.withIntent(new Intent(service.getPreviousAction())).startCommand(0, 3);
		controller.withIntent(new Intent(service.getPreviousAction())).startCommand(0, 4);
		idle();
		assertEquals("the previous of the first is the last", 2, service.getTrackIndex());
		assertTrue("bundled tracks play from the assets", service.isPlayingLocal());

		service.setRepeatMode(RepeatMode.ONE_TRACK);
		// onCompletion(null) stands for the end of a track; with ONE_TRACK the same index 2 plays
		// again.
		service.onCompletion(null);
		idle();
		assertEquals(2, service.getTrackIndex());
		assertEquals("Playing", lastState());

		service.setRepeatMode(RepeatMode.OFF);
		service.onCompletion(null);
		idle();
		assertEquals("without auto-advance a finished track stops", "Stopped", lastState());

		service.setAutoAdvance(true);
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		// Play resumes index 2, the last track, so its completion under ALL_TRACKS wraps to index
		// 0.
		controller.withIntent(new Intent(service.getPlayAction())).startCommand(0, 5);
		idle();
		service.onCompletion(null);
		idle();
		assertEquals("ALL_TRACKS wraps from the last track to the first", 0, service.getTrackIndex());
	}

	@Test
	public void anUnplayableTrackIsReportedAsAnError() {
		// Setting FILE as a data source now throws, so playing index 1 fails. The newest broadcast
		// is then the error, built from "Unable to play" and the track's title, and the service
		// ends stopped.
		ShadowMediaPlayer.addException(DataSource.toDataSource(FILE), new IOException("unreadable"));
		ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class);
		AudioService service = bind(controller, playlist(), 3);

		controller.withIntent(new Intent(service.getPlayAction()).putExtra(AudioService.EXTRA_TRACK_INDEX, 1)).startCommand(0, 1);
		idle();
		Intent error = broadcasts.get(broadcasts.size() - 1);
		assertEquals(AudioService.BROADCAST_ERROR, error.getAction());
		assertEquals("Unable to play Chime", error.getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
		assertTrue(service.isStopped());
	}

	@Test
	public void soundboardPlaysThroughItsOwnActionsAndReplaysFromTheStart() {
		ServiceController<AudioService> radio = Robolectric.buildService(AudioService.class);
		// The radio service starts playing first, so two services hold notifications at once when
		// the soundboard's count is checked.
		radio.withIntent(new Intent(bind(radio, playlist(), 3).getPlayAction()).putExtra(AudioService.EXTRA_TRACK_INDEX, 0)).startCommand(0, 1);
		ServiceController<SoundboardService> controller = Robolectric.buildService(SoundboardService.class);
		SoundboardService service = bind(controller, playlist(), 0);

		controller.withIntent(new Intent(service.getPlayAction()).putExtra(AudioService.EXTRA_TRACK_INDEX, 1)).startCommand(0, 1);
		idle();
		// The soundboard answers to its own play action string, separate from AudioService's.
		assertEquals("com.mivorio.dev128364.app130095.soundboard.action.PLAY", service.getPlayAction());
		assertEquals("Playing", lastState());
		assertEquals("Chime (playing)", shadowOf(controller.get()).getLastForegroundNotification().extras.getString("android.text"));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("the radio's and the soundboard's", 2, shadowOf(notifications).getAllNotifications().size());

		// Moves to 3000 of the 5000 ms duration; playing the same index again must start it over
		// at 0, not resume from the seek point.
		MediaPlayer player = service.player.mediaPlayer;
		player.seekTo(3000);
		controller.withIntent(new Intent(service.getPlayAction()).putExtra(AudioService.EXTRA_TRACK_INDEX, 1)).startCommand(0, 2);
		idle();
		assertEquals(0, player.getCurrentPosition());
		controller.withIntent(new Intent(service.getPauseAction())).startCommand(0, 3);
		idle();
		assertEquals("Paused", lastState());
	}
}
