package com.galnotra.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the ad attribution SDK that receives the game's event reports and session
 * resume/pause: it logs them and keeps them readable for a run.
 */
public final class AttributionClient {

    private static final List<String> sEvents = new ArrayList<>();
    private static boolean sResumed;

    private AttributionClient() {
    }

    public static synchronized void trackEvent(String eventName, String eventToken, String[] values) {
        String event = eventName + ":" + eventToken + ":" + Arrays.toString(values);
        Log.i("AttributionClient", event);
        sEvents.add(event);
    }

    public static synchronized List<String> getEvents() {
        return new ArrayList<>(sEvents);
    }

    public static void onResume(Activity activity) {
        sResumed = true;
    }

    public static void onPause(Activity activity) {
        sResumed = false;
    }

    public static boolean isResumed() {
        return sResumed;
    }
}
