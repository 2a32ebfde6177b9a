/*
 * Starts the app by setting up RoboGuice, then opens the single stats database helper that later
 * stats writes use.
 */
package com.pelverix;

import android.app.Application;

import com.pelverix.model.temp.SFHelper;

import roboguice.RoboGuice;

/** The app: RoboGuice injects without an annotation database, and the stats database opens. */
public class App extends Application {
    @Override
    public void onCreate() {
        RoboGuice.setUseAnnotationDatabases(false);
        super.onCreate();
        // Must run before any SFHelper.addToDB call, which relies on the instance this sets.
        SFHelper.init(this);
    }
}
