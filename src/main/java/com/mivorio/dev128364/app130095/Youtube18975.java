/*
 * Ties the base channel screen to the youtube18975 layout and its feed-url string, with
 * Youtube18975RefreshListener handling refreshes.
 */
package com.mivorio.dev128364.app130095;

/**
 * The YouTube screen of the channel named by {@code Youtube18975_feed_url}.
 */
public class Youtube18975 extends YouTubeChannelActivity {

  public Youtube18975() {
	super(R.layout.youtube18975, R.string.Youtube18975_feed_url);
  }

  @Override
  RefreshCallback createRefreshListener() {
	return new Youtube18975RefreshListener(this);
  }
}
