/*
 * Ties the base channel screen to the youtube128214 layout and its feed-url string, with
 * Youtube128214RefreshListener handling refreshes.
 */
package com.mivorio.dev128364.app130095;

/**
 * The YouTube screen of the channel named by {@code Youtube128214_feed_url}.
 */
public class Youtube128214 extends YouTubeChannelActivity {

  public Youtube128214() {
	super(R.layout.youtube128214, R.string.Youtube128214_feed_url);
  }

  @Override
  RefreshCallback createRefreshListener() {
	return new Youtube128214RefreshListener(this);
  }
}
