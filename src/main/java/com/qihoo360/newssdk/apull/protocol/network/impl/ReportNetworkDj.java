/*
 * Sends page-view and click reports for a dj ad report object on a background thread. fetch always
 * submits fetchImpl to sExecutors, which chooses by mDotType. For "pv" it posts the map from
 * getPvParamMap to the pv report URL. For "click" it turns the map from getClickParamMap into a
 * query on the click report URL and issues a GET. Any other type does nothing. Request errors are
 * swallowed, and only status codes are logged.
 */
package com.qihoo360.newssdk.apull.protocol.network.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.mobilesafe.support.OKHttpHelper;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.ApullSdkConst;
import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkReportBase;
import com.qihoo360.newssdk.apull.protocol.report.ApullReportBase;
import com.qihoo360.newssdk.apull.protocol.report.impl.ReportApullDj;
import com.qihoo360.newssdk.video.net.HttpUtil;
import com.qihoo360.newssdk.video.net.Logger;

import java.util.Map;

public class ReportNetworkDj extends ApullNetworkReportBase {

    private final Context mContext;
    private final ApullReportBase mReport;
    private final String mDotType;

    public ReportNetworkDj(Context context, ApullReportBase report, String rptType) {
        // Only the application context is kept, so this object holds no reference to a short-lived
        // component such as an activity.
        mContext = context.getApplicationContext();
        mReport = report;
        mDotType = rptType;
    }

    public void fetch() {
        Logger.d("NEWS_SDK_APULL_REPORT", "fetch ReportNetworkDj，mDotType==" + mDotType);
        mTask = sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                fetchImpl();
            }
        });
    }

    final void fetchImpl() {
        if (mDotType.equals("pv")) {
            reportPv();
        } else if (mDotType.equals("click")) {
            reportClick();
        }
    }

    private void reportPv() {
        // mReport must be a ReportApullDj; any other ApullReportBase causes a ClassCastException
        // on the worker thread.
        Map param = ((ReportApullDj) mReport).getPvParamMap();
        if (param.isEmpty()) {
            Logger.d("NEWS_SDK_APULL_REPORT", "ReportNetworkDj djpv: request=null");
            return;
        }
        // The full parameter map goes to android Log only when NewsSDK.isDebug() is true, while
        // the empty-map message above always goes through Logger.
        if (NewsSDK.isDebug()) {
            Log.d("NEWS_SDK_APULL_REPORT", "ReportNetworkDj djpv: request=" + param.toString());
        }
        try {
            int statusCode = OKHttpHelper.doPost(ApullSdkConst.getAdDjPvReportUrl(), param, null).code();
            Logger.d("NEWS_SDK_APULL_REPORT", "ReportNetworkDj djpv statusCode=" + statusCode);
        } catch (Exception e) {
        }
    }

    private void reportClick() {
        Map<String, String> param = ((ReportApullDj) mReport).getClickParamMap();
        if (param != null && !param.isEmpty()) {
            String clickUrl = ApullSdkConst.getAdDjClickReportUrl();
            String urlM = getReportClickUrl(clickUrl, param);
            Logger.d("NEWS_SDK_APULL_REPORT", "ReportNetworkDj djclick: request=" + urlM);
            try {
                int statusCode = OKHttpHelper.doGet(urlM).code();
                Logger.d("NEWS_SDK_APULL_REPORT", "ReportNetworkDj djclick: statusCode=" + statusCode);
            } catch (Exception e) {
            }
        } else {
            Logger.d("NEWS_SDK_APULL_REPORT", "ReportNetworkDj djclick: request=null");
        }
    }

    private String getReportClickUrl(String url, Map<String, String> param) {
        String result = "";
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        if (param == null || param.isEmpty()) {
            return url;
        }
        result = url + "?";
        for (String key : param.keySet()) {
            String value = param.get(key);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            result = HttpUtil.addParams(result, key, value);
        }
        return result;
    }
    
}
