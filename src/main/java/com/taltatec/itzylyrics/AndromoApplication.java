/*
 * Stores the application context in a static field when the process starts, for helpers that are
 * given no context.
 */
package com.taltatec.itzylyrics;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps its context for the helpers that are called without one.
 */
public class AndromoApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        // Null until onCreate has run.
        return appContext;
    }
}
