/*
 * Tries each pattern on the trimmed text until one consumes all of it, so dates from either feed
 * family are read. It also renders one date relative to another through DateUtils. Both methods
 * are static, and the class cannot be instantiated.
 */
package com.mivorio.dev128364.app130095;

import android.text.format.DateUtils;

import java.text.ParsePosition;
import java.util.Date;

/**
 * Reads the dates that feeds carry (Atom/ISO-8601 and RSS/RFC-822) and tells how long ago a date
 * was.
 */
final class DateParser
{
    /** Tried in turn; a pattern counts only when it reads the whole string. */
    private static final String[] PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd",
            "EEE, d MMM yyyy HH:mm:ss Z",
            "EEE, d MMM yyyy HH:mm:ss z",
            "EEE, d MMM yyyy HH:mm Z",
            "EEE, d MMM yyyy HH:mm z",
            "d MMM yyyy HH:mm:ss Z",
            "d MMM yyyy HH:mm:ss z",
    };

    private DateParser()
    {
    }

    /** The date in {@code text}, or null when no known format reads it. */
    static Date parse(String text)
    {
        if (text == null)
            return null;
        String s = text.trim();
        for (String pattern : PATTERNS)
        {
            ParsePosition pos = new ParsePosition(0);
            Date d = DateFormatCache.getFormat(pattern, false).parse(s, pos);
            // A parse that stops early is rejected. For example, an ISO time with an offset, read
            // by the pattern without a zone, would leave the offset unread and lose it. The first
            // pattern reads such a string whole and wins instead.
            if (d != null && pos.getIndex() == s.length())
                return d;
        }
        return null;
    }

    /** How long before {@code now} {@code then} was, e.g. "5 min. ago" or "Mar 3". */
    static String formatElapsed(Date then, Date now)
    {
        // MINUTE_IN_MILLIS sets the smallest unit shown, so spans are never given in seconds;
        // FORMAT_ABBREV_RELATIVE shortens the unit words.
        return DateUtils.getRelativeTimeSpanString(then.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
}
