/*
 * Hands each report to QHStatAgent.onEvent with the plugin's application context, choosing the
 * overload by payload: a bare value, an id with an int, or an id with a map.
 */
package com.qihoo.msadsdk.report;

import android.util.Log;

import com.qihoo.gamesdk.report.QHStatAgent;
import com.qihoo.msadsdk.MSAdPlugin;

import java.util.Map;

public class InnerReportListener implements ReportListener {
    @Override
    public void countReport(String value) {
        // Debug builds log the report under the QDAS tag first; the event is sent whether or not
        // debug is on.
        if (MSAdPlugin.sDEBUG) {
            Log.d("QDAS", "countReport  " + value);
        }
        QHStatAgent.onEvent(MSAdPlugin.sAppContext, value);
    }

    @Override
    public void statusReport(String id, int value) {
        if (MSAdPlugin.sDEBUG) {
            Log.d("QDAS", "statusReport " + id + " -> " + value);
        }
        QHStatAgent.onEvent(MSAdPlugin.sAppContext, id, value);
    }

    @Override
    public void dataReport(String id, Map param) {
        if (MSAdPlugin.sDEBUG) {
            Log.d("QDAS", "dataReport " + id + " -> " + param);
        }
        QHStatAgent.onEvent(MSAdPlugin.sAppContext, id, param);
    }
}
