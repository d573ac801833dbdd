/*
 * Holds one article's share, title-bar, claim and report data in public fields that callers fill
 * in directly. The check methods tell whether the fields a feature needs are all non-empty, and
 * TextUtils.isEmpty counts both null and "" as empty. toJsonString dumps the string fields, and
 * ShareNewsUtil logs that dump in debug builds.
 */
package com.qihoo360.newssdk.support.share;

import android.text.TextUtils;

import com.qihoo360.newssdk.protocol.report.support.ReportData;
import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

/**
 * 分享的文章Model
 */
public class ShareNewsData {

    // share need
    public String title;
    public String content;
    public String first_image_url;
    public String share_url;
    public String url;

    // title bar need
    public String from;
    public String icon_url;
    public String home_url;

    // 是否有申领直通车
    public String claim_url;

    // 用于上报share信息
    public String article_id;
    public String c;
    public String type;
    //用于排版统计
    public String sharePosition;
    //用于日志上报的变量
    public ReportData reportData;

    //zmt profile need
    public String zmt_head_img_url;

    /**
     * True only when share_url holds text; title and content are not checked here.
     */
    public boolean checkUrl() {
        if (TextUtils.isEmpty(share_url)) {
            return false;
        }
        return true;
    }

    /**
     * Title, content and share_url must all be non-empty, so a single missing one, such as a null
     * content, gives false.
     */
    public boolean checkDataToShare() {
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        if (TextUtils.isEmpty(share_url)) {
            return false;
        }
        return true;
    }

    /**
     * The title bar needs from, icon_url and home_url all to be non-empty.
     */
    public boolean checkDataToTitleBar() {
        if (TextUtils.isEmpty(from)) {
            return false;
        }
        if (TextUtils.isEmpty(icon_url)) {
            return false;
        }
        if (TextUtils.isEmpty(home_url)) {
            return false;
        }
        return true;
    }

    public boolean checkClaim() {
        if (TextUtils.isEmpty(claim_url)) {
            return false;
        }
        return true;
    }

    /**
     * Only the string fields go into the JSON; sharePosition and reportData are left out.
     */
    public String toJsonString() {
        JSONObject jo = new JSONObject();
        JsonHelper.putStringJo(jo, "title", title);
        JsonHelper.putStringJo(jo, "share_url", share_url);
        JsonHelper.putStringJo(jo, "url", url);
        JsonHelper.putStringJo(jo, "content", content);
        JsonHelper.putStringJo(jo, "home_url", home_url);
        JsonHelper.putStringJo(jo, "claim_url", claim_url);
        JsonHelper.putStringJo(jo, "from", from);
        JsonHelper.putStringJo(jo, "first_image_url", first_image_url);
        JsonHelper.putStringJo(jo, "icon_url", icon_url);
        JsonHelper.putStringJo(jo, "type", type);
        JsonHelper.putStringJo(jo, "article_id", article_id);
        JsonHelper.putStringJo(jo, "c", c);
        JsonHelper.putStringJo(jo, "zmt_head_img_url", zmt_head_img_url);

        return jo.toString();
    }
}
