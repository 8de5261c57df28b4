// Stand-in for the Google Analytics tracker (the old Google Analytics SDK for Android), which
// can't be had here. It sends nothing: every call is accepted and dropped.
package com.google.android.apps.analytics;

import android.content.Context;

public final class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

    private GoogleAnalyticsTracker() {
    }

    public static GoogleAnalyticsTracker getInstance() {
        return instance;
    }

    public void setSampleRate(int sampleRate) {
    }

    public void startNewSession(String trackingId, Context context) {
    }

    public void setCustomVar(int index, String name, String value) {
    }

    public void trackPageView(String page) {
    }

    public void dispatch() {
    }

    public void stopSession() {
    }
}
