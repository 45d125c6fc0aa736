/*
 * Sends Google Analytics hits: screenName records a screen view, and postOpen and
 * postOpenInBrowser send events whose category is the post's category, whose action names what
 * happened and whose label is the post title. Every hit goes through one tracker that is created
 * on first use and then shared by the whole process.
 */
package org.obroren.panda.ga;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Screen views and post events sent to Google Analytics.
 */
public class Events {
    private static final String TRACKING_ID = "UA-00000000-0";
    /**
     * Null until the first getTracker call, then kept for the life of the process.
     */
    private static Tracker tracker;

    /**
     * synchronized so that two threads arriving first at the same moment cannot create two
     * trackers.
     */
    private static synchronized Tracker getTracker(Context context) {
        if (tracker == null) {
            // The application context is used so that the long-lived static tracker keeps no
            // activity alive.
            tracker = GoogleAnalytics.getInstance(context.getApplicationContext()).newTracker(TRACKING_ID);
        }
        return tracker;
    }

    public static void screenName(Context context, String name) {
        Tracker t = getTracker(context);
        t.setScreenName(name);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void postOpen(Context context, String category, String title) {
        event(context, category, "Post open", title);
    }

    public static void postOpenInBrowser(Context context, String category, String title) {
        event(context, category, "Post open in browser", title);
    }

    private static void event(Context context, String category, String action, String label) {
        getTracker(context).send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
