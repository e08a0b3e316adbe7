/*
 * Turns epoch milliseconds into text. It gives either an absolute timestamp in the default locale
 * and time zone, or a phrase relative to now that the Android framework builds. formatTime only
 * forwards to formatRelativeTime.
 */
package com.mellarix.framework.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具
 */
public class DateUtils {

    /**
     * 如 "2016-03-08 14:05:09"
     */
    public static String format(long millis) {
        // A new SimpleDateFormat is made on each call, so concurrent callers never share one
        // instance, which would not be thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(millis));
    }

    /**
     * 相对现在的时间，如“5分钟前”
     *
     * @param withPreposition as in {@link android.text.format.DateUtils#getRelativeTimeSpanString(Context, long, boolean)}
     */
    public static String formatRelativeTime(Context context, long millis, boolean withPreposition) {
        // The framework compares millis with the current time. toString turns the returned
        // CharSequence into a plain String.
        return android.text.format.DateUtils
                .getRelativeTimeSpanString(context, millis, withPreposition).toString();
    }

    public static String formatTime(Context context, long millis, boolean withPreposition) {
        return formatRelativeTime(context, millis, withPreposition);
    }
}
