/*
 * Runs one Twitter request per execution on a background thread. doInBackground checks the stored
 * retry time, builds a client, picks search, list or timeline from its parameters, and turns each
 * status into a Tweet with expanded links. Failures are not thrown: they are left in retryDate,
 * newRetryDate or message, and onPostExecute turns these into callbacks once doInBackground has
 * returned.
 */
package com.mivorio.dev128364.app130095;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.RateLimitStatus;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.URLEntity;
import twitter4j.User;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Loads tweets in the background through twitter4j. execute(searchString, screenName, listName):
 * a search string gives a search, else a list name gives that list of screenName, else the
 * timeline of screenName. Without an access token it uses application-only auth. The server and
 * token addresses come from twitter4j's own configuration (e.g. the system properties
 * twitter4j.restBaseURL and twitter4j.oauth2.tokenURL). Every load ends in onTweetsLoaded or
 * showRateLimit with the paging it was given; a retry time still ahead skips the request.
 */
final class TweetLoader extends AsyncTask<String, Void, List<Tweet>>
{
	/**
	 * Shared link map that is only read here, from the background thread; new pairs are collected
	 * in urlPairs instead.
	 */
	private final ConcurrentHashMap<String,String> cache;
	private final TweetCallback callback;
	private final String consumerKey;
	private final String consumerSecret;
	private final String accessToken;
	private final String accessTokenSecret;
	private final Paging paging;
	private final boolean newer;
	private final HashMap<String,String> urlPairs = new HashMap<String,String>();
	private Date retryDate = null;
	/**
	 * True only when this run hit the rate limit, so that a new retry time is stored; false when a
	 * still-pending stored time is reused.
	 */
	private boolean newRetryDate = false;
	private String message = null;

	TweetLoader(ConcurrentHashMap<String,String> cache, TweetCallback callback, String consumerKey, String consumerSecret,
			String accessToken, String accessTokenSecret, Paging paging, boolean newer)
	{
		this.cache = cache;
		this.callback = callback;
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		this.accessToken = accessToken;
		this.accessTokenSecret = accessTokenSecret;
		this.paging = paging;
		this.newer = newer;
	}

	@Override
	protected List<Tweet> doInBackground(String... params)
	{
		String retryTime = callback.getRetryTime();
		// A stored time still ahead skips the request: with now at 1000000 ms and 1900000 stored,
		// retryDate becomes that time and nothing is fetched; a null or empty string never blocks.
		if ((retryTime != null) && (retryTime.length() > 0) && (Long.parseLong(retryTime) > System.currentTimeMillis()))
		{
			retryDate = new Date(Long.parseLong(retryTime));
			return null;
		}
		String search = (params.length > 0) ? params[0] : "";
		String screenName = (params.length > 1) ? params[1] : "";
		String listName = (params.length > 2) ? params[2] : "";
		// The default Paging is used for the request only; callbacks still get the paging field,
		// which may be null.
		Paging page = (paging != null) ? paging : new Paging();
		try
		{
			Twitter twitter = createTwitter();
			List<twitter4j.Status> statuses;
			if (search.length() > 0)
			{
				Query query = new Query(search);
				// A search uses only the since and max ids of the paging, and each only when it is
				// positive.
				if (page.getSinceId() > 0)
				{
					query.setSinceId(page.getSinceId());
				}
				if (page.getMaxId() > 0)
				{
					query.setMaxId(page.getMaxId());
				}
				statuses = twitter.search(query).getTweets();
			}
			else if (listName.length() > 0)
			{
				statuses = twitter.getUserListStatuses(screenName, listName, page);
			}
			else
			{
				statuses = twitter.getUserTimeline(screenName, page);
			}
			List<Tweet> tweets = new ArrayList<Tweet>(statuses.size());
			for (twitter4j.Status status : statuses)
			{
				User user = status.getUser();
				tweets.add(new Tweet(status.getId(), user.getScreenName(), user.getName(), expandUrls(status),
						user.getProfileImageURL(), status.getCreatedAt()));
			}
			return tweets;
		}
		catch (TwitterException e)
		{
			if (e.exceededRateLimitation())
			{
				RateLimitStatus status = e.getRateLimitStatus();
				int seconds = (status != null) ? status.getSecondsUntilReset() : 0;
				// With 900 seconds to reset, the retry time is now plus 900,000 ms; a missing
				// status gives 0, so the stored time has already passed by the next load.
				retryDate = new Date(System.currentTimeMillis() + seconds * 1000L);
				newRetryDate = true;
			}
			else
			{
				message = (e.getErrorMessage() != null) ? e.getErrorMessage() : e.getMessage();
			}
			return null;
		}
	}

	private Twitter createTwitter() throws TwitterException
	{
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(consumerKey).setOAuthConsumerSecret(consumerSecret);
		// A null or empty access token selects application-only auth, which uses the consumer key
		// and secret alone.
		boolean applicationOnly = (accessToken == null) || (accessToken.length() == 0);
		if (applicationOnly)
		{
			builder.setApplicationOnlyAuthEnabled(true);
		}
		else
		{
			builder.setOAuthAccessToken(accessToken).setOAuthAccessTokenSecret(accessTokenSecret);
		}
		Twitter twitter = new TwitterFactory(builder.build()).getInstance();
		if (applicationOnly)
		{
			// Fetches the bearer token before first use; a failure throws TwitterException, which
			// doInBackground handles like a failed request.
			twitter.getOAuth2Token();
		}
		return twitter;
	}

	/** The tweet's text with each short link replaced by its full address, known ones from the cache. */
	private String expandUrls(twitter4j.Status status)
	{
		String text = status.getText();
		for (URLEntity entity : status.getURLEntities())
		{
			String url = entity.getURL();
			// A cached expansion wins; only misses are recorded in urlPairs.
			String expanded = cache.get(url);
			if (expanded == null)
			{
				expanded = entity.getExpandedURL();
				urlPairs.put(url, expanded);
			}
			text = text.replace(url, expanded);
		}
		return text;
	}

	@Override
	protected void onPostExecute(List<Tweet> tweets)
	{
		// A retry date ends the call here, so neither showMessage nor onTweetsLoaded runs.
		if (retryDate != null)
		{
			if (newRetryDate)
			{
				callback.setRetryTime(String.valueOf(retryDate.getTime()));
			}
			callback.showRateLimit(retryDate);
			return;
		}
		if (message != null)
		{
			callback.showMessage(message);
		}
		// After an error message, tweets are null and so are the pairs.
		callback.onTweetsLoaded(tweets, (tweets != null) ? urlPairs : null, newer, paging);
	}

	@Override
	protected void onCancelled(List<Tweet> tweets)
	{
		// A cancelled load still ends in onTweetsLoaded, with null tweets and null pairs.
		callback.onTweetsLoaded(null, null, newer, paging);
	}
}
