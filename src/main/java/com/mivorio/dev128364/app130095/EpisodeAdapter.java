/*
 * Adapts a Playlist to list rows built from the given layout. Each row shows the item's title, in
 * bold at the playlist's current index. Its date is parsed and formatted, or shown raw if it
 * cannot be parsed. A status line is built from the cache store. Both setters redraw the list.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;

/**
 * The rows of a podcast's episode list, one per playlist item: the episode's title (bold for the
 * playlist's current track), its date, and its cache or playback state as the cache store holds
 * it, with the position it resumes from.
 */
public class EpisodeAdapter extends BaseAdapter {
	private final Context context;
	private final int rowLayoutResId;
	private Playlist playlist;
	private CacheStore cacheStore;

	EpisodeAdapter(Context context, Playlist playlist, CacheStore cacheStore, int rowLayoutResId) {
		this.context = context;
		this.playlist = playlist;
		this.cacheStore = cacheStore;
		this.rowLayoutResId = rowLayoutResId;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	/** The cache store the rows read their state from, or null while the cache is not bound. */
	void setCacheStore(CacheStore cacheStore) {
		this.cacheStore = cacheStore;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return playlist != null && playlist.isValidIndex(position) ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; every field is set below, so no old text is left
		// over.
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(rowLayoutResId, parent, false);
		AudioItem item = (AudioItem)getItem(position);
		TextView title = (TextView)row.findViewById(R.id.title_text);
		TextView date = (TextView)row.findViewById(R.id.date_text);
		TextView status = (TextView)row.findViewById(R.id.status_text);
		title.setText(item != null ? item.getTitle() : "");
		title.setTypeface(null, playlist.getCurrentIndex() == position ? Typeface.BOLD : Typeface.NORMAL);
		date.setText(item != null ? dateText(item.getDate()) : "");

		// Example: state DOWNLOADED with a saved position gives the state text, a space, then the
		// formatted time. State NONE with a position gives the time alone. With no store bound,
		// the line is empty.
		String state = "";
		if (item != null && cacheStore != null) {
			CacheState cacheState = cacheStore.getStatus(item.getUri());
			if (cacheState != null && cacheState != CacheState.NONE)
				state = cacheState.getDisplayText(context);
			int progress = cacheStore.getProgress(item.getUri());
			// Zero or negative positions add nothing.
			if (progress > 0)
				state += (state.length() > 0 ? " " : "") + TimeFormatter.formatTime(progress);
		}
		status.setText(state);
		return row;
	}

	private String dateText(String date) {
		// Null or empty text skips parsing; text that no pattern reads is shown as it came.
		Date parsed = date != null && date.length() > 0 ? DateParser.parse(date) : null;
		if (parsed == null)
			return date != null ? date : "";
		// FORMAT_SHOW_DATE with FORMAT_ABBREV_ALL gives the date alone, with abbreviated names, in
		// the device's locale.
		return DateUtils.formatDateTime(context, parsed.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	}
}
