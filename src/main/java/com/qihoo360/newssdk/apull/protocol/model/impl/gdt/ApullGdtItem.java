/*
 * Holds one ad entry parsed from a JSON response, together with its download and report state.
 * create and createList build items from server JSON and check whether the advertised package is
 * already installed, marking it done or dropping it based on filter_type. toJson and
 * createFromJson save and restore an item, including download progress, status, click id and file
 * path, and they repeat the same install check on restore. The report getters build tracking URLs
 * by filling placeholders in the stored links. GdtClickParams carries the touch and view data that
 * the click URL needs.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl.gdt;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.ApullConst;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.PackageUtil;
import com.qihoo360.newssdk.video.net.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApullGdtItem {
    /**
     * Each constant carries the code that getReportUrl4Downstart, getReportUrl4Downloadfinish and
     * getReportUrl4Installfinish put in place of __ACTION_ID__ in conversion_link; toString
     * returns that code, not the constant name.
     */
    public enum ACTIONID {
        DOWNLOAD_START("5"), DOWNLOAD_FINISH("7"), INSTALL_FINISH("6");

        public String value = "";

        ACTIONID(String v) {
            value = v;
        }

        @Override
        public String toString() {
            return value.toString();
        }
    }

    public String unique_id;

    public String freq_id;

    public int r_id;

    public String ad_type;

    public String ad_id;

    public String title;

    public String desc;

    public String view_link;

    /**
     * Private so that callers get the click URL only through getReportUrl4Click, which fills in
     * its placeholders; toJson still saves it raw.
     */
    private String click_link;

    public String video_view_link;

    public int interact_type;

    public String conversion_link;

    public boolean is_full_screen;

    public int crt_type;

    public String img_url;

    public String img2_url;

    public String pkgname;

    public String video_url;

    public List<String> snapshot_urls;

    /**
     * Used by create and createFromJson when pkgname is already installed: 0 keeps the item and
     * marks it installed, 1 drops it, and any other value leaves the item unchanged.
     */
    public int filter_type = 0;

    public String auto_extra_info;

    public String auto_extra_info_ui;

    public boolean auto_opened_in_ui;

    public int requestWidth;

    public int requestHeight;

    public int banner_click;

    public int video_banner_click;


    // ===============================
    // ===downloadinfo===
    public int progress; // 0~100

    public String downloadUrl; // 给下载器调用

    public String clickid; // 上报用的click_id

    public Map<String, String> pkgUrl = new HashMap<String, String>(); // 包名 -> 下载地址（NativeAdInterceptManager）

    /**
     * Volatile, so a change made on one thread, for example by a download callback, is seen by
     * threads that read the item; create and createFromJson set it to STATUS_TYPE_INSTALL_FINISHED
     * when the package is already on the device.
     */
    public volatile int status = ApullConst.STATUS_TYPE_DOWNLOAD; // 下载的状态

    public String filePath; // 下载后的文件路径

    // ===================
    public boolean canceled_reported;
    public boolean paused_reported;
    public boolean downloaded_reported;

    /**
     * A null object leaves every field at its Java default. Otherwise a missing key gives "" for
     * strings, 0 for ints and false for booleans, while snapshot_urls stays null unless the key
     * holds an array.
     */
    public ApullGdtItem(JSONObject jo) {
        if (jo != null) {
            unique_id = jo.optString("unique_id");
            freq_id = jo.optString("freq_id");
            r_id = jo.optInt("r_id");
            ad_type = jo.optString("ad_type");
            ad_id = jo.optString("ad_id");
            title = jo.optString("title");
            desc = jo.optString("desc");
            view_link = jo.optString("view_link");
            click_link = jo.optString("click_link");
            video_view_link = jo.optString("video_view_link");
            interact_type = jo.optInt("interact_type");
            conversion_link = jo.optString("conversion_link");
            is_full_screen = jo.optBoolean("is_full_screen");
            crt_type = jo.optInt("crt_type");
            img_url = jo.optString("img_url");
            img2_url = jo.optString("img2_url");
            pkgname = jo.optString("pkgname");
            video_url = jo.optString("video_url");
            JSONArray snapshotJa = jo.optJSONArray("snapshot_urls");
            if (snapshotJa != null) {
                snapshot_urls = new ArrayList<>();
                for (int i = 0; i < snapshotJa.length(); i++) {
                    snapshot_urls.add(snapshotJa.optString(i));
                }
            }
            filter_type = jo.optInt("filter_type");
            auto_extra_info = jo.optString("auto_extra_info");
            auto_extra_info_ui = jo.optString("auto_extra_info_ui");
            auto_opened_in_ui = jo.optBoolean("auto_opened_in_ui");
            banner_click = jo.optInt("banner_click");
            // If video_banner_click is missing, it takes the banner_click value read one line
            // above, so {"banner_click":2} gives 2 for both fields.
            video_banner_click = jo.optInt("video_banner_click", banner_click);

            // The JSON keys are "width" and "height", and toJson writes them back under the same
            // keys.
            requestWidth = jo.optInt("width");
            requestHeight = jo.optInt("height");
        }

    }

    public boolean isApp() {
        return interact_type == 1;
    }

    /**
     * Fills in the click id saved during the download flow and action code "5"; for example, a
     * link ending in ?c=__CLICK_ID__&a=__ACTION_ID__ with clickid "abc" becomes ?c=abc&a=5.
     * Returns null when there is no conversion_link.
     */
    public String getReportUrl4Downstart() {
        if (!TextUtils.isEmpty(conversion_link)) {
            return conversion_link.replace("__CLICK_ID__", clickid).replace("__ACTION_ID__", ACTIONID.DOWNLOAD_START.toString());
        }
        return null;
    }

    public String getReportUrl4Downloadfinish() {
        if (!TextUtils.isEmpty(conversion_link)) {
            return conversion_link.replace("__CLICK_ID__", clickid).replace("__ACTION_ID__", ACTIONID.DOWNLOAD_FINISH.toString());
        }
        return null;
    }

    public String getReportUrl4Installfinish() {
        if (!TextUtils.isEmpty(conversion_link)) {
            return conversion_link.replace("__CLICK_ID__", clickid).replace("__ACTION_ID__", ACTIONID.INSTALL_FINISH.toString());
        }
        return null;
    }


    public String getReportUrl4Pv() {
        return view_link;
    }

    /**
     * The passed params are changed: their requestWidth and requestHeight are overwritten with
     * this item's values before the placeholders are filled. With null params, the raw click_link
     * is returned with no placeholders replaced.
     */
    public String getReportUrl4Click(GdtClickParams gdtClickParams) {
        if (gdtClickParams != null) {
            gdtClickParams.requestWidth = requestWidth;
            gdtClickParams.requestHeight = requestHeight;
            String clickReportUrl = gdtClickParams.parseClickUrl(click_link);
            Logger.d("NEWS_SDK_APULL_REPORT", "ReportNetworkGDT clickReportUrl ==" + clickReportUrl);
            return clickReportUrl;
        }
        return click_link;
    }

    /**
     * Returns an immutable empty list for a null array, but a new mutable list otherwise. Entries
     * that create rejects, such as packages already installed with filter_type 1, are left out.
     */
    public static List<ApullGdtItem> createList(Context context, RequestApull protocol, JSONArray jaArray) {
        if (jaArray == null) {
            return Collections.emptyList();
        }

        List<ApullGdtItem> list = new ArrayList<ApullGdtItem>();

        List<JSONObject> l = JsonHelper.JsonArrayToList(jaArray);
        for (JSONObject jo : l) {
            ApullGdtItem item = create(context, protocol, jo);
            if (item != null) {
                list.add(item);
            }
        }

        return list;
    }

    /**
     * Returns null only for a null object or when the package is installed and filter_type is 1,
     * so the caller must check for null.
     */
    public static ApullGdtItem create(Context context, RequestApull protocol, JSONObject jo) {
        if (jo == null) {
            return null;
        }

        ApullGdtItem item = new ApullGdtItem(jo);
        if (!TextUtils.isEmpty(item.pkgname)) {
            if (PackageUtil.isPkgInstalled(context, item.pkgname)) {
                if (item.filter_type == 0) {
                    //已安装
                    item.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
                } else if (item.filter_type == 1) {
                    //过滤
                    return null;
                }
            }
        }
        return item;
    }

    /**
     * Writes the server fields plus the download state, so createFromJson can rebuild the item
     * later. snapshot_urls is written only when it is not empty, and pkgUrl is not saved.
     */
    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        JsonHelper.putStringJo(jo, "unique_id", unique_id);
        JsonHelper.putStringJo(jo, "freq_id", freq_id);
        JsonHelper.putIntJo(jo, "r_id", r_id);
        JsonHelper.putStringJo(jo, "ad_type", ad_type);
        JsonHelper.putStringJo(jo, "ad_id", ad_id);
        JsonHelper.putStringJo(jo, "title", title);
        JsonHelper.putStringJo(jo, "desc", desc);
        JsonHelper.putStringJo(jo, "view_link", view_link);
        JsonHelper.putStringJo(jo, "click_link", click_link);
        JsonHelper.putStringJo(jo, "video_view_link", video_view_link);
        JsonHelper.putIntJo(jo, "interact_type", interact_type);
        JsonHelper.putStringJo(jo, "conversion_link", conversion_link);
        JsonHelper.putBooleanJo(jo, "is_full_screen", is_full_screen);
        JsonHelper.putIntJo(jo, "crt_type", crt_type);
        JsonHelper.putStringJo(jo, "img_url", img_url);
        JsonHelper.putStringJo(jo, "img2_url", img2_url);
        JsonHelper.putStringJo(jo, "pkgname", pkgname);
        JsonHelper.putStringJo(jo, "video_url", video_url);
        if (snapshot_urls != null && snapshot_urls.size() > 0) {
            JSONArray snapshotJa = new JSONArray();
            for (String string : snapshot_urls) {
                snapshotJa.put(string);
            }
            JsonHelper.putJsonArrayJo(jo, "snapshot_urls", snapshotJa);
        }
        JsonHelper.putIntJo(jo, "filter_type", filter_type);
        JsonHelper.putStringJo(jo, "auto_extra_info", auto_extra_info);
        JsonHelper.putStringJo(jo, "auto_extra_info_ui", auto_extra_info_ui);
        JsonHelper.putBooleanJo(jo, "auto_opened_in_ui", auto_opened_in_ui);
        JsonHelper.putIntJo(jo, "banner_click", banner_click);
        JsonHelper.putIntJo(jo, "video_banner_click", video_banner_click);
        JsonHelper.putIntJo(jo, "width", requestWidth);
        JsonHelper.putIntJo(jo, "height", requestHeight);

        JsonHelper.putIntJo(jo, "progress", progress);
        JsonHelper.putStringJo(jo, "downloadUrl", downloadUrl);
        JsonHelper.putStringJo(jo, "clickid", clickid);
        JsonHelper.putIntJo(jo, "status", status);
        JsonHelper.putStringJo(jo, "filePath", filePath);
        JsonHelper.putBooleanJo(jo, "downloaded_reported", downloaded_reported);

        return jo;
    }

    /**
     * Unlike the constructor path, "status" is read with getInt, so a saved entry without a
     * numeric status throws and the method returns null. A null jo also ends here, because
     * jo.optInt throws inside the try. The installed check runs again, because the app may have
     * been installed since the item was saved, and it uses the SDK-wide context rather than a
     * passed one.
     */
    public static ApullGdtItem createFromJson(JSONObject jo) {
        try {
            ApullGdtItem item = new ApullGdtItem(jo);

            item.progress = jo.optInt("progress"); // 0~100

            item.downloadUrl = jo.optString("downloadUrl"); // 给下载器调用

            item.clickid = jo.optString("clickid"); // 上报用的click_id

            // 下载的状态

            item.status = jo.getInt("status");

            item.filePath = jo.optString("filePath"); // 下载后的文件路径
            item.downloaded_reported = jo.optBoolean("downloaded_reported");


            if (!TextUtils.isEmpty(item.pkgname)) {
                if (PackageUtil.isPkgInstalled(NewsSDK.getContext(), item.pkgname)) {
                    if (item.filter_type == 0) {
                        //已安装
                        item.status = ApullConst.STATUS_TYPE_INSTALL_FINISHED;
                    } else if (item.filter_type == 1) {
                        //过滤
                        return null;
                    }
                }
            }

            return item;
        } catch (Exception e) {
            return null;
        }

    }


    /**
     * Returns null rather than an empty array when the list is null or empty, and jsonToList
     * likewise turns a null or empty array into null.
     */
    public static JSONArray listToJson(List<ApullGdtItem> list) {
        if (list != null && list.size() > 0) {
            JSONArray ja = new JSONArray();
            for (ApullGdtItem item : list) {
                ja.put(item.toJson());
            }
            return ja;
        }
        return null;
    }

    /**
     * A non-JSONObject element throws out of the loop, and the catch returns the items parsed
     * before it. Entries for which createFromJson returns null are skipped, so the list may be
     * shorter than the array.
     */
    public static List<ApullGdtItem> jsonToList(JSONArray ja){
        if (ja != null && ja.length() > 0) {
            List<ApullGdtItem> list = new ArrayList<>();
            try {
                for (int i = 0; i < ja.length(); i++) {
                    ApullGdtItem item = createFromJson((JSONObject) ja.get(i));
                    if (item != null) {
                        list.add(item);
                    }
                }
            } catch (Exception ex) {
            }
            return list;
        }
        return null;
    }

    /**
     * 上报所需参数 只需要 宽 高 down_xy up_xy
     */
    public static class GdtClickParams {
        public int requestWidth;
        public int requestHeight;
        /**
         * -999 stays in place when no touch was recorded, so parseClickUrl then writes -999 into
         * __DOWN_X__ and the other coordinate placeholders.
         */
        public int downX = -999;
        public int downY = -999;
        public int upX = -999;
        public int upY = -999;
        public int viewW;
        public int viewH;

        /**
         * Returns null for an empty url. View size and coordinates are always substituted.
         * __REQ_WIDTH__ and __REQ_HEIGHT__ are replaced only when the value is above 0, so with
         * requestWidth 0 the placeholder stays in the URL as text.
         */
        public String parseClickUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            url = url.replace("__WIDTH__", "" + viewW);
            url = url.replace("__HEIGHT__", "" + viewH);
            url = url.replace("__DOWN_X__", "" + downX);
            url = url.replace("__DOWN_Y__", "" + downY);
            url = url.replace("__UP_X__", "" + upX);
            url = url.replace("__UP_Y__", "" + upY);
            if (requestWidth > 0) {
                url = url.replace("__REQ_WIDTH__", "" + requestWidth);
            }
            if (requestHeight > 0) {
                url = url.replace("__REQ_HEIGHT__", "" + requestHeight);
            }
            return url;
        }

    }

}
