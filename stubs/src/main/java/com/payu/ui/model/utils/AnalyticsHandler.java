// Stand-in for the UI library's AnalyticsHandler: records analytics events in memory instead of sending them.
package com.payu.ui.model.utils;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsHandler {

    public static final AnalyticsHandler INSTANCE = new AnalyticsHandler();

    private static final List<JSONObject> loggedEvents = new ArrayList<>();

    private AnalyticsHandler() {
    }

    public static void logKibanaData(Context context, JSONObject event) {
        synchronized (loggedEvents) {
            loggedEvents.add(event);
        }
    }
}
