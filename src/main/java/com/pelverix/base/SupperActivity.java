/*
 * Base for screens that show a layout resource, keep one reusable progress dialog and receive app
 * events. Each screen joins a shared static list in onCreate and leaves it in onDestroy. sendEvent
 * walks that list and calls executeEvent, which does nothing unless a subclass overrides it.
 * getParentPageName reads the opening page's name from the extra that the createIntent helpers
 * set.
 */
package com.pelverix.base;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import roboguice.activity.RoboActivity;

/**
 * Base screen: shows getContentView() (RoboGuice injects its views), keeps one progress dialog
 * and receives the app's events while it lives.
 */
public abstract class SupperActivity extends RoboActivity {
    /** The page that opened a screen, put by the createIntent methods. */
    public static final String EXTRA_FROM = "from";

    /**
     * Copy-on-write, so sendEvent's loop goes on safely over a snapshot while screens add or
     * remove themselves.
     */
    private static final List<SupperActivity> liveActivities = new CopyOnWriteArrayList<>();

    protected final String tag = getClass().getSimpleName();
    private ProgressDialog progressDialog;

    protected abstract int getContentView();

    /** Hands the event to every screen alive now. */
    public static void sendEvent(BaseEvent event) {
        // Events are handed over on the caller's thread; a screen that touches views from another
        // thread needs postRunOnUi.
        for (SupperActivity activity : liveActivities) {
            activity.executeEvent(event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        // Added after setContentView, so events only reach screens whose views exist.
        liveActivities.add(this);
    }

    @Override
    protected void onDestroy() {
        // Removed first so no event reaches a screen that is being torn down, then the dialog is
        // dismissed so it does not outlive the screen.
        liveActivities.remove(this);
        closeProgressDialog();
        super.onDestroy();
    }

    public void executeEvent(BaseEvent event) {
    }

    public void postRunOnUi(UITask task) {
        runOnUiThread(task);
    }

    public void showProgressDialog(String msg) {
        // Made once and reused, so repeated calls change one dialog's message instead of stacking
        // dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public String getParentPageName() {
        // Null when the screen was opened without EXTRA_FROM.
        return getIntent().getStringExtra(EXTRA_FROM);
    }
}
