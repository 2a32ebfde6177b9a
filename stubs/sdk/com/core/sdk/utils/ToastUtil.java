package com.core.sdk.utils;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for the maker's SDK (not served): a short toast. */
public class ToastUtil {
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
