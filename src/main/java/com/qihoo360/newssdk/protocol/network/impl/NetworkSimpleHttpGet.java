/*
 * Sends fire-and-forget report requests: the constructors gather ReportBase objects into this
 * object's own list, and fetch walks them one by one inside a single pool task.
 */
package com.qihoo360.newssdk.protocol.network.impl;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.protocol.network.NetworkRequestBase;
import com.qihoo360.newssdk.protocol.report.ReportBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 上报：依次 GET 每个上报的地址，不读结果，只在调试时记日志。
 */
public class NetworkSimpleHttpGet extends NetworkRequestBase {

    private final String mTag;
    private final List<ReportBase> mReports = new ArrayList<ReportBase>();

    public NetworkSimpleHttpGet(Context context, String tag, ReportBase report) {
        mTag = tag;
        // A null report leaves the list empty, so fetch then submits a task that sends nothing.
        if (report != null) {
            mReports.add(report);
        }
    }

    public NetworkSimpleHttpGet(String tag, List<ReportBase> reports) {
        mTag = tag;
        if (reports != null) {
            mReports.addAll(reports);
        }
    }

    @Override
    public void fetch() {
        mTask = sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                for (ReportBase report : mReports) {
                    String uri = report.getURI();
                    // execute catches its own failures, so one failed report does not stop the
                    // rest; these results are not added to NetworkPerformance.
                    Result result = execute(uri, report.getCookie(), null, null);
                    if (DEBUG) {
                        Log.d(mTag, "report " + uri + " result:" + result.perf);
                    }
                }
            }
        });
    }
}
