/*
 * Builds the intent for the recharge screen, passing the opening page's name under
 * SupperActivity.EXTRA_FROM for getParentPageName to read.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelverix.base.SupperActivity;

/** The recharge page, a screen of the wider app that this one only opens. */
public class RechargeActivity extends Activity {
    public static Intent createIntent(Context context, String from) {
        return new Intent(context, RechargeActivity.class).putExtra(SupperActivity.EXTRA_FROM, from);
    }
}
