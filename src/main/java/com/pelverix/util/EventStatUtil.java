/*
 * Writes each stats event to the Android log at info level under TAG; a labelled event logs as
 * event, colon, space, label, such as Newbie_CardPV: Grid books.
 */
package com.pelverix.util;

import android.util.Log;

/** Plain stand-in for the analytics service, which is not rebuilt: each event goes to the log. */
public class EventStatUtil {
    public static final String TAG = "EventStat";

    public static void onEvent(String event) {
        Log.i(TAG, event);
    }

    public static void onEventWithLabel(String event, String label) {
        Log.i(TAG, event + ": " + label);
    }
}
