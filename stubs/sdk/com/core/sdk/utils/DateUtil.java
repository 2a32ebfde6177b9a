package com.core.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Stand-in for the maker's SDK (not served): date text to epoch milliseconds. */
public class DateUtil {
    /** The date read with the given pattern in the default time zone; 0 when it does not parse. */
    public static long getMillonsByDateStr(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
