package com.ixlerel.dev6951.app1189645;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {

    private DateUtils() {
    }

    /** Now in UTC, to the millisecond, as text that sorts in time order. */
    public static String getCurrentDate() {
        // A new instance per call, as SimpleDateFormat can't be shared between threads. Locale.US
        // keeps ASCII digits on any device.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
