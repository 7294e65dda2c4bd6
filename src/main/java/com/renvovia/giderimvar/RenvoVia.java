/*
 * Application class that installs MultiDex when its base context is attached, and lazily builds
 * one analytics tracker per TrackerName, caching it for every caller.
 */
package com.renvovia.giderimvar;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.okhttp.OkHttpClient;

import java.util.HashMap;

public class RenvoVia extends Application {
    public static String TAG = "FCEPTE";
    protected HashMap latestParams;
    Tracker tracker;
    private final OkHttpClient client = new OkHttpClient();
    public boolean isPassive = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached, before the rest of the app loads classes
        // that may live in secondary dex files.
        MultiDex.install(this);
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public static enum TrackerName {
        APP_TRACKER,     }

    /**
     * Synchronized, so two first calls for one key cannot each create a tracker; later calls
     * return the cached instance.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            Tracker t = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X");

            mTrackers.put(trackerId, t);
        }

        return mTrackers.get(trackerId);
    }
}
