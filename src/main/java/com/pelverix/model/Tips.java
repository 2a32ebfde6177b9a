/*
 * Wraps a Toast; the requested milliseconds only choose between Android's short and long
 * durations.
 */
package com.pelverix.model;

import android.content.Context;
import android.widget.Toast;

/** A short message shown for about the given milliseconds. */
public class Tips {
    private final Context context;
    private final int ms;

    private Tips(Context context, int ms) {
        this.context = context;
        this.ms = ms;
    }

    public static Tips makeTips(Context context, int ms) {
        return new Tips(context, ms);
    }

    public void show(String msg) {
        // More than 2000 picks LENGTH_LONG, so 3000 shows long and exactly 2000 shows short.
        Toast.makeText(context, msg, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
