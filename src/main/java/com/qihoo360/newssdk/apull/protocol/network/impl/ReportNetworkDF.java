/*
 * Sends a single GET report for the first activity item of a template, using a URL the item
 * carries in its JSON extension under "df_ex". fetch takes item 0 and checks isDFSupport, and only
 * then submits fetchImpl to sExecutors, keeping the handle in mTask. The worker thread reads "pvU"
 * or "clickU", fills in the __IMEI__ and __MAC__ placeholders and issues the request. Every
 * failure along the way is swallowed, so the caller gets no result or error.
 */
package com.qihoo360.newssdk.apull.protocol.network.impl;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.support.OKHttpHelper;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullActivity;
import com.qihoo360.newssdk.apull.protocol.model.impl.activity.ApullActivityItem;
import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkReportBase;
import com.qihoo360.newssdk.utils.SystemUtil;
import com.qihoo360.newssdk.video.net.Logger;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ReportNetworkDF extends ApullNetworkReportBase {

    private final Context mContext;
    private final TemplateApullActivity mTemplate;
    private final String mDotType;
    /**
     * Set by fetch before the task is submitted and read on the worker thread; it stays null if
     * fetch returned early.
     */
    private ApullActivityItem mActivityItem;

    public ReportNetworkDF(Context context, TemplateApullActivity template,
                                String rptType) {
        mContext = context;
        mTemplate = template;
        mDotType = rptType;
    }

    public void fetch() {
        Logger.d("NEWS_SDK_APULL_REPORT", "fetch ReportNetworkDF，mDotType==" + mDotType);
        if (mTemplate == null || mTemplate.activity_list == null || mTemplate.activity_list.size() <= 0) {
            return;
        }
        // Only the first item is reported; any further items in activity_list are ignored.
        mActivityItem = mTemplate.activity_list.get(0);
        if (!isDFSupport(mActivityItem)) {
            return;
        }
        mTask = sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                fetchImpl();
            }
        });
    }

    final void fetchImpl() {
       updateReport();
    }
    
    private void updateReport() {
        if (mActivityItem == null) {
            return;
        }
        
        String reportUrl = "";
	    // Any dot type other than "click", including null, falls back to the page-view key "pvU".
	    String key = "pvU";
        if ("pv".equals(mDotType)) {
            key = "pvU";
        } else if ("click".equals(mDotType)) {
            key = "clickU";
        }

        try {
            String extension = mActivityItem.extension;
            JSONObject jsonObject = new JSONObject(extension).optJSONObject("df_ex");
            reportUrl = jsonObject.optString(key);
            if (TextUtils.isEmpty(reportUrl)) {
                return;
            }
            String url = makeUrl(reportUrl);
            Logger.d("NEWS_SDK_APULL_REPORT", "reporttype = " + mDotType + " and url = " + url);
            Logger.d("NEWS_SDK_APULL_REPORT", "statusCode:" + OKHttpHelper.doGet(url).code());
        } catch (Exception e) {
        }
    }
    private String makeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Concatenating with "" turns a null IMEI into the text "null" before encoding, so the
        // placeholder is replaced even then.
        String imei = NewsSDK.getImei() + "";
        imei = safeEncode(imei);

        String mac = SystemUtil.getMacAddress(mContext) + "";
        mac = safeEncode(mac);
        String imeiRep = "__IMEI__";
        String macRep = "__MAC__";
        return url.replace(imeiRep, imei).replace(macRep, mac);
    }
    /**
     * Returns null or empty input as given, and returns the raw value if UTF-8 encoding throws.
     */
    private String safeEncode(String urlParam) {
        String result = urlParam;
        if (TextUtils.isEmpty(urlParam)) {
            return urlParam;
        }
        try {
            result = URLEncoder.encode(urlParam, "UTF-8");
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * True only when extension is non-empty, parses as a JSON object and holds an object under
     * "df_ex"; malformed JSON yields false instead of an exception.
     */
    public static boolean isDFSupport(ApullActivityItem item) {
        try {
            if (item == null || TextUtils.isEmpty(item.extension)) {
                return false;
            }
            String extension = item.extension;
            JSONObject jsonObject = new JSONObject(extension).optJSONObject("df_ex");
            if (jsonObject != null) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
