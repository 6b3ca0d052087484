/*
 * Runs one MediaPlayer-backed playback session, either for a playlist handed over through the
 * binder or for a single URL. Action intents arrive in onStartCommand, and bound screens call the
 * methods directly. A request goes through handleIntent, skip or rewind into playTrack and then
 * playItem, which picks an asset, a local file, a cached download or the network and starts
 * preparing. onPrepared and resume both end in startPlayback, which applies the pending seek and
 * the current audio focus. Every state change passes through setPlaybackState, and foreground
 * status is entered in updateNotification and left by pause(true), stop and onDestroy.
 */
package com.mivorio.dev128364.app130095;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of the playlist it is given (through its binder) as started with its action
 * intents, and reports what it does as broadcasts:
 * <dl>
 * <dt>broadcast.STATE_CHANGED</dt><dd>extra.STATE (a PlaybackState name), extra.PLAYER_TYPE,
 * extra.CURRENT_ITEM</dd>
 * <dt>broadcast.POSITION_CHANGED</dt><dd>extra.SEEK_POSITION (ms), extra.FILE (the item's URI); every
 * second while playing</dd>
 * <dt>broadcast.NOW_PLAYING_TEXT_CHANGED</dt><dd>extra.NOW_PLAYING_TEXT</dd>
 * <dt>broadcast.TRACK_CHANGED</dt><dd>extra.TRACK_INDEX, extra.CURRENT_ITEM</dd>
 * <dt>broadcast.ERROR</dt><dd>extra.ERROR_MESSAGE</dd>
 * </dl>
 * Remote items are streamed, or played from the audio cache when their download is there (unless
 * setUseCache(false) was called); bundled items are read from assets/&lt;playlist folder&gt;/. While
 * playing, the service is in the foreground with the "(playing)" notification.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	private static final String PACKAGE = "com.mivorio.dev128364.app130095";

	/**
	 * Handled by onStartCommand. ACTION_START has no branch there, so an intent with it only
	 * applies extra.PLAYER_TYPE.
	 */
	public static final String ACTION_START = PACKAGE + ".audio.action.START";
	public static final String ACTION_PLAY = PACKAGE + ".audio.action.PLAY";
	public static final String ACTION_PAUSE = PACKAGE + ".audio.action.PAUSE";
	public static final String ACTION_STOP = PACKAGE + ".audio.action.STOP";
	public static final String ACTION_NEXT = PACKAGE + ".audio.action.NEXT";
	public static final String ACTION_PREVIOUS = PACKAGE + ".audio.action.PREVIOUS";
	public static final String ACTION_URL = PACKAGE + ".audio.action.URL";
	public static final String ACTION_PAUSE_IF_PLAYING = PACKAGE + ".audio.action.PAUSE_IF_PLAYING";
	public static final String ACTION_PLAY_IF_PAUSED = PACKAGE + ".audio.action.PLAY_IF_PAUSED";

	public static final String BROADCAST_STATE_CHANGED = PACKAGE + ".broadcast.STATE_CHANGED";
	public static final String BROADCAST_POSITION_CHANGED = PACKAGE + ".broadcast.POSITION_CHANGED";
	public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PACKAGE + ".broadcast.NOW_PLAYING_TEXT_CHANGED";
	public static final String BROADCAST_TRACK_CHANGED = PACKAGE + ".broadcast.TRACK_CHANGED";
	public static final String BROADCAST_ERROR = PACKAGE + ".broadcast.ERROR";

	public static final String EXTRA_TRACK_INDEX = PACKAGE + ".extra.TRACK_INDEX";
	public static final String EXTRA_PLAYER_TYPE = PACKAGE + ".extra.PLAYER_TYPE";
	public static final String EXTRA_SEEK_TO = PACKAGE + ".extra.SEEK_TO";
	public static final String EXTRA_AUDIO_ITEM = PACKAGE + ".extra.AUDIO_ITEM";
	public static final String EXTRA_STATE = PACKAGE + ".extra.STATE";
	public static final String EXTRA_CURRENT_ITEM = PACKAGE + ".extra.CURRENT_ITEM";
	public static final String EXTRA_SEEK_POSITION = PACKAGE + ".extra.SEEK_POSITION";
	public static final String EXTRA_FILE = PACKAGE + ".extra.FILE";
	public static final String EXTRA_NOW_PLAYING_TEXT = PACKAGE + ".extra.NOW_PLAYING_TEXT";
	public static final String EXTRA_ERROR_MESSAGE = PACKAGE + ".extra.ERROR_MESSAGE";

	private static final String NOTIFICATION_CHANNEL = PACKAGE + ".playback";
	private static final int POSITION_INTERVAL_MILLIS = 1000;

	/**
	 * Built without a Looper argument, so it posts to the looper of the thread that creates the
	 * service, which for an Android service is the main thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Broadcasts the position and posts itself again only while Playing, so the first run in any
	 * other state ends the chain. onPlaybackStarted, onPlaybackPaused and onPlaybackStopped remove
	 * pending runs, so two chains never overlap.
	 */
	private final Runnable positionTicker = new Runnable() {
		@Override
		public void run() {
			if (playbackState == PlaybackState.Playing) {
				notifyProgress(getCurrentUri(), getCurrentPosition());
				handler.postDelayed(this, POSITION_INTERVAL_MILLIS);
			}
		}
	};

	/**
	 * Created lazily by playItem and reused for every later track; released and set to null only
	 * in onDestroy.
	 */
	AudioPlayer player;
	AudioFocusHelper audioFocus;
	/**
	 * Starts without focus. updateFocus sets Focused only when the request succeeds, and
	 * onFocusChanged overwrites it with whatever AudioFocusHelper reports.
	 */
	FocusState focusState = FocusState.NoFocusNoDuck;
	PlaybackState playbackState = PlaybackState.Stopped;

	private Playlist playlist;
	private AudioItem currentItem;
	private String nowPlayingText = "";
	private int playerType;
	private boolean autoAdvance;
	/** On until a screen turns it off: the episode screens play downloads and never set it. */
	private boolean useCache = true;
	/**
	 * Set by playItem for each item. It is false for assets, local files and cached downloads
	 * found on disk, and true otherwise; isStreaming and isPlayingLocal also require isActive.
	 */
	private boolean streaming;
	/**
	 * Whether startForeground has run since the last leaveForeground; updateNotification uses it
	 * to choose between startForeground and a plain notify.
	 */
	private boolean foreground;
	private RepeatMode repeatMode = RepeatMode.OFF;
	/** Position (ms) to seek to once the player is prepared, -1 for none. */
	private int pendingSeek = -1;

	@Override
	public void onCreate() {
		super.onCreate();
		audioFocus = new AudioFocusHelper(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder<AudioService>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// The type is applied before the action, so the state broadcasts that this action
			// triggers already carry it; -1 means absent and keeps the old type.
			int type = intent.getIntExtra(EXTRA_PLAYER_TYPE, -1);

			if (type != -1) {
				setPlayerType(type);
			}
			if (ACTION_PLAY.equals(action)) {
				handleIntent(intent);
			} else if (ACTION_PAUSE.equals(action)) {
				pause(true);
			} else if (ACTION_STOP.equals(action)) {
				stop();
			} else if (ACTION_NEXT.equals(action)) {
				skip();
			} else if (ACTION_PREVIOUS.equals(action)) {
				rewind();
			} else if (ACTION_URL.equals(action)) {
				handleUrl(intent);
			} else if (ACTION_PAUSE_IF_PLAYING.equals(action)) {
				pauseIfPlaying();
			} else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
				playIfPaused(intent);
			}
		}
		// If the process is killed, the system does not restart the service just to replay this
		// command.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Cancels any pending ticker before the player is released.
		handler.removeCallbacks(positionTicker);
		if (player != null) {
			player.release();
			player = null;
		}
		if (audioFocus != null) {
			audioFocus.abandonFocus();
		}
		focusState = FocusState.NoFocusNoDuck;
		leaveForeground();
		super.onDestroy();
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		// Replaces the reference only. The current track and state are kept, and repeatMode
		// reaches the new playlist only when setRepeatMode is called again.
		this.playlist = playlist;
	}

	/** Who plays: 2 for the podcast screens, 3 for the radio screens. Sent in extra.PLAYER_TYPE. */
	public int getPlayerType() {
		return playerType;
	}

	public void setPlayerType(int playerType) {
		this.playerType = playerType;
	}

	/** Whether the next track of the playlist starts when one ends. */
	public void setAutoAdvance(boolean autoAdvance) {
		this.autoAdvance = autoAdvance;
	}

	/** Whether remote items are played from the audio cache when their download is there. */
	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	public ShuffleMode getShuffleMode() {
		return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
	}

	public PlaybackState getPlaybackState() {
		return playbackState;
	}

	public boolean isPlaying() {
		return playbackState == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return playbackState == PlaybackState.Paused;
	}

	public boolean isPreparing() {
		return playbackState == PlaybackState.Preparing;
	}

	public boolean isStopped() {
		return playbackState == PlaybackState.Stopped;
	}

	/** Preparing, playing or paused a track. */
	public boolean isActive() {
		return playbackState != PlaybackState.Stopped;
	}

	public boolean isPrepared() {
		return player != null && player.prepared;
	}

	/** Active on a track read from the network. */
	public boolean isStreaming() {
		return isActive() && streaming;
	}

	/** Active on a track read from this device (asset, local file or cached download). */
	public boolean isPlayingLocal() {
		return isActive() && !streaming;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public String getNowPlayingText() {
		return nowPlayingText;
	}

	/** Position in ms, -1 when unknown. */
	public int getCurrentPosition() {
		// Asks the player only while active, so after stop has reset it the result is -1 rather
		// than a value from the reset player.
		return player != null && isActive() ? player.getCurrentPosition() : -1;
	}

	/** Duration in ms, -1 when unknown. */
	public int getDuration() {
		return player != null && isActive() ? player.getDuration() : -1;
	}

	/** Index of the current item in the playlist, -1 when it is not from the playlist. */
	public int getTrackIndex() {
		// Matches by track rather than by index, so an item started through handleUrl yields -1
		// while it plays.
		return playlist != null && currentItem != null && AudioItem.isSameTrack(playlist.getCurrentItem(), currentItem)
				? playlist.getCurrentIndex() : -1;
	}

	public void seekTo(int millis) {
		// With SEEK_TO support it seeks at once and broadcasts the new position. Otherwise, during
		// Preparing, the value waits in pendingSeek for startPlayback; in any other state the
		// request is dropped.
		if (player != null && player.supports(MediaKey.SEEK_TO)) {
			player.seekTo(millis);
			notifyProgress(getCurrentUri(), millis);
		} else if (playbackState == PlaybackState.Preparing) {
			pendingSeek = millis;
		}
	}

	/** Notification id; differs per kind of service so each shows its own. */
	int getType() {
		// This class uses 0, so its notification id in updateNotification is 1.
		return 0;
	}

	/** The audio focus asked for (AudioManager.AUDIOFOCUS_GAIN...). */
	int getMode() {
		return AudioManager.AUDIOFOCUS_GAIN;
	}

	/**
	 * PLAY: extra.TRACK_INDEX (default: the playlist's current index, or 0) from extra.SEEK_TO ms.
	 * The track already playing goes on; the paused one resumes.
	 */
	void handleIntent(Intent intent) {
		// -1 when absent. playTrack stores it as pendingSeek, and startPlayback seeks only for
		// positive values.
		int seekTo = intent.getIntExtra(EXTRA_SEEK_TO, -1);

		// With no playlist, a PLAY can only resume a paused item, such as one started by URL.
		if (playlist == null) {
			if (isPaused()) {
				resume();
			}
			return;
		}
		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
		if (index == -1) {
			// Example: a valid current index of 3 gives 3; a current index of -1 or past the end
			// falls back to 0.
			index = playlist.isValidIndex(playlist.getCurrentIndex()) ? playlist.getCurrentIndex() : 0;
		}
		// An out-of-range extra.TRACK_INDEX is ignored with no broadcast.
		if (!playlist.isValidIndex(index)) {
			return;
		}
		// The same track is already loaded, so the player and its position are kept instead of
		// being prepared again; only the seek and the resume are applied.
		if (isActive() && AudioItem.isSameTrack(playlist.getItem(index), currentItem)) {
			playlist.setCurrentIndex(index);
			if (seekTo >= 0) {
				seekTo(seekTo);
			}
			if (isPaused()) {
				resume();
			}
		} else {
			playTrack(index, seekTo);
		}
	}

	/** URL: plays the intent's data URI on its own. */
	void handleUrl(Intent intent) {
		String uri = intent.getDataString();
		if (uri != null && uri.length() > 0) {
			// A bare REMOTE item with empty title and artist fields. It is not added to the
			// playlist, and it still goes through the cache lookup in playItem.
			playItem(new AudioItem(uri, "", "", AudioSource.REMOTE), -1);
		}
	}

	void pauseIfPlaying() {
		if (isPlaying()) {
			pause(false);
		}
	}

	/** Resumes when paused on the extra.AUDIO_ITEM track (or any track when it is absent). */
	void playIfPaused(Intent intent) {
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		if (isPaused() && (item == null || item.isSameTrack(currentItem))) {
			resume();
		}
	}

	/** Pauses a playing track; removeNotification also takes the service out of the foreground. */
	void pause(boolean removeNotification) {
		if (isPlaying()) {
			// Reached only while Playing, and playItem has created the player by then.
			player.mediaPlayer.pause();
			setPlaybackState(PlaybackState.Paused);
			if (removeNotification) {
				// ACTION_PAUSE passes true. Focus loss and pauseIfPlaying pass false and keep the
				// ongoing notification.
				leaveForeground();
			}
			onPlaybackPaused();
		}
	}

	void stop() {
		if (isActive()) {
			// player.reset keeps the instance for the next playItem. focusState is cleared only
			// when abandoning focus succeeds.
			if (player != null) {
				player.reset();
			}
			setPlaybackState(PlaybackState.Stopped);
			if (audioFocus != null && audioFocus.abandonFocus()) {
				focusState = FocusState.NoFocusNoDuck;
			}
			leaveForeground();
			onPlaybackStopped();
		}
		// Runs even when nothing was active. A service that is still bound stays alive after
		// stopSelf until it is unbound.
		stopSelf();
	}

	/** The next track of the playlist (a random one in shuffle mode). */
	void skip() {
		if (playlist != null && playlist.size() > 0) {
			// Playlist.next chooses the index; playTrack stops the service if there is no item
			// there.
			playTrack(playlist.next(AdvanceMode.MANUAL), -1);
		}
	}

	/** The previous track of the playlist. */
	void rewind() {
		if (playlist != null && playlist.size() > 0) {
			playTrack(playlist.previous(), -1);
		}
	}

	void updateFocus() {
		// Asks only when not already Focused. On refusal focusState keeps its old value, and
		// startPlayback acts on that value.
		if ((focusState != FocusState.Focused) && (audioFocus != null) && (audioFocus.requestFocus(AudioManager.STREAM_MUSIC))) {
			focusState = FocusState.Focused;
		}
	}

	/** Called by AudioFocusHelper. */
	void onFocusChanged(FocusState state) {
		// Stored even when not playing, so the next startPlayback takes its volume, or its paused
		// start, from it.
		focusState = state;
		if (player != null && isPlaying()) {
			if (state == FocusState.NoFocusNoDuck) {
				pause(false);
			} else {
				// Ducking plays at 10% volume; any other state that holds focus restores full
				// volume.
				float volume = state == FocusState.NoFocusCanDuck ? 0.1f : 1.0f;
				player.mediaPlayer.setVolume(volume, volume);
			}
		}
	}

	private void playTrack(int index, int seekTo) {
		AudioItem item = playlist.getItem(index);
		// No item at that index ends playback entirely through stop.
		if (item == null) {
			stop();
			return;
		}
		playlist.setCurrentIndex(index);

		// Listeners receive TRACK_CHANGED first, then NOW_PLAYING_TEXT_CHANGED and STATE_CHANGED
		// with Preparing from playItem.
		Intent intent = new Intent(BROADCAST_TRACK_CHANGED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_TRACK_INDEX, index);
		intent.putExtra(EXTRA_CURRENT_ITEM, item);
		sendBroadcast(intent);
		playItem(item, seekTo);
	}

	private void playItem(AudioItem item, int seekTo) {
		// Set before the title broadcast and before any failure, so failed() can name this track.
		currentItem = item;
		handler.removeCallbacks(positionTicker);
		updateFocus();
		if (player == null) {
			player = new AudioPlayer(this, this);
		}
		player.reset();
		nowPlayingText = getTrackTitle();
		notifyTitle(nowPlayingText);

		try {
			if (item.isAsset()) {
				String folder = playlist != null ? playlist.getFolder() : "";
				// Example: folder "rock" and URI "a.mp3" open asset "rock/a.mp3"; an empty folder,
				// or no playlist, opens "a.mp3".
				player.setSource(getAssets().openFd(folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri()));
				streaming = false;
			} else if (item.isLocalFile()) {
				player.setSource(item.getUri(), true);
				streaming = false;
			} else {
				// The lookup is skipped when useCache is off. If a path is known but the file is
				// gone, streaming becomes true and the remote URI is used. The second setSource
				// argument is false only for live streams.
				String cached = useCache ? AudioCacheMap.filePathFor(item.getUri()) : null;
				streaming = cached == null || !new File(cached).exists();
				player.setSource(streaming ? item.getUri() : cached, !item.isLiveStream());
			}
		} catch (IOException e) {
			// An unreadable source goes straight to failed(), which stops and broadcasts ERROR;
			// the state never reaches Preparing.
			e.printStackTrace();
			failed();
			return;
		}
		// Replaces any value left from an earlier track.
		pendingSeek = seekTo;
		setPlaybackState(PlaybackState.Preparing);
		// Ends in onPrepared on success or in onError on failure.
		player.prepare();
	}

	/** Called when MediaPlayer is ready. */
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Playing is broadcast before the focus check in startPlayback, which may switch the state
		// to Paused at once.
		setPlaybackState(PlaybackState.Playing);

		// The first call in a session also puts the service in the foreground.
		updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		startPlayback();
	}

	/** Starts the prepared player, at the position asked for, at a volume that suits the focus. */
	void startPlayback() {
		player.prepared = true;
		// Only positive values are sought, so 0 and -1 both leave the player where it is. In
		// resume, pendingSeek is already -1, so the paused position is kept.
		if (pendingSeek > 0 && player.supports(MediaKey.SEEK_TO)) {
			player.seekTo(pendingSeek);
		}
		pendingSeek = -1;
		if (focusState == FocusState.NoFocusNoDuck) {
			// playing without focus is not allowed: wait paused until the user asks again
			player.mediaPlayer.pause();
			setPlaybackState(PlaybackState.Paused);
			return;
		}
		float volume = focusState == FocusState.NoFocusCanDuck ? 0.1f : 1.0f;
		player.mediaPlayer.setVolume(volume, volume);
		player.mediaPlayer.start();
		onPlaybackStarted();
	}

	private void resume() {
		// Asks for focus again first, so a track paused by focus loss can start once the request
		// succeeds.
		updateFocus();
		setPlaybackState(PlaybackState.Playing);
		updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		startPlayback();
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		onPlaybackCompleted();
		// If onPlaybackCompleted started another track, the state is now Preparing and stop is
		// skipped. Only when nothing follows does the state stay Playing and lead to stop.
		if (isPlaying()) {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		failed();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private void failed() {
		// Read before stop so the error message names the failed track.
		String title = getTrackTitle();
		stop();

		Intent intent = new Intent(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.error_unable_to_play, title));
		sendBroadcast(intent);
	}

	/** A track ended: the same one again in ONE_TRACK mode, else the next one when auto-advancing. */
	protected void onPlaybackCompleted() {
		if (repeatMode == RepeatMode.ONE_TRACK && currentItem != null) {
			// Replays currentItem even when it came from a URL rather than the playlist.
			playItem(currentItem, -1);
		} else if (autoAdvance && playlist != null) {
			int index = playlist.next(AdvanceMode.AUTOMATIC);
			// An invalid index starts nothing, so onCompletion then stops the service.
			if (playlist.isValidIndex(index)) {
				playTrack(index, -1);
			}
		}
	}

	protected void onPlaybackStarted() {
		handler.removeCallbacks(positionTicker);
		// Runs the ticker once at once: the position is broadcast now and again every second
		// after.
		positionTicker.run();
	}

	protected void onPlaybackPaused() {
		handler.removeCallbacks(positionTicker);
		// Sends one last position so listeners show where the pause happened.
		notifyProgress(getCurrentUri(), getCurrentPosition());
	}

	protected void onPlaybackStopped() {
		handler.removeCallbacks(positionTicker);
	}

	protected void notifyTitle(String title) {
		Intent intent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_NOW_PLAYING_TEXT, title);
		sendBroadcast(intent);
	}

	protected void notifyProgress(String uri, long position) {
		Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The long is narrowed to int; every caller here passes an int position.
		intent.putExtra(EXTRA_SEEK_POSITION, (int) position);
		intent.putExtra(EXTRA_FILE, uri);
		sendBroadcast(intent);
	}

	void setPlaybackState(PlaybackState state) {
		// All state changes in this class go through here, so the playlist's copy and the
		// broadcast follow playbackState.
		playbackState = state;
		if (playlist != null) {
			playlist.setPlaybackState(state);
		}

		Intent intent = new Intent(BROADCAST_STATE_CHANGED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATE, state.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, getPlayerType());
		intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
		sendBroadcast(intent);
	}

	/** The current item's title, or its URI when it has none; "" when there is no item. */
	String getTrackTitle() {
		return currentItem != null ? currentItem.toString() : "";
	}

	/** The current item's URI; "" when there is no item. */
	String getCurrentUri() {
		return currentItem != null ? currentItem.getUri() : "";
	}

	/** Shows the text in the service's notification, putting the service in the foreground. */
	void updateNotification(String text) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Android 8 and later need a channel; creating one that already exists does not
			// duplicate it.
			manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
					getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, NOTIFICATION_CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		Notification notification = builder.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setOngoing(true)
				.build();
		int id = 1 + getType();

		if (!foreground) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// Android 10 and later are given the media-playback foreground type.
				startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
			} else {
				startForeground(id, notification);
			}
			foreground = true;
		} else {
			// Already in the foreground: only the text changes, under the same id.
			manager.notify(id, notification);
		}
	}

	private void leaveForeground() {
		if (foreground) {
			// true also removes the notification.
			stopForeground(true);
			foreground = false;
		}
	}
}
