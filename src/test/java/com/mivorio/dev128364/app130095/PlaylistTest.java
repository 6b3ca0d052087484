/*
 * Exercises Playlist, PlaylistBuilder and PlaylistStorage against StandInServer, which serves the
 * remote pls and m3u files and the audio under FILES. The builder turns parallel track arrays into
 * items and expands remote playlists into their streams. The storage writes a playlist to the
 * app's private files and reads it back, and next and previous move the current index according to
 * the repeat and shuffle modes.
 */
package com.mivorio.dev128364.app130095;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mivorio.standin.StandInServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Building a playlist from the track arrays (expanding remote playlists), storing it, moving through it. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	/**
	 * The port is written out here; it must match the port StandInServer listens on.
	 */
	static final String FILES = "http://localhost:8765/audio/";

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	@Test
	public void expandsRemotePlsAndM3uEntriesIntoTheirStreams() {
		// The four arrays are parallel: the URI, title, description and source type at each index.
		// The types match without regard to case, so "PLAYLIST" is expanded like "playlist".
		Playlist playlist = new PlaylistBuilder("Radio12637/expanded", "Stations")
				.addTracks(new String[] { FILES + "stations.pls", "tone.ogg", FILES + "stations.m3u", FILES + "missing.pls" },
						new String[] { "From pls", "Bundled", "From m3u", "Gone" }, new String[] { "d1", "d2", "d3", "d4" },
						new String[] { "playlist", "asset", "PLAYLIST", "playlist" })
				.build();

		// The pls gives items 0 and 1, both carrying its description d1. The bundled tone.ogg is
		// item 2, and the m3u and the missing pls together account for items 3 and 4.
		assertEquals(5, playlist.size());
		assertEquals("http://localhost:8765/shoutcast/tone/;", playlist.getItemUri(0));
		assertEquals("Chime Radio", playlist.getItem(1).getTitle());
		assertTrue(playlist.getItem(1).isLiveStream());
		assertEquals("d1", playlist.getItem(1).getDescription());
		assertTrue(playlist.getItem(2).isAsset());
		assertEquals("Tone FM", playlist.getItem(3).getTitle());
		// The folder is the part of the builder's id before the slash: "Radio12637/expanded" gives
		// "Radio12637".
		assertEquals("Radio12637", playlist.getFolder());
	}

	@Test
	public void savesAndLoadsAPlaylistWithItsTimeStamp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The owner is given as a full class name; getOwnerName later returns only the part after
		// the last dot, "Episode".
		Playlist saved = new PlaylistBuilder("Podcast2446/saved", "Saved").setOwner("com.example.Episode")
				.setShuffleMode(ShuffleMode.SHUFFLE).setCurrentIndex(1)
				.setTracks(java.util.Arrays.asList(new AudioItem(FILES + "tone.ogg", "One", "", AudioSource.REMOTE),
						new AudioItem(FILES + "chime.ogg", "Two", "", AudioSource.REMOTE, "Artist", "Album", "2024", 61)))
				.build();
		// The stored timestamp must fall between this moment and the end of loading, so it is
		// taken at save time.
		long before = System.currentTimeMillis();
		new PlaylistStorage(saved).save(context, "Test_playlist.json");

		PlaylistStorage storage = new PlaylistStorage();
		storage.load(context, "Test_playlist.json");
		Playlist loaded = storage.getPlaylist(context);
		assertTrue(storage.timestamp >= before && storage.timestamp <= System.currentTimeMillis());
		// indexOf finds item 1 of the saved list inside the loaded copy, so items compare by
		// value, not by identity.
		assertTrue(loaded.isSameList(saved) && loaded.size() == 2 && loaded.indexOf(saved.getItem(1)) == 1);
		assertEquals(61, loaded.getCurrentItem().getDurationSeconds());
		assertEquals("Episode", loaded.getOwnerName());
		assertEquals(ShuffleMode.SHUFFLE, loaded.getShuffleMode());

		// A missing file must surface as FileNotFoundException. This check comes first because
		// that type is also an IOException and would satisfy the broader catch below.
		try {
			new PlaylistStorage().load(context, "No_playlist.json");
			throw new AssertionError("a missing file must be reported");
		} catch (FileNotFoundException expected) {
		}
		// Writes text that isn't JSON into a private file, so loading it must fail with an
		// IOException.
		OutputStream out = context.openFileOutput("Bad_playlist.json", Context.MODE_PRIVATE);
		out.write("not json".getBytes());
		out.close();
		try {
			new PlaylistStorage().load(context, "Bad_playlist.json");
			throw new AssertionError("a broken file must be reported");
		} catch (IOException expected) {
		}
	}

	@Test
	public void nextFollowsTheRepeatModeAtTheEndAndWrapsWhenAskedByTheUser() {
		Playlist playlist = new PlaylistBuilder("Radio12637/modes", "Modes")
				.addTracks(new String[] { "a", "b" }, new String[] { "A", "B" }, new String[] { "", "" }, new String[] { "remote", "remote" })
				.setCurrentIndex(1).build();

		// Index 1 is the last of two tracks, and with no repeat mode set, a manual next wraps to
		// 0.
		assertEquals(0, playlist.next(AdvanceMode.MANUAL));
		playlist.setCurrentIndex(1);
		// Automatic advance from the last track: ONE_TRACK stays at 1, ALL_TRACKS wraps to 0, and
		// OFF returns -1 for the end.
		playlist.setRepeatMode(RepeatMode.ONE_TRACK);
		assertEquals(1, playlist.next(AdvanceMode.AUTOMATIC));
		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		assertEquals(0, playlist.next(AdvanceMode.AUTOMATIC));
		playlist.setCurrentIndex(1);
		playlist.setRepeatMode(RepeatMode.OFF);
		assertEquals(-1, playlist.next(AdvanceMode.AUTOMATIC));
		assertEquals(1, playlist.previous());

		playlist.setShuffleMode(ShuffleMode.SHUFFLE);
		// With two tracks, shuffle's other track can only be index 0, so the result is fixed.
		assertEquals("shuffle picks another track", 0, playlist.next(AdvanceMode.MANUAL));
	}
}
