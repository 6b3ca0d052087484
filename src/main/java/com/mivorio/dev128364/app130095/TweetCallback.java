/*
 * Methods TweetLoader calls on the main thread from onPostExecute and onCancelled, plus
 * getRetryTime, which it reads on the background thread inside doInBackground.
 */
package com.mivorio.dev128364.app130095;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import twitter4j.Paging;

/**
 * What a TweetLoader reports to its screen. Every load ends in onTweetsLoaded or showRateLimit;
 * the retry time is kept by the screen as a string of epoch milliseconds ("" for none).
 */
interface TweetCallback
{
	String getRetryTime();

	void setRetryTime(String retryTime);

	void showRateLimit(Date retryDate);

	void onTweetsLoaded(List<Tweet> tweets, HashMap<String,String> urlPairs, boolean newer, Paging paging);

	void showMessage(String message);
}
