/*
 * Immutable row data that TweetLoader builds from each status and TweetAdapter displays; the
 * constructor checks nothing, so any field may be null or zero until isValid is asked.
 */
package com.mivorio.dev128364.app130095;

import java.util.Date;

/** One tweet as a row shows it. It is valid when it has an id and the author's screen name. */
final class Tweet
{
	private final long id;
	private final String screenName;
	private final String name;
	private final String text;
	private final String avatarUrl;
	private final Date createdAt;

	Tweet(long id, String screenName, String name, String text, String avatarUrl, Date createdAt)
	{
		this.id = id;
		this.screenName = screenName;
		this.name = name;
		this.text = text;
		this.avatarUrl = avatarUrl;
		this.createdAt = createdAt;
	}

	boolean isValid()
	{
		// Only the id and the screen name are checked: an id of 0 fails even when a screen name is
		// present.
		return (id > 0) && (screenName != null) && (screenName.length() > 0);
	}

	long getId()
	{
		return id;
	}

	String getScreenName()
	{
		return screenName;
	}

	String getName()
	{
		return name;
	}

	String getText()
	{
		return text;
	}

	String getAvatarUrl()
	{
		return avatarUrl;
	}

	Date getCreatedAt()
	{
		return createdAt;
	}
}
