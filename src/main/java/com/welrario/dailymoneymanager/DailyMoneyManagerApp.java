/*
 * The Application subclass stores itself in a static field when it is created. getDefaultTracker
 * can then build the analytics tracker from the application context without a context being passed
 * in.
 */
package com.welrario.dailymoneymanager;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: holds the process-wide analytics tracker and flags.
 */
public class DailyMoneyManagerApp extends Application {

    // The app's analytics property id is not in this source tree: this placeholder property
    // receives nothing.
    private static final String TRACKING_ID = "UA-00000000-0";

    /**
     * When set, AppUtils.logDebug writes to the log.
     */
    public static boolean debugMode = false;

    /**
     * Always false: the statistics and distribution pages open only for a recorded premium
     * purchase.
     */
    public static final boolean premiumOverride = false;

    /**
     * Set in onCreate, which runs before any activity is created, so it is non-null by the time an
     * activity asks for the tracker.
     */
    private static DailyMoneyManagerApp instance;
    private static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Created on first use. Hits are queued by the analytics library and sent when it can reach
     * its server, so tracking never waits for the network.
     */
    public static synchronized Tracker getDefaultTracker() {
        // The method is synchronized on the class, so this check-and-create runs once and every
        // caller gets the same tracker.
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(instance);
            tracker = analytics.newTracker(TRACKING_ID);
        }

        return tracker;
    }
}
