/*
 * Formats post dates as text relative to the current time.
 */
package org.obroren.panda.helper;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;

/**
 * Date formatting for the post list and the post screen.
 */
public class DateTime {

    /**
     * @return relative text such as "5 minutes ago"
     */
    public static String getTimeAgo(Date date, Context context) {
        // A null date throws NullPointerException here. In the tests, a post from two hours
        // earlier reads "2 hours ago".
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
