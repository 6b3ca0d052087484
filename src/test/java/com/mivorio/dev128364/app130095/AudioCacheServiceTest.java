/*
 * Drives AudioCacheService both ways it is used: through command intents passed to onStartCommand,
 * and through direct calls on the bound instance. Robolectric only records the helper
 * IntentServices the cache service asks to start, so each test runs them by hand with runStarted,
 * in the order they were requested. Every broadcast matching setUp's filter is kept in arrival
 * order; last() picks the newest of one action. Tests then check both those broadcasts and the
 * service's own state: status, isCached and the file on disk.
 */
package com.mivorio.dev128364.app130095;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.mivorio.standin.StandInServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Downloads, deletes and the cache map file through AudioCacheService's intents, with the helper
 * services it starts run as the system would run them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * The tests download from this path on the local server that startServer launches.
	 */
	static final String FILES = "http://localhost:8765/audio/";
	/**
	 * Every short action name used in setUp and passed to last() is appended to this prefix.
	 */
	static final String ACTIONS = "com.mivorio.dev128364.app130095.AudioCache.broadcast.";

	/**
	 * JUnit makes a new instance for each test, so every test starts with an empty list that
	 * setUp's receiver fills.
	 */
	final List<Intent> broadcasts = new ArrayList<Intent>();
	AudioCacheService cache;

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once, before any test of the class runs.
		StandInServer.start();
	}

	@Before
	public void setUp() {
		// Set before the service is built, so every test starts with external storage reported as
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		IntentFilter filter = new IntentFilter();
		for (String action : "STATUS_CHANGE DOWNLOADED DOWNLOADING ERROR DELETED ALREADY_IN_CACHE SAVED CANCELLED LOADED".split(" ")) {
			filter.addAction(ACTIONS + action);
		}
		filter.addAction(FileDownloader.BROADCAST_PROGRESS);
		// Every category an intent carries must be in the filter for it to match, so this keeps
		// broadcasts marked CATEGORY_DEFAULT from being dropped.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
		AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
		// onBind hands back a ServiceBinder whose getService gives the instance the tests call
		// directly, alongside the intents they send it.
		cache = (AudioCacheService) ((ServiceBinder<?>) service.onBind(new Intent())).getService();
	}

	static void idle() {
		// Robolectric delivers broadcasts as posted main-looper tasks, so nothing reaches
		// broadcasts until this runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the helper service the cache service started last, as the system would. */
	static void runStarted(Class<? extends IntentService> type) {
		// Consumes one recorded start request; if it names a different class the test fails here,
		// which catches a helper started out of order or not at all.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		IntentService service = Robolectric.buildService(type, intent).create().get();
		// onHandleIntent runs on the test thread, so the helper's work is finished before idle()
		// delivers what it broadcast. Each cast reaches the subclass's own onHandleIntent, because
		// IntentService's is protected; any other type would fail the AudioCacheLoader cast.
		if (service instanceof FileDownloader) {
			((FileDownloader) service).onHandleIntent(intent);
		} else if (service instanceof AudioCacheSaver) {
			((AudioCacheSaver) service).onHandleIntent(intent);
		} else {
			((AudioCacheLoader) service).onHandleIntent(intent);
		}
		idle();
	}

	/**
	 * Returns null when no broadcast of that action has arrived.
	 */
	Intent last(String action) {
		Intent found = null;
		for (Intent intent : broadcasts) {
			if ((ACTIONS + action).equals(intent.getAction())) {
				found = intent;
			}
		}
		return found;
	}

	void download(String url) {
		// Autoplay is set to true so the first test can see the flag carried through to the
		// DOWNLOADED broadcast.
		cache.onStartCommand(new Intent(AudioCacheService.ACTION_DOWNLOAD).putExtra(AudioCacheService.EXTRA_FROM_URI, url)
				.putExtra(AudioCacheService.EXTRA_AUTOPLAY, true), 0, 1);
	}

	@Test
	public void downloadsAnItemIntoTheCacheAndDeletesIt() throws Exception {
		String url = FILES + "tone.ogg";
		download(url);
		runStarted(FileDownloader.class);

		Intent downloaded = last("DOWNLOADED");
		assertNotNull(downloaded);
		assertTrue(downloaded.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false));
		File file = new File(cache.getFilePath(url));
		// The downloaded file must match the served file byte for byte in length; the path is
		// relative to the test's working directory.
		assertEquals(new File("stubs/data/audio/files/tone.ogg").length(), file.length());
		assertTrue(cache.isCached(url));
		assertEquals("DOWNLOADED", last("STATUS_CHANGE").getStringExtra(AudioCacheService.EXTRA_STATUS));
		Intent progress = null;
		// Keeps the newest progress broadcast; after a complete download its counted bytes and its
		// total both equal the file's length.
		for (Intent intent : broadcasts) {
			progress = FileDownloader.BROADCAST_PROGRESS.equals(intent.getAction()) ? intent : progress;
		}
		assertEquals(file.length(), progress.getLongExtra(FileDownloader.EXTRA_PROGRESS_BYTES, 0));
		assertEquals(file.length(), progress.getLongExtra(FileDownloader.EXTRA_TOTAL_BYTES, 0));

		// An item already cached is answered with ALREADY_IN_CACHE.
		cache.queueDownload(url, false, false);
		idle();
		assertNotNull(last("ALREADY_IN_CACHE"));

		cache.onStartCommand(new Intent(AudioCacheService.ACTION_DELETE).putExtra(AudioCacheService.EXTRA_FROM_URI, url), 0, 2);
		// DELETED has not arrived after a single idle, so this sleeps and idles up to 50 times,
		// about one second, before giving up.
		for (int i = 0; i < 50 && last("DELETED") == null; i++) {
			Thread.sleep(20);
			idle();
		}
		assertNotNull(last("DELETED"));
		assertFalse(file.exists());
		assertFalse(cache.isCached(url));
	}

	@Test
	public void aPageOrAMissingFileIsAnErrorAndLeavesNothingInTheCache() {
		// Paired with names by index: the HTML page fails on its content type, and the missing
		// file fails with its full URL.
		String[] messages = { "Unacceptable content-type.", "Not found: " + FILES + "no-such-file.ogg" };
		String[] names = { "not-audio.html", "no-such-file.ogg" };
		for (int i = 0; i < names.length; i++) {
			String url = FILES + names[i];
			download(url);
			runStarted(FileDownloader.class);

			Intent error = last("ERROR");
			assertEquals(url, error.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
			assertEquals(messages[i], error.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE));
			// A failed download leaves the ERROR status recorded, but no file and no cache entry.
			assertEquals(CacheState.ERROR, cache.getStatus(url));
			assertFalse(new File(cache.getFilePath(url)).exists());
			assertFalse(cache.isCached(url));
		}
	}

	@Test
	public void aCancelledDownloadLeavesNoFileThatLaterCountsAsDownloaded() throws Exception {
		String url = FILES + "tone.ogg?rate=2000";
		download(url);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		FileDownloader downloader = Robolectric.buildService(FileDownloader.class, start).create().get();
		// The download runs on a worker thread so the test thread can poll its status and cancel
		// it while it is still in progress.
		Thread worker = new Thread(() -> downloader.onHandleIntent(start));
		worker.start();
		// Polls up to 100 times at 20 ms, about two seconds, until the status reaches DOWNLOADING.
		for (int i = 0; i < 100 && cache.getStatus(url) != CacheState.DOWNLOADING; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(CacheState.DOWNLOADING, cache.getStatus(url));

		cache.cancelDownload(url);
		// cancelDownload requests one more start; the test hands it to the same downloader
		// instance while that instance's worker is still inside onHandleIntent.
		Intent cancel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		downloader.onStartCommand(cancel, 0, 2);
		// Waits at most five seconds so a downloader that ignores the cancel cannot hang the test.
		worker.join(5000);
		idle();
		assertEquals(CacheState.CANCELLED, cache.getStatus(url));
		assertFalse(new File(cache.getFilePath(url)).exists());

		// Cleared so that last() sees only what the new request broadcasts.
		broadcasts.clear();
		cache.queueDownload(url, false, false);
		idle();
		// A cancelled download must not count as cached, so queueing the URL again starts
		// FileDownloader instead of answering ALREADY_IN_CACHE.
		assertNull(last("ALREADY_IN_CACHE"));
		assertEquals(FileDownloader.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void savesTheCacheMapAndLoadsItBackStartingFromNoFile() {
		String url = FILES + "chime.ogg";
		// Switching files starts AudioCacheLoader, and the map loaded from a file that does not
		// exist yet holds no entries.
		cache.switchCacheFile("Test_cache.dat");
		runStarted(AudioCacheLoader.class);
		assertEquals("Test_cache.dat", last("LOADED").getStringExtra(AudioCacheService.EXTRA_FILENAME));
		assertFalse(cache.contains(url));

		cache.setProgress(url, 1234);
		cache.onStartCommand(new Intent(AudioCacheService.ACTION_SAVE_CACHE).putExtra(AudioCacheService.EXTRA_FILENAME,
				"Test_cache.dat"), 0, 2);
		runStarted(AudioCacheSaver.class);
		assertNotNull(last("SAVED"));

		// A second service, built from scratch, loads the saved file and must report the progress
		// of 1234 written by the first.
		AudioCacheService other = Robolectric.buildService(AudioCacheService.class).create().get();
		other.onStartCommand(new Intent(AudioCacheService.ACTION_LOAD_CACHE).putExtra(AudioCacheService.EXTRA_FILENAME,
				"Test_cache.dat"), 0, 1);
		runStarted(AudioCacheLoader.class);
		assertEquals(1234, other.getProgress(url));
	}
}
