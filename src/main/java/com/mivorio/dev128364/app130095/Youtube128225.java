/*
 * Ties the base channel screen to the youtube128225 layout and its feed-url string, with
 * Youtube128225RefreshListener handling refreshes.
 */
package com.mivorio.dev128364.app130095;

/**
 * The YouTube screen of the channel named by {@code Youtube128225_feed_url}.
 */
public class Youtube128225 extends YouTubeChannelActivity {

  public Youtube128225() {
	super(R.layout.youtube128225, R.string.Youtube128225_feed_url);
  }

  @Override
  RefreshCallback createRefreshListener() {
	return new Youtube128225RefreshListener(this);
  }
}
