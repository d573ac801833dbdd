/*
 * Sends the pv and click tracking URLs for the items of a ReportApullNews. fetch queues fetchImpl
 * on the shared executor, which picks the event type from the dot type and passes each matching
 * URL to report(String) as a single GET.
 */
package com.qihoo360.newssdk.apull.protocol.network.impl;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.support.OKHttpHelper;
import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkReportBase;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;
import com.qihoo360.newssdk.apull.protocol.report.impl.ReportApullNews;
import com.qihoo360.newssdk.protocol.model.impl.news.ApullNewsItem;
import com.qihoo360.newssdk.protocol.model.impl.news.EventTrack;
import com.qihoo360.newssdk.video.net.HttpUtil;
import com.qihoo360.newssdk.video.net.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportNetworkNews extends ApullNetworkReportBase {
    private final Context mContext;
    private final ApullReportBase mReport;
    private final String mDotType;

    public ReportNetworkNews(Context context, ApullReportBase report, String dotType) {
        mContext = context.getApplicationContext();
        mReport = report;
        mDotType = dotType;
    }

    @Override
    public void fetch() {
        Logger.d("NEWS_SDK_APULL_REPORT", "fetch ReportNetworkNews，mDotType==" + mDotType);
        mTask = sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                fetchImpl();
            }
        });
    }

    final void fetchImpl() {
        // The cast requires mReport to be a ReportApullNews; a null or empty item list sends
        // nothing.
        List<ApullNewsItem> items = ((ReportApullNews) mReport).getNewsItems();
        if (items != null && items.size() > 0) {
            for (ApullNewsItem item : items) {
                // Only "pv" (type 1) and "click" (type 2) send anything; every other dot type is a
                // no-op.
                if (mDotType.equals("pv")) {
                    report(item, 1);
                }
                else if(mDotType.equals("click")){
                    report(item, 2);
                }
            }
        }
    }

    /**
     * Unlike the video variant, URLs are sent as stored with no placeholder replacement, and every
     * track whose type matches contributes all its URLs.
     */
    private void report(ApullNewsItem item, int eventType) {
        if (item != null && item.event_track != null && item.event_track.size() > 0) {
            for (EventTrack track : item.event_track) {
                if (track != null && track.type == eventType && track.urls != null && track.urls.size() > 0) {
                    for (String url : track.urls) {
                        report(url);
                    }
                }
            }
        }
    }

    /**
     * Empty URLs are skipped. Otherwise one GET goes out with the encoded http.agent as User-Agent
     * when it is set, the status code is only logged, and failures are swallowed.
     */
    private void report(String reportUrl) {
        if(TextUtils.isEmpty(reportUrl)){
            return;
        }
        Logger.d("NEWS_SDK_APULL_REPORT","ReportNetworkNews reporttype = "+mDotType+" and url = "+reportUrl);
        try {
            String ua = System.getProperty("http.agent");

            Map<String, String> headers = new HashMap<String, String>();
            if(!TextUtils.isEmpty(ua)){
                headers.put("User-Agent", HttpUtil.safeEncode(ua));
            }
            Logger.d("NEWS_SDK_APULL_REPORT","ReportNetworkNews statusCode:"+OKHttpHelper.doGet(reportUrl, headers).code());
        } catch (Exception e) {

        }
    }
}
