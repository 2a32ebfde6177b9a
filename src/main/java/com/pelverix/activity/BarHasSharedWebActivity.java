/*
 * Builds and reads the launch intent of a web screen. createIntent packs a title, an address and a
 * shareable flag as extras, and onCreate shows the title and loads the address.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/** A web page under a title bar, a screen of the wider app that this one only opens. */
public class BarHasSharedWebActivity extends Activity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_SHAREABLE = "shareable";

    public static Intent createIntent(Context context, String title, String url, boolean shareable) {
        return new Intent(context, BarHasSharedWebActivity.class).putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_URL, url).putExtra(EXTRA_SHAREABLE, shareable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        // The WebView is made in code and is the whole content, so the screen needs no layout
        // file.
        WebView webView = new WebView(this);
        setContentView(webView);
        // A missing URL extra passes null to loadUrl.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
