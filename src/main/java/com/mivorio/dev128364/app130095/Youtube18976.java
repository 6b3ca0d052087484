/*
 * Ties the base channel screen to the youtube18976 layout and its feed-url string, with
 * Youtube18976RefreshListener handling refreshes.
 */
package com.mivorio.dev128364.app130095;

/**
 * The YouTube screen of the channel named by {@code Youtube18976_feed_url}.
 */
public class Youtube18976 extends YouTubeChannelActivity {

  public Youtube18976() {
	super(R.layout.youtube18976, R.string.Youtube18976_feed_url);
  }

  @Override
  RefreshCallback createRefreshListener() {
	return new Youtube18976RefreshListener(this);
  }
}
