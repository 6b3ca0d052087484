/*
 * Holds a playlist's tracks in its own copy of the list, along with metadata strings that default
 * to "" and a current index that starts at -1 for no track. Lookups by index return null or ""
 * when the index is out of range, instead of throwing. next and previous move the index by the
 * shuffle and repeat modes and return -1 when the list ends or is empty. PlaylistBuilder fills the
 * package-private fields directly after construction.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of audio items with a current index, the shuffle and repeat modes used to move
 * through it, and the playback state of the service playing it. Its id has the form
 * "folder/name"; the folder names the assets/ sub-folder of its bundled tracks. Built by
 * PlaylistBuilder, stored by PlaylistStorage.
 */
public final class Playlist {
	/**
	 * One generator shared by all playlists for shuffle picks.
	 */
	private static final Random random = new Random();

	final String id;
	final String title;
	final List<AudioItem> tracks;
	String description = "";
	String imageUrl = "";
	String link = "";
	String category = "";
	String author = "";
	String ownerClass = "";
	ExpandMode expandMode = ExpandMode.AUTOMATIC;
	ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	PlaybackState playbackState = PlaybackState.Stopped;
	int currentIndex = -1;

	Playlist(String id, String title, List<AudioItem> tracks) {
		this.id = id == null ? "" : id;
		this.title = title == null ? "" : title;
		// Copied, so later changes to the caller's list do not reach this playlist.
		this.tracks = new ArrayList<AudioItem>(tracks);
	}

	/**
	 * Whether the track arrays hold an entry that must be expanded (a remote playlist or a feed)
	 * before the list can be shown. The arrays are index-aligned.
	 */
	public static boolean isExpandable(Context context, int typesArrayId, int filesArrayId) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesArrayId);
		String[] files = resources.getStringArray(filesArrayId);

		// Stops at the end of the shorter array; an entry with an empty file name never counts.
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (files[i].length() > 0 && AudioSource.fromToken(types[i]).isExpandable()) {
				return true;
			}
		}
		return false;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLink() {
		return link;
	}

	public String getCategory() {
		return category;
	}

	public String getAuthor() {
		return author;
	}

	/** The part of the id before its first "/", "" if it has none. */
	public String getFolder() {
		int slash = id.indexOf('/');
		// The test is slash > 0, so "rock/top" gives "rock", while an id starting with "/" gives
		// "".
		return slash > 0 ? id.substring(0, slash) : "";
	}

	/** Full class name of the screen that shows this list's items. */
	public String getOwnerClass() {
		return ownerClass;
	}

	/** The owner class name without its package. */
	public String getOwnerName() {
		// lastIndexOf gives -1 when there is no dot, so the whole name is returned; an empty owner
		// gives "".
		return ownerClass.substring(ownerClass.lastIndexOf('.') + 1);
	}

	public ShuffleMode getShuffleMode() {
		return shuffleMode;
	}

	public void setShuffleMode(ShuffleMode shuffleMode) {
		this.shuffleMode = shuffleMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public PlaybackState getPlaybackState() {
		return playbackState;
	}

	public void setPlaybackState(PlaybackState playbackState) {
		this.playbackState = playbackState;
	}

	public int size() {
		return tracks.size();
	}

	public List<AudioItem> getTracks() {
		// A read-only view of the live list, not a copy.
		return Collections.unmodifiableList(tracks);
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < tracks.size();
	}

	/** The item at index, null for an index out of range. */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? tracks.get(index) : null;
	}

	/** The URI of the item at index, "" for an index out of range. */
	public String getItemUri(int index) {
		return isValidIndex(index) ? tracks.get(index).getUri() : "";
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public boolean isCurrentIndex(int index) {
		// A currentIndex of -1, or one beyond the list, never matches.
		return isValidIndex(index) && index == currentIndex;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/** Index of the first item that is the same track, -1 if none. */
	public int indexOf(AudioItem item) {
		for (int i = 0; i < tracks.size(); i++) {
			// Matches by isSameTrack, not equals; with duplicates, the first match wins.
			if (tracks.get(i).isSameTrack(item)) {
				return i;
			}
		}
		return -1;
	}

	/** Index of the first item with this URI, -1 if none. */
	public int indexOfUri(String uri) {
		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Moves to the next track and returns its index. In shuffle mode that is a random other track.
	 * A MANUAL advance wraps from the last track to the first; an AUTOMATIC one (a track ended)
	 * stays on the track in ONE_TRACK mode, wraps only in ALL_TRACKS mode, and otherwise ends the
	 * list: the index becomes -1.
	 */
	public int next(AdvanceMode mode) {
		if (tracks.isEmpty()) {
			currentIndex = -1;
		} else if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
			// the same track again
		} else if (shuffleMode == ShuffleMode.SHUFFLE && tracks.size() > 1) {
			if (isValidIndex(currentIndex)) {
				// Draws among the size - 1 other tracks and skips past the current one. With 4
				// tracks and current index 2, a draw of 0, 1 or 2 gives 0, 1 or 3, each equally
				// likely, so the same track never comes twice in a row.
				int index = random.nextInt(tracks.size() - 1);
				currentIndex = index >= currentIndex ? index + 1 : index;
			} else {
				// There is no valid current track, so any track may come first.
				currentIndex = random.nextInt(tracks.size());
			}
		} else if (currentIndex + 1 < tracks.size()) {
			// Also reached in shuffle mode with a single track; an index of -1 steps to 0.
			currentIndex++;
		} else {
			// Past the last track: with 3 tracks at index 2, a manual advance gives 0, and an
			// automatic one gives -1 unless repeat is ALL_TRACKS.
			currentIndex = (mode == AdvanceMode.MANUAL || repeatMode == RepeatMode.ALL_TRACKS) ? 0 : -1;
		}
		return currentIndex;
	}

	/** Moves to the previous track, from the first to the last, and returns its index. */
	public int previous() {
		if (tracks.isEmpty()) {
			currentIndex = -1;
		} else {
			// min covers an index left beyond a shrunk list: with 3 tracks and index 5 it gives 2.
			// An index of 0 or -1 wraps to the last track.
			currentIndex = currentIndex > 0 ? Math.min(currentIndex, tracks.size()) - 1 : tracks.size() - 1;
		}
		return currentIndex;
	}

	/** The same list: the other playlist has this id (its tracks may have been refreshed). */
	public boolean isSameList(Playlist other) {
		return other != null && id.equals(other.id);
	}

	/** The very same playlist object; a copy loaded afresh, even with equal tracks, is not. */
	public boolean isIdentical(Playlist other) {
		return other == this;
	}
}
