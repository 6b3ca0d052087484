package com.mivorio.dev128364.app130095;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.mivorio.standin.StandInServer;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The track info lookups of the info dialog: stream stats from the server, tags from a file. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	static final String STREAM = "http://localhost:8765/shoutcast/chime/;";

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	static <T> T await(AtomicReference<T> result) throws InterruptedException {
		for (int i = 0; i < 250 && result.get() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result.get();
	}

	static StreamInfo stats() throws InterruptedException {
		AtomicReference<StreamInfo> result = new AtomicReference<StreamInfo>();
		new RemoteInfoTask(result::set).execute(STREAM);
		return await(result);
	}

	@Test
	public void readsTheStreamStatsWithTheListenersConnectedNow() throws Exception {
		URLConnection listener = new URL(STREAM).openConnection();
		InputStream in = listener.getInputStream();
		in.read(new byte[100]);

		StreamInfo info = stats();
		assertEquals(1, info.getCurrentListeners());
		assertEquals(1, info.getStreamStatus());
		assertEquals(1, info.getUniqueListeners());
		assertEquals(50, info.getMaxListeners());
		assertEquals(40, info.getBitrate());
		assertTrue(Arrays.asList("Chime One", "Chime Two").contains(info.getSongTitle()));

		in.close();
		for (int i = 0; i < 50 && info.getCurrentListeners() > 0; i++) {
			Thread.sleep(100);
			info = stats();
		}
		assertEquals(0, info.getCurrentListeners());
		assertEquals(1, info.getPeakListeners());
		AtomicReference<StreamInfo> none = new AtomicReference<StreamInfo>();
		new RemoteInfoTask(none::set).execute("http://localhost:8765/shoutcast/off-air/;");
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
		new FileTask(tags -> unread.set(new TrackInfo[] { tags })).execute("/sdcard/bad.ogg");
		assertNull("unreadable tags give null", await(unread)[0]);
	}
}
