/*
 * ArrayAdapter over Tweet objects that fills each twitter_list_row on demand. It reuses a recycled
 * row when the list offers one and loads avatars with Picasso, falling back to the default avatar
 * when a tweet has no avatar URL or the load fails.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** The tweet rows: avatar, name, @screen name, time since posting and text. */
final class TweetAdapter extends ArrayAdapter<Tweet>
{
	private final LayoutInflater inflater;
	private final ListView listView;

	TweetAdapter(Context context, ArrayList<Tweet> tweets, ListView listView)
	{
		super(context, R.layout.twitter_list_row, tweets);
		this.inflater = LayoutInflater.from(context);
		this.listView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reusing convertView avoids inflating a row per item; attachToRoot false leaves adding
		// the row to the ListView.
		View row = (convertView != null) ? convertView : inflater.inflate(R.layout.twitter_list_row, parent, false);
		Tweet tweet = getItem(position);
		((TextView)row.findViewById(R.id.tweet_name)).setText(tweet.getName());
		((TextView)row.findViewById(R.id.tweet_screen_name)).setText("@" + tweet.getScreenName());
		((TextView)row.findViewById(R.id.tweet_text)).setText(tweet.getText());
		TextView date = (TextView)row.findViewById(R.id.tweet_date);
		// Relative to now at minute resolution, so a tweet posted 90 seconds ago reads as one
		// minute ago; a null date leaves the field blank.
		date.setText((tweet.getCreatedAt() == null) ? "" : DateUtils.getRelativeTimeSpanString(tweet.getCreatedAt().getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
		ImageView avatar = (ImageView)row.findViewById(R.id.tweet_avatar);
		if (TextUtils.isEmpty(tweet.getAvatarUrl()))
		{
			// Set explicitly because a recycled row may still show the previous tweet's avatar.
			avatar.setImageResource(R.drawable.twitter_avatar_default);
		}
		else
		{
			// The placeholder shows until the image arrives, and error keeps the default avatar if
			// the load fails.
			Picasso.with(listView.getContext()).load(tweet.getAvatarUrl()).placeholder(R.drawable.twitter_avatar_default)
					.error(R.drawable.twitter_avatar_default).into(avatar);
		}
		return row;
	}
}
