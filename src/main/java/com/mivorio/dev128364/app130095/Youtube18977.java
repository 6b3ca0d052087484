/*
 * Ties the base channel screen to the youtube18977 layout and its feed-url string, with
 * Youtube18977RefreshListener handling refreshes.
 */
package com.mivorio.dev128364.app130095;

/**
 * The YouTube screen of the channel named by {@code Youtube18977_feed_url}.
 */
public class Youtube18977 extends YouTubeChannelActivity {

  public Youtube18977() {
	super(R.layout.youtube18977, R.string.Youtube18977_feed_url);
  }

  @Override
  RefreshCallback createRefreshListener() {
	return new Youtube18977RefreshListener(this);
  }
}
