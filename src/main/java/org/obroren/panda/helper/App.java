/*
 * Application class that opens the database through DB.init when the process starts and gives
 * access to the default shared preferences, where settings such as FeedShowImages live.
 */
package org.obroren.panda.helper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.obroren.panda.db.DB;

/**
 * Application: opens the database once per process.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so the database is ready
        // before the first screen uses DB.helper().
        DB.init(this);
    }

    /**
     * The app's settings, such as FeedShowImages.
     */
    public static SharedPreferences getSettings(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
