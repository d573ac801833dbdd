/*
 * Fetches a video's detail JSON and sends a like or dislike. Both methods append query parameters
 * to a URL they are given, issue a GET through HttpUtil and parse the body as JSON. An empty URL
 * or any exception gives null.
 */
package com.qihoo360.newssdk.video.net;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.video.model.VideoInfoData;
import com.qihoo360.newssdk.video.model.ZanCaiReturn;

import org.json.JSONObject;

/**
 * 视频页的数据：视频详情与视频的赞、踩。
 */
public class VideoRelateHelper {

    /** 视频详情；地址为空或请求、解析失败时为 null */
    public static VideoInfoData loadVideoInfo(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return null;
        }
        String url = videoUrl + (videoUrl.contains("?") ? "&" : "?") + "sign=" + NewsSDK.getAppKey() + "&uid=" + NewsSDK.getMid() + "&f=json";
        try {
            String content = HttpUtil.getContentByGet(url, NewsSDK.isDebug());
            return VideoInfoData.create(new JSONObject(content));
        } catch (Exception e) {
            return null;
        }
    }

    /** 赞（type 1）或踩（type 2）；请求或解析失败时为 null */
    public static ZanCaiReturn doZanCai(String zcAddUrl, int type) {
        if (TextUtils.isEmpty(zcAddUrl)) {
            return null;
        }
        // Uses the same separator rule. type is not checked, so a value other than 1 or 2 is sent
        // exactly as given.
        String url = zcAddUrl + (zcAddUrl.contains("?") ? "&" : "?") + "type=" + type + "&u=" + NewsSDK.getMid();
        try {
            String content = HttpUtil.getContentByGet(url, NewsSDK.isDebug());
            return ZanCaiReturn.create(new JSONObject(content));
        } catch (Exception e) {
            return null;
        }
    }
}
