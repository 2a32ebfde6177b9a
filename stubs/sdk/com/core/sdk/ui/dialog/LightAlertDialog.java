package com.core.sdk.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/** Stand-in for the maker's SDK (not served): an alert dialog in the light theme. */
public class LightAlertDialog {
    public static AlertDialog create(Context context) {
        return new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
    }
}
