/*
 * Runs the two background lookups of the info dialog, RemoteInfoTask for a stream address and
 * FileTask for a file path, and waits for each callback with await. File tags come from
 * ShadowMediaMetadataRetriever, keyed by path, so no real file is read.
 */
package com.mivorio.dev128364.app130095;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.mivorio.standin.StandInServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The track info lookups of the info dialog: a stream server without stats, tags from a file. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	/**
	 * Polls up to 250 times with 20 ms sleeps, about five seconds, idling the main looper each
	 * round so a result posted there is delivered. It returns null if nothing arrived, so a null
	 * here cannot be told apart from a timeout.
	 */
	static <T> T await(AtomicReference<T> result) throws InterruptedException {
		for (int i = 0; i < 250 && result.get() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result.get();
	}

	@Test
	public void aStreamWhoseServerHasNoStatsGivesEmptyInfo() throws Exception {
		AtomicReference<StreamInfo> none = new AtomicReference<StreamInfo>();
		new RemoteInfoTask(none::set).execute("http://localhost:8765/shoutcast/off-air/;");
		// Compares by identity, so the task must hand back the very object StreamInfo.empty()
		// returns.
		assertTrue(await(none) == StreamInfo.empty());
	}

	@Test
	public void readsArtistAlbumAndYearTagsOfAFile() throws Exception {
		ShadowMediaMetadataRetriever.addMetadata("/sdcard/tone.ogg", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Stand-in Tones");
		ShadowMediaMetadataRetriever.addMetadata("/sdcard/tone.ogg", MediaMetadataRetriever.METADATA_KEY_ALBUM, "Placeholders");
		ShadowMediaMetadataRetriever.addMetadata("/sdcard/tone.ogg", MediaMetadataRetriever.METADATA_KEY_DATE, "2024");
		AtomicReference<TrackInfo> result = new AtomicReference<TrackInfo>();
		new FileTask(result::set).execute("/sdcard/tone.ogg");

		TrackInfo info = await(result);
		assertEquals("Stand-in Tones", info.getArtist());
		assertEquals("Placeholders", info.getAlbum());
		assertEquals("2024", info.getYear());

		ShadowMediaMetadataRetriever.addException(org.robolectric.shadows.util.DataSource.toDataSource("/sdcard/bad.ogg"),
				new IllegalArgumentException("unreadable"));
		AtomicReference<TrackInfo[]> unread = new AtomicReference<TrackInfo[]>();
		// The tags are wrapped in a one-element array so the reference is set even when the
		// callback receives null. That lets await stop, and the null can then be checked inside
		// the array.
		new FileTask(tags -> unread.set(new TrackInfo[] { tags })).execute("/sdcard/bad.ogg");
		assertNull("unreadable tags give null", await(unread)[0]);
	}
}
