/*
 * A list adapter over one Playlist that may be swapped, or null, in which case there are no rows.
 * getView reuses a recycled row when given one and fills whichever of the three text views the row
 * layout has, so a layout may leave out any of them.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows the items of a playlist in rows of the given layout: the title (title_text), the
 * description (description_text, hidden when empty) and, on the current item while its list is
 * not stopped, the playback state (status_text). getItem returns the AudioItem.
 */
final class PlaylistAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int rowLayout;
	private Playlist playlist;

	PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// Makes the list view query the count and rows again for the new playlist.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist == null ? 0 : playlist.size();
	}

	@Override
	public Object getItem(int position) {
		return playlist == null ? null : playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id names a row slot rather than a track.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
		AudioItem item = (AudioItem) getItem(position);
		TextView title = (TextView) row.findViewById(R.id.title_text);
		TextView description = (TextView) row.findViewById(R.id.description_text);
		TextView status = (TextView) row.findViewById(R.id.status_text);

		if (title != null) {
			title.setText(item != null ? item.getTitle() : "");
		}
		if (description != null) {
			String text = item != null ? item.getDescription() : "";
			description.setText(text);
			// Rows are reused, so visibility is set both ways every time, not only hidden.
			description.setVisibility(text != null && text.length() > 0 ? View.VISIBLE : View.GONE);
		}
		if (status != null) {
			boolean current = playlist.isCurrentIndex(position)
					&& playlist.getPlaybackState() != PlaybackState.Stopped;
			// The enum name is shown as is, for example "Paused". Other rows get "", so a reused
			// row drops an old status.
			status.setText(current ? playlist.getPlaybackState().name() : "");
		}
		return row;
	}
}
