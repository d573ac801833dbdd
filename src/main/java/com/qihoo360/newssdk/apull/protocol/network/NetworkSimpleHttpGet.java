/*
 * Sends each report's URL as an HTTP GET on the shared report executor, one after another, and
 * ignores the body. fetch submits a single task over the copied list. get opens, times out, closes
 * and disconnects each connection on its own, so one failed URL does not stop the rest.
 */
package com.qihoo360.newssdk.apull.protocol.network;

import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 依次 GET 每个上报的地址，只看状态码，不读内容。
 */
public class NetworkSimpleHttpGet extends ApullNetworkReportBase {
    /**
     * Applied to both the connect and read timeouts, in milliseconds, so one URL can hold the
     * thread for roughly 30 s.
     */
    private static final int TIMEOUT = 15000;
    private final String mTag;
    private final List<ApullReportBase> mReports;

    public NetworkSimpleHttpGet(String tag, List<ApullReportBase> reports) {
        mTag = tag;
        // A copy, so later changes to the caller's list do not affect a pending fetch; a null list
        // gives an empty one.
        mReports = reports == null ? new ArrayList<ApullReportBase>() : new ArrayList<ApullReportBase>(reports);
    }

    @Override
    public void fetch() {
        mTask = sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                for (ApullReportBase report : mReports) {
                    if (report != null) {
                        get(report.getURI());
                    }
                }
            }
        });
    }

    private void get(String uri) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            int code = conn.getResponseCode();
            // Only the status code is used. The stream for that code is closed unread, and the
            // error stream is chosen for codes of 400 and up.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                in.close();
            }
            if (NewsSDK.isDebug()) {
                Log.d(mTag, "NetworkSimpleHttpGet " + uri + " code:" + code);
            }
        } catch (Exception e) {
            if (NewsSDK.isDebug()) {
                Log.e(mTag, "NetworkSimpleHttpGet " + uri, e);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
