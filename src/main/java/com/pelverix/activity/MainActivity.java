/*
 * Builds the intent that opens the main screen at a given tab, passed as an int extra under
 * EXTRA_TAB.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** The app's main screen with its tabs, a screen of the wider app that this one only opens. */
public class MainActivity extends Activity {
    public static final String EXTRA_TAB = "tab";

    public static Intent createIntent(Context context, int tab) {
        return new Intent(context, MainActivity.class).putExtra(EXTRA_TAB, tab);
    }
}
