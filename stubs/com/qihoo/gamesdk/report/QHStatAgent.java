package com.qihoo.gamesdk.report;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game SDK's statistics agent (com.qihoo.gamesdk.report.QHStatAgent): the ad SDK's
 * InnerReportListener hands it every event. It records each event in order ("id", "id=value" or
 * "id {params}") and logs it under the "QHStatAgent" tag; events() returns what was recorded.
 */
public final class QHStatAgent {

    private static final List<String> sEvents = Collections.synchronizedList(new ArrayList<String>());

    private QHStatAgent() {
    }

    public static void onEvent(Context context, String id) {
        record(id);
    }

    public static void onEvent(Context context, String id, int value) {
        record(id + "=" + value);
    }

    public static void onEvent(Context context, String id, Map<?, ?> params) {
        record(id + " " + params);
    }

    private static void record(String event) {
        sEvents.add(event);
        Log.i("QHStatAgent", event);
    }

    /** Every event recorded so far, oldest first. */
    public static List<String> events() {
        synchronized (sEvents) {
            return new ArrayList<String>(sEvents);
        }
    }
}
