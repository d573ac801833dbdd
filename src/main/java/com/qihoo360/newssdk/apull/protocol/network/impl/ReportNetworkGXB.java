/*
 * Reports a page view or click for the first activity item of a template. It takes a base URL from
 * the item's JSON extension under "gxb_ex" and appends device and app parameters. fetch checks
 * isGxbSupport before submitting fetchImpl to sExecutors. The worker thread reads "pvU" or
 * "clickU", joins the URL with makeCommonParams and issues a GET. Errors from parsing or from the
 * request are swallowed.
 */
package com.qihoo360.newssdk.apull.protocol.network.impl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo360.mobilesafe.support.OKHttpHelper;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullActivity;
import com.qihoo360.newssdk.apull.protocol.model.impl.activity.ApullActivityItem;
import com.qihoo360.newssdk.apull.protocol.network.ApullNetworkReportBase;
import com.qihoo360.newssdk.utils.SystemUtil;
import com.qihoo360.newssdk.video.net.Logger;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ReportNetworkGXB extends ApullNetworkReportBase {

    private final Context mContext;
    private final TemplateApullActivity mTemplate;
    private final String mDotType;
    private ApullActivityItem mActivityItem;

    public ReportNetworkGXB(Context context, TemplateApullActivity template,
                                String rptType) {
        mContext = context;
        mTemplate = template;
        mDotType = rptType;
    }

    public void fetch() {
        Logger.d("NEWS_SDK_APULL_REPORT", "fetch ReportNetworkGXB，mDotType==" + mDotType);
        if (mTemplate == null || mTemplate.activity_list == null || mTemplate.activity_list.size() <= 0) {
            return;
        }
        // Only the first item is reported; the others in activity_list are ignored.
        mActivityItem = mTemplate.activity_list.get(0);
        if (!isGxbSupport(mActivityItem)) {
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
	    // Any type other than "click", including null, uses "pvU".
	    String key = "pvU";
        if ("pv".equals(mDotType)) {
            key = "pvU";
        } else if ("click".equals(mDotType)) {
            key = "clickU";
        }

        try {
            String extension = mActivityItem.extension;
            JSONObject jsonObject = new JSONObject(extension).optJSONObject("gxb_ex");
            reportUrl = jsonObject.optString(key);
            if (TextUtils.isEmpty(reportUrl)) {
                return;
            }
            String url = reportUrl;
            if (!url.endsWith("&")) {
                url = url + "&";
            }
            String commonParams = makeCommonParams();
            url = url + commonParams;
            Logger.d("NEWS_SDK_APULL_REPORT", "ReportNetworkGXB updateReport url:" + url);
            Logger.d("NEWS_SDK_APULL_REPORT", "ReportNetworkGXB updateReport:" + OKHttpHelper.doGet(url).code());
        } catch (Exception e) {
        }
    }
  
    /**
     * Builds a query fragment with no leading separator, for example
     * "an=app&dh=1920&dw=1080&ai=pkg&av=1.0&dn=Pixel&dm=...&dim=...&do=0". Product, model and MAC
     * pass through safeEncode, while package name, version and IMEI are appended exactly as
     * returned.
     */
    private String makeCommonParams() {
        StringBuilder params = new StringBuilder();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        String an = NewsSDK.getProduct();
        an = safeEncode(an);
        params.append("an=" + an);
        params.append("&dh=" + height);
        params.append("&dw=" + width);
        String ai = NewsSDK.getPkgName();
        params.append("&ai=" + ai);
        String av = NewsSDK.getVersion();
        params.append("&av=" + av);
        // If any call in this block throws, the remaining device fields are dropped, but "do" is
        // still appended after it.
        try {
            String dn = Build.MODEL;
            dn = safeEncode(dn);
            params.append("&dn=" + dn);
            String mac = SystemUtil.getMacAddress(mContext);
            // The dm pair, like dim below, is left out entirely when its value is empty rather
            // than being sent blank.
            if (!TextUtils.isEmpty(mac)) {
                mac = safeEncode(mac);
                params.append("&dm=" + mac);
            }
            String dim = NewsSDK.getImei();
            if (!TextUtils.isEmpty(dim)) {
                params.append("&dim=" + dim);
            }
        } catch (Exception e) {
        }
        // do is always sent as 0.
        params.append("&do=" + 0);
        return params.toString();
    }

    /**
     * Returns null or empty input unchanged, and returns the raw text if encoding fails.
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
     * True only when extension is non-empty, parses as a JSON object and contains an object under
     * "gxb_ex"; parse errors give false.
     */
    public static boolean isGxbSupport(ApullActivityItem item) {
        try {
            if (item == null || TextUtils.isEmpty(item.extension)) {
                return false;
            }
            String extension = item.extension;
            JSONObject jsonObject = new JSONObject(extension).optJSONObject("gxb_ex");
            if (jsonObject != null) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
