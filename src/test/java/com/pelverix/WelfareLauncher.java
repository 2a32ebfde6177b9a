/*
 * Runs the welfare screen end to end under Robolectric against a local WelfareServer, then dumps
 * what it shows. It points WelfareServerTask.serverUrl at the server before building the activity,
 * waits for the loading dialog to close, prints the visible texts of every adapter row and renders
 * the window to a PNG. The tall fixed screen qualifier and native graphics let the list lay out
 * and draw into a real bitmap.
 */
package com.pelverix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.activity.NewcomerWelfareActivity;
import com.pelverix.task.WelfareServerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import stub.WelfareServer;

/**
 * The start, with Robolectric as the host: the welfare server stand-in on a free loopback port
 * with a data file (-Dwelfare.data, stubs/welfare.json unless named), then NewcomerWelfareActivity
 * from getStartIntent. Prints each row the screen shows and writes target/welfare.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1400dp")
public class WelfareLauncher {
    @Test
    public void start() throws Exception {
        // welfare.data names another data file, so other cases can be shown without changing code.
        WelfareServer server = new WelfareServer(WelfareServer.read(System.getProperty("welfare.data", "stubs/welfare.json")));
        // Set before the activity is built, since its tasks read serverUrl when they ask.
        WelfareServerTask.serverUrl = server.url();
        Activity activity = Robolectric.buildActivity(NewcomerWelfareActivity.class,
                NewcomerWelfareActivity.getStartIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Polls for up to 20 seconds, running queued main-thread work every 20 ms, until a dialog
        // exists and has closed; with no dialog yet it keeps waiting.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog progress = ShadowDialog.getLatestDialog();
            if (progress != null && !progress.isShowing()) {
                break;
            }
        }
        // Another 100 ms of main-looper time lets work posted after the dialog closed finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView listView = (ListView) activity.findViewById(R.id.act_welfare_list);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            // Rows are built fresh with a null convertView, so they need not be on screen; spacers
            // and dividers have no text and print nothing.
            collectTexts(listView.getAdapter().getView(i, null, listView), row);
            if (row.length() > 0) {
                System.out.println("row " + i + ":" + row);
            }
        }
        View screen = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view, 411 by 1400 dp scaled by density.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/welfare.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/welfare.png");
        server.stop();
    }

    private static void collectTexts(View view, StringBuilder row) {
        // Hidden and gone views are skipped, so a row's hidden extra text does not print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Each text is wrapped in brackets, so a welfare row prints its name and state as two
            // bracketed items.
            row.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
