/*
 * Gives other screens the intent that opens the mobile-binding screen; it carries no extras.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Binding a mobile number, a screen of the wider app that this one only opens. */
public class BindMobileActivity extends Activity {
    public static Intent createIntent(Context context) {
        return new Intent(context, BindMobileActivity.class);
    }
}
