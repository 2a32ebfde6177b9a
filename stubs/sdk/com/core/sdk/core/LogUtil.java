package com.core.sdk.core;

import android.util.Log;

/** Stand-in for the maker's SDK (not served): logging through android.util.Log. */
public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
