// Stand-in for the UI library's AnalyticsUtils: builds analytics events and keeps context-free ones in memory.
package com.payu.ui.model.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsUtils {

    public static final AnalyticsUtils INSTANCE = new AnalyticsUtils();

    private static final String UI_PACKAGE = "com.payu.ui";
    private static final String UI_WRAPPER = "PayUCheckoutProUI";
    private static final String UI_VERSION = "3.1.0";

    private static final List<JSONObject> logList = new ArrayList<>();

    private AnalyticsUtils() {
    }

    public static JSONObject getAnalyticsJsonWithBasicProperties(Context context, String eventName, String packageName,
                                                                 String wrapperName, String version) {
        JSONObject event = new JSONObject();
        try {
            event.put("event_name", eventName);
            event.put("package_name", packageName);
            event.put("wrapper_name", wrapperName);
            event.put("version", version);
            event.put("timestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return event;
    }

    public static void addLogInLogListWithoutContext(JSONObject event) {
        synchronized (logList) {
            logList.add(event);
        }
    }

    public static void logCPCallbackEventKibana(Context context, CPCallbackType callbackType) {
        JSONObject event = getAnalyticsJsonWithBasicProperties(context, "CP_CALLBACK: " + callbackType.name(),
                UI_PACKAGE, UI_WRAPPER, UI_VERSION);
        try {
            event.put("event_value", callbackType.name());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (context != null) {
            AnalyticsHandler.logKibanaData(context, event);
        } else {
            addLogInLogListWithoutContext(event);
        }
    }

    public static List<JSONObject> getLogList() {
        synchronized (logList) {
            return new ArrayList<>(logList);
        }
    }
}
